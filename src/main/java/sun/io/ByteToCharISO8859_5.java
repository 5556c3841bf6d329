package sun.io;

/**
 * Converter class between unicode and ISO8859_5
 */

public class ByteToCharISO8859_5 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "ISO8859_5"; }
}
