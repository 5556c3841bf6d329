package sun.io;

/**
 * Converter class between unicode and EUC_CN
 */

public class ByteToCharEUC_CN extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "EUC_CN"; }
}
