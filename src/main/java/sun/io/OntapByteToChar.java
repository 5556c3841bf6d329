/*
 * Decodes bytes of some encoding to Unicode through a native routine called once per output char.
 * convert seeds byteOff and charOff for convertOntap, and flush and reset zero them.
 */
package sun.io;

/**
 * Abstract parent class for all Converters from
 * some other character encoding to Unicode
 */

public abstract class OntapByteToChar
extends ByteToCharConverter {

    // Bit set in the native result when the input could not be mapped.
    private int XLATE_CONVERSION_ERROR = 0x0080;

    /**
     * Returns the count of input bytes used for the one char written at outStartOffset, with the
     * error bit set if those bytes could not be mapped.
     */
    private native int convert0(byte[] input, int off, int end, char[] output, int outStartOffset);

    public int convertOntap(byte[] input, int inEnd, char[] output, int outEnd)
        throws ConversionBufferFullException, UnknownCharacterException {

        int retps=0;
        int startOff = charOff;
        int tempchar = getMaxCharsPerByte();

        while (((outEnd - charOff) >= tempchar) &&
                (byteOff < inEnd)) {
            
            retps = convert0(input, byteOff, inEnd, output, charOff);
            // A result of 0x82 means two bytes were consumed and could not be mapped; clearing the
            // bit leaves 2, which becomes badInputLength or moves byteOff past them.
            if ((retps & XLATE_CONVERSION_ERROR) > 0 ) {
                retps &= ~XLATE_CONVERSION_ERROR;
                if (!subMode) {
                    badInputLength = retps;;
                    throw new UnknownCharacterException();
                }
                output[charOff] = subChars[0];
            }
            charOff ++;
            byteOff += retps;
        }

        
        // Input left over after the loop means output room ran out first.
        if (byteOff < inEnd) {
            throw new ConversionBufferFullException();
        }

        return (charOff - startOff);
        
   }
    
    public int convert(byte[] input, int inOff, int inEnd, char[] output, int outOff, int outEnd)
        throws ConversionBufferFullException, UnknownCharacterException {
       byteOff = inOff;
       charOff = outOff;
       return convertOntap(input, inEnd, output, outEnd);
   }
    
   public int flush(char[] output, int off, int len){
       charOff = 0;
       byteOff = 0;
       return 0;

    }
    public void reset(){
        charOff = 0;
        byteOff = 0;
    }
}
