package sun.io;

/**
 * Converter class between unicode and EUC_JP
 */

public class CharToByteEUC_JP extends OntapCharToByte {
    public String getCharacterEncoding() { return "EUC_JP"; }
    /**
     * Encoding stops once fewer than 3 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 3;}
}
