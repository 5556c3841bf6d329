package sun.io;

/**
 * Converter class between unicode and EUC_JP
 */

public class ByteToCharEUC_JP extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "EUC_JP";}
}
