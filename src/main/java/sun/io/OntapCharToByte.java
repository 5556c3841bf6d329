/*
 * Encodes Unicode chars one at a time through a native routine that writes the bytes and returns
 * their count; convert seeds charOff and byteOff for convertOntap, and flush and reset zero them.
 */
package sun.io;

/*
 * Abstract Converter class for converting Unicode and another character encoding
*/


public abstract class OntapCharToByte
    extends CharToByteConverter {

    private native int convert0(char c, byte[] output, int outStartOffset);

    protected int convertOntap(char[] input, int inEnd, byte[] output, int outEnd)
        throws MalformedInputException, ConversionBufferFullException {
        int ps = 0;
        int total = 0;
        int tempchar = getMaxBytesPerChar();
        // Each step needs getMaxBytesPerChar bytes free, for example 4 for EUC_TW, so a short tail
        // of output stops the loop before one char could overrun it.
        while (((outEnd - byteOff) >= tempchar) &&
               (charOff < inEnd)) {

            ps = convert0(input[charOff], output,  byteOff);
            charOff ++;
            byteOff += ps;
            total += ps;
        }

        if (charOff < inEnd){
            throw new ConversionBufferFullException();

        }

        // total counts the bytes written by this call, which equals byteOff minus the starting
        // output offset.
        return total;
    }

    public int convert(char[] input, int inOff, int inEnd, byte[] output, int outOff, int outEnd)
        throws MalformedInputException, UnknownCharacterException, ConversionBufferFullException {

        charOff = inOff;
        byteOff = outOff;

        return convertOntap(input, inEnd, output, outEnd);

    }

    public int flush(byte[] output, int outOff, int outEnd)
        throws MalformedInputException {

        charOff = 0;
        byteOff = 0;
        return 0;
    }

    public boolean canConvert(char ch) {
        return true;
    }

   public void reset() {
        charOff = 0;
        byteOff = 0;
    }
}
