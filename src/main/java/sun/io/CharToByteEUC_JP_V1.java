package sun.io;

/**
 * Converter class between unicode and EUC_JP_V1
 */

public class CharToByteEUC_JP_V1 extends OntapCharToByte {
    public String getCharacterEncoding() { return "EUC_JP_V1"; }
    /**
     * Encoding stops once fewer than 3 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 3;}
}
