package sun.io;

/**
 * Converter class between unicode and SJIS
 */

public class ByteToCharSJIS extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "SJIS"; }
}
