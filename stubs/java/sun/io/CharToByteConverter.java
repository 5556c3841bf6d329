/*
 * Stand-in for the old JDK's sun.io.CharToByteConverter (gone since Java 9):
 * the members the filer's converters use.
 */
package sun.io;

public abstract class CharToByteConverter {
    protected boolean subMode = true;
    protected byte[] subBytes = { (byte) '?' };
    protected int charOff;
    protected int byteOff;
    protected int badInputLength;

    public abstract String getCharacterEncoding();

    public abstract int convert(char[] input, int inOff, int inEnd, byte[] output, int outOff, int outEnd)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException;

    public abstract int flush(byte[] output, int outOff, int outEnd)
        throws MalformedInputException, ConversionBufferFullException;

    public abstract void reset();

    public abstract int getMaxBytesPerChar();

    public boolean canConvert(char c) {
        return true;
    }
}
