package sun.io;

/**
 * Converter class between unicode and EUC_TW
 */

public class ByteToCharEUC_TW extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "EUC_TW"; }
}
