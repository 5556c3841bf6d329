package sun.io;

/**
 * Converter class between unicode and EUC_JP_V1
 */

public class ByteToCharEUC_JP_V1 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "EUC_JP_V1";}
}
