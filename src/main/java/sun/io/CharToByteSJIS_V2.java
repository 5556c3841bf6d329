package sun.io;

/**
 * Converter class between unicode and SJIS_V2
 */

public class CharToByteSJIS_V2 extends OntapCharToByte {
    public String getCharacterEncoding() { return "SJIS_V2";}
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
