package sun.io;

/**
 * Converter class between unicode and SJIS_V2
 */

public class ByteToCharSJIS_V2 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() { return "SJIS_V2"; }
}
