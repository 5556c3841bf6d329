package netapp.daemons.sntp;

/*
 * An SntpTypeEncoder which stores numeric data with the
 * most significant byte first.
 **/

public class JavaSntpLittleEndianEncoder extends SntpTypeEncoder {

    /**
     * Reads a 32-bit integer in Big/Little-Endian format in Java native format.
     * @param array byte array containing the data
     * @param offset offset within the byte array
     */

    public final int decodeInt(byte[] array, int offset)
        throws SntpEncoderException {
        // Needs 4 bytes from offset.
        if (array.length < offset + 4)
            throw new SntpEncoderException("Illegal offset");
        // The byte at offset is most significant; each mask strips the sign extension of a
        // negative byte. Bytes 12 34 56 78 give 0x12345678, and FF FF FF FF gives -1.
        return (array[offset + 0] << 24) & 0xFF000000
            | (array[offset + 1] << 16) & 0x00FF0000
            | (array[offset + 2] << 8) & 0x0000FF00
            | (array[offset + 3] << 0) & 0x000000FF;
    }

    /**
     * Takes an NTP format 64-bit timestamp and reads it in Big/Little-Endian format
     * in Java native 64-bit long integer.
     * @param array byte array containing the data
     * @param offset offset within the byte array
     */
    
    public final long decodeTime(byte[] array, int offset)
        throws SntpEncoderException {
        if (array.length < offset + 8)
            throw new SntpEncoderException("Illegal offset");
        long h = (long)decodeInt(array, offset);
        long l = (long)decodeInt(array, offset + 4);
        // Strips the sign extension of the int-to-long cast, so a low word of 0x80000000 does not
        // fill the upper 32 bits with ones.
        h &= 0xFFFFFFFFL;
        l &= 0xFFFFFFFFL;
        return (h << 32) | l;
    }

    /**
     * Takes an Java native format 32-bit integer and stores it in 
     * Big/Little-Endian format.
     * @param array byte array to store the data
     * @param offset offset within a byte array
     * @param val 32-bit integer to be encoded
     */
    
    public final void encodeInt(byte[] array, int offset, int val)
        throws SntpEncoderException {
        if (array.length < offset + 4)
            throw new SntpEncoderException("Illegal offset");
        // Writes the least significant byte last, the reverse of decodeInt, so decodeInt returns
        // the value encodeInt stored.
        array[offset + 3] = (byte)(val & 0xFF);
        val >>= 8;
        array[offset + 2] = (byte)(val & 0xFF);
        val >>= 8;
        array[offset + 1] = (byte)(val & 0xFF);
        val >>= 8;
        array[offset + 0] = (byte)(val & 0xFF);
    }

    /**
     * Takes an Java native format 64-bit integer and stores it in 
     * NTP 64-bit format and encodes it in Big/Little-Endian format.
     * @param array byte array to store the data
     * @param offset offset within a byte array
     * @param time 64-bit integer to be encoded
     */

    public final void encodeTime(byte[] array, int offset, long time)
        throws SntpEncoderException {
	// The whole 8 bytes are checked first, so a short array is not left with only the high word
	// written.
	if (array.length < offset + 8)
	    throw new SntpEncoderException("Illegal offset");

        // The high 32 bits go to offset and the low 32 bits to offset + 4. For example,
        // 0x0000000100000002 is written as 00 00 00 01 00 00 00 02; the cast to int keeps the low
        // 32 bits.
        int val = (int)(time >> 32);
	encodeInt(array, offset, val);
        val = (int)(time & 0xffffffffffffffffL);
	encodeInt(array, offset + 4, val);    
    }
}
