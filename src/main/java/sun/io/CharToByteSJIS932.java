package sun.io;

/**
 * Converter class between unicode and SJIS932
 */

public class CharToByteSJIS932 extends OntapCharToByte {
    public String getCharacterEncoding() { return "SJIS932";}
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
