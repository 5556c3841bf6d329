package sun.io;

/**
 * Converter class between unicode and SJIS932
 */

public class ByteToCharSJIS932 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "SJIS932"; }
}
