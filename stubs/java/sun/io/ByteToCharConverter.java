/*
 * Stand-in for the old JDK's sun.io.ByteToCharConverter (gone since Java 9):
 * the members the filer's converters use.
 */
package sun.io;

public abstract class ByteToCharConverter {
    protected boolean subMode = true;
    protected char[] subChars = { '\uFFFD' };
    protected int charOff;
    protected int byteOff;
    protected int badInputLength;

    public abstract String getCharacterEncoding();

    public abstract int convert(byte[] input, int inOff, int inEnd, char[] output, int outOff, int outEnd)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException;

    public abstract int flush(char[] output, int outOff, int outEnd)
        throws MalformedInputException, ConversionBufferFullException;

    public abstract void reset();

    public int getMaxCharsPerByte() {
        return 1;
    }


}
