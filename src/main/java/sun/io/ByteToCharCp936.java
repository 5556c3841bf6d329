package sun.io;

/**
 * Converter class between unicode and Cp936
 */

public class ByteToCharCp936 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "Cp936"; }
}
