package sun.io;

/**
 * Converter class between unicode and ISO_8859_15
 */

public class ByteToCharISO8859_15 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "ISO8859_15"; }
}
