package sun.io;

/**
 * Converter class between unicode and EUC_KR
 */

public class CharToByteEUC_KR extends OntapCharToByte {
    public String getCharacterEncoding() { return "EUC_KR"; }
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
