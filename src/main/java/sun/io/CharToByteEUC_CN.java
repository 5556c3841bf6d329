package sun.io;

/**
 * Converter class between unicode and EUC_CN
 */

public class CharToByteEUC_CN extends OntapCharToByte {
    public String getCharacterEncoding() {return "EUC_CN"; }
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
