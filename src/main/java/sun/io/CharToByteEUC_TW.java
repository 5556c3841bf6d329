package sun.io;

/**
 * Converter class between unicode and EUC_TW
 */

public class CharToByteEUC_TW extends OntapCharToByte {
    public String getCharacterEncoding() { return "EUC_TW"; }
    /**
     * Encoding stops once fewer than 4 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 4;}
}
