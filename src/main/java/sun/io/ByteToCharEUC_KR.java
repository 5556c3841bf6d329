package sun.io;

/**
 * Converter class between unicode and EUC_KR
 */

public class ByteToCharEUC_KR extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "EUC_KR"; }
}
