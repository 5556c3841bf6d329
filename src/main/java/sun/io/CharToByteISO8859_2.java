package sun.io;

/**
 * Converter class between unicode and ISO8859_2
 */

public class CharToByteISO8859_2 extends OntapCharToByte {
    public String getCharacterEncoding() {return "ISO8859_2"; }
    /**
     * Encoding stops once fewer than 1 output byte remains free.
     */
    public int getMaxBytesPerChar() { return 1; }
}
