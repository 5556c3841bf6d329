package sun.io;

/**
 * Converter class between unicode and Cp936
 */

public class CharToByteCp936 extends OntapCharToByte {
    public String getCharacterEncoding() { return "Cp936"; }
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2; }
}
