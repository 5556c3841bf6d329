package sun.io;

/**
 * Converter class between unicode and SJIS
 */

public class CharToByteSJIS extends OntapCharToByte {
    public String getCharacterEncoding() { return "SJIS";}
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
