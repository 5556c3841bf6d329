package sun.io;

/**
 * Converter class between unicode and Big5
 */

public class CharToByteBig5 extends OntapCharToByte {
    public String getCharacterEncoding() { return "Big5";}
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
