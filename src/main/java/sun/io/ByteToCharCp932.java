package sun.io;

/**
 * Converter class between unicode and Cp932
 */

public class ByteToCharCp932 extends OntapByteToChar {
    /**
     * Only the encoding name is set here; all decoding is inherited.
     */
    public String getCharacterEncoding() {return "Cp932"; }
}
