package sun.io;

/**
 * Converter class between unicode and Big5
 */

public class ByteToCharBig5 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "Big5"; }
}
