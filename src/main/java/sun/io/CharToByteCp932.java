package sun.io;

/**
 * Converter class between unicode and Cp932
 */

public class CharToByteCp932 extends OntapCharToByte {
    public String getCharacterEncoding() { return "Cp932";}
    /**
     * Encoding stops once fewer than 2 output bytes remain free.
     */
    public int getMaxBytesPerChar() { return 2;}
}
