package sun.io;

/**
 * Converter class between unicode and ISO8859_7
 */

public class CharToByteISO8859_7 extends OntapCharToByte {
    public String getCharacterEncoding() {return "ISO8859_7"; }
    /**
     * Encoding stops once fewer than 1 output byte remains free.
     */
    public int getMaxBytesPerChar() { return 1; }
}
