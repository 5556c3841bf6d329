package netapp.onc.xdr;

import java.io.IOException;

/**
 * Convert a byte array to or from the XDR defined wire
 * protocol.  Class has static methods only.
 * Some method do not have serious practical use and are
 * included for completeness (e.g., toByte(), fromByte()).
 */
public class XDRConvert
{
    /**
     * Return the number of bytes required to hold the input
     * length of bytes.  XDR uses 4 byte rounding on all data
     * structures, so this calculates the correct size of the
     * output buffer as defined in the protocol specification.
     *
     * @param       iblen - length of number of input bytes
     * @return int  equivalent number of bytes used by the XDR protocol
     */
    static public final int toNumXDRBytes (int iblen)
    {
	// Rounds up to a multiple of 4. Example: 5 gives 8 and 8 stays 8. A negative input comes back
	// unchanged because Java's % keeps the sign.
	int pad = 0;
	int spare = iblen % 4;

	if (spare > 0)
	    pad = 4 - spare;

	return(iblen + pad);
    }

    /**
     * Calculate the number of bytes that a 4 byte rounded input
     * buffer can hold, i.e., the size rounded down to a multiple of 4.
     *
     * @param       ibsize  size of the input buffer
     * @return int  the size of the buffer rounded down to a 4 byte block
     */
    static public final int toAvailXDRBytes (int ibsize)
    {
	// Rounds down to a multiple of 4. Example: 10 gives 8.
	int spare = ibsize % 4;

	return(ibsize - spare);
    }

    /**
     * Calculate the number of trailing bytes that are left over in
     * a 4 byte XDR block.  These determine how to pad subsequent
     * data after its been written.  It indicates how many unused
     * bytes remain that need to be padded (typically with 0's)
     *
     * @param ibsize    size (number of bytes) of some data buffer
     * @return int      number of unaligned bytes
     */
    static public final int toNonAlignedBytes (int ibsize)
    {
	// Example: 5 gives 1.
	return(ibsize % 4);
    }

    /**
     * Calculate the number of bytes left over in a 4 byte block that are
     * unused.  (i.e., get number of bytes to reach the next 4 byte block
     * boundary).
     *
     * @param ibsize    size of the input buffer
     * @return int      number of unused trailing bytes in a 4 byte block
     */
    static public final int toAlignBytes (int ibsize)
    {
	// Example: 5 needs 3 pad bytes and 8 needs none.
	int spare = ibsize % 4;

	if (spare != 0)
	    return(4 - spare);
	else
	    return(0);
    }

    /**
     * Convert a buffer to the XDR wire representation.  This
     * calls the fromBytes() method below that takes 2
     * additional arguments specifying where to start in the input buffer
     * and the number of bytes to encode.
     */
    static public final int fromBytes (byte[] input_buf, 
				       byte[] output_buf,
	int offset)
	throws IOException
    {
	// Encodes the whole input array.
	return(fromBytes(input_buf, 0, input_buf.length, output_buf, offset));
    }

    /**
     * Convert an input buffer to XDR network opaque representation 
     * (includes 4 byte rounding).
     * The bytes are copied from the input buffer to the output buffer.
     * The automatic 4 byte rounding of the output
     * buffer is done here (bytes that are not used are set to 0).
<blockquote>
<pre>
ie. input byte buffer
(0th index)                             (nth index)
+---+---+---+---+---+---+---+---+.....---+---+
| 0 | 1 | 2 | 3 | 4 | 5 | 6 | 7 |         | n |
+---+---+---+---+---+---+---+---+.....---+---+
i  encoded output buffer
(rounded to 4 byte boundary) 
+---+---+---+---+---+---+-------+.....---+---+-------+
| 0 | 1 | 2 | 3 | 0 | 0 |   0   |         | n |   0   |
+---+---+---+---+---+---+-------+.....---+---+-------+
</pre>
</blockquote>
     *
     * @param input_buf     input byte buffer to encode in XDR
     * @param offset_from   offset into input byte buffer to start
     *                  at to encoding
     * @param len           number of bytes from input buffer to encode
     * @param output_buf    output buffer to place encoded data
     * @param out_offset    offset into output buffer to place
     *                  encoded data
     * @return int          offset into output buffer following the placed data
     */
    static public final int fromBytes (byte input_buf[], 
				       int offset_from,
				       int len,
				       byte output_buf[],
				       int out_offset)
	throws IOException
    {
	int xdrbytes;

	xdrbytes = toNumXDRBytes(len);
	// Checked against the padded size before any write, so on failure the output buffer is left
	// untouched.
	if (out_offset + xdrbytes > output_buf.length)
	    throw new IOException("Buffer space not large enough for data.");

	// The check above covers only the output. System.arraycopy throws IndexOutOfBoundsException if
	// the input range is out of bounds.
	System.arraycopy(input_buf, offset_from, output_buf, out_offset, len);
	// Pad bytes are set to zero, not left holding earlier buffer contents.
	for (int i = out_offset + len; i < out_offset + xdrbytes; i++)
	    output_buf[i] = (byte)0x00;

	// Example: len 5 at offset 0 writes 5 data bytes and 3 zero bytes, then returns 8.
	return(out_offset + xdrbytes);
    }

    /**
     * Encode all or as much as possible of a byte array in XDR defined
     * wire protocol.  This differs from fromBytes()
     * in that sizes that will cause a buffer overflow when rounding
     * to a 4 byte block boundary will not cause an error.  It will just
     * silently place the maxmimum number of bytes possible
     * in whole 4 byte blocks.
     * Although this is less than ideal
     * if one wants to guarantee encoding, it is useful in some
     * circumstances where character data is being encoded in streams.
     *
     * @param ibuf      input byte buffer to encode in XDR
     * @param offset_from   offset into input byte buffer to start
     *                  at to encoding
     * @param destsize  number of bytes to encode
     * @param ob        output byte buffer to place encoded data
     * @param out_offset offset into output byte buffer to start
     *                  placing data
     * @return int      number of bytes written, which may be less than
     *                  the number of input bytes, if they cannot be
     *                  rounded to block boundaries
     */
    static public final int fromBytesPart (byte ibuf[], 
				    int offset_from,
				    int destsize,
				    byte ob[],
				    int out_offset)
	throws IOException
    {
	int avail_out_bytes;
	int in_bytes_to_encode;

	// The return value counts pad bytes too. When everything fits, destsize 5 returns 8.
	avail_out_bytes = ob.length - out_offset;
	// When the padded input does not fit, only whole 4 byte words are encoded, so padding is added
	// only to a final piece. Example: 10 free bytes and destsize 13 (16 padded) encodes 8.
	if (avail_out_bytes < toNumXDRBytes(destsize))
	    in_bytes_to_encode = toAvailXDRBytes(avail_out_bytes);
	else
	    in_bytes_to_encode = destsize;
	
	/* convert the selected input bytes to XDR wire protocol */
	return (fromBytes(ibuf, offset_from, in_bytes_to_encode, ob,
							out_offset) - out_offset);
    }

    /**
     * Convert a hyper word (64 bit 2s comp long) to an XDR network
     * encoding (8 bytes).
     *
     * @param hl        hyper value to write
     * @param d         destination buffer to place encoding into
     * @param out_offset    offset to start placing XDR encoded result
     * @return int  new offset of the destination buffer after
     *              the encoded bytes are written to it
     */
    static public final int fromHyper (long hl, 
				byte[] d, 
				int out_offset)
	throws IOException
    {
	// Bounds are checked before writing, so a short buffer is never partly filled.
	if (out_offset + 8 > d.length)
	    throw new IOException("Buffer space not large enough for hyper.");

      // The most significant byte goes first (network order).
      d[out_offset++] = (byte)((hl >> 56) & 0xFF);
      d[out_offset++] = (byte)((hl >> 48) & 0xFF);
      d[out_offset++] = (byte)((hl >> 40) & 0xFF);
      d[out_offset++] = (byte)((hl >> 32) & 0xFF);
      d[out_offset++] = (byte)((hl >> 24) & 0xFF);
      d[out_offset++] = (byte)((hl >> 16) & 0xFF);
      d[out_offset++] = (byte)((hl >>  8) & 0xFF);
      d[out_offset++] = (byte)((hl >>  0) & 0xFF);

      return(out_offset);
    }

    /**
     * Convert a 2s comp long (int) to an XDR network encoding 
     * (4 bytes).
     *
     * @param hl        long value to write
     * @param d         destination buffer to place encoding into
     * @param out_offset    offset to start placing XDR encoded result
     * @return int      offset into output buffer of placement of
     *                  result
     */
    static public final int fromLong (int hl,  
				byte[] d, 
				 int out_offset)
	throws IOException
    {
	if (out_offset + 4 > d.length)
	    throw new IOException("Buffer space not large enough for long.");

	d[out_offset++] = (byte)((hl >> 24) & 0xFF);
	d[out_offset++] = (byte)((hl >> 16) & 0xFF);
	d[out_offset++] = (byte)((hl >>  8) & 0xFF);
	d[out_offset++] = (byte)((hl >>  0) & 0xFF);

	return(out_offset);
    }

    /**
     * Convert a 2s comp short to an XDR network encoding (4 bytes).
     *
     * @param hl        short value to write
     * @param d         destination buffer to place encoding into
     * @param out_offset  offset to start placing XDR encoded result
     * @return int      offset into output buffer of placement of
     *                  result
     */
    static public final int fromShort (short hl, 
				byte[] d, 
				 int out_offset)
	throws IOException
    {
	if (out_offset + 4 > d.length)
	    throw new IOException("Buffer space not large enough for short.");

	// The high two bytes are always zero, with no sign extension: -1 encodes as 00 00 FF FF.
	// toShort() reads back only the low two bytes.
	d[out_offset++] = (byte)0x00;
	d[out_offset++] = (byte)0x00;
	d[out_offset++] = (byte)((hl >> 8) & 0xFF); 
	d[out_offset++] = (byte)((hl >> 0) & 0xFF);

	return(out_offset);
    }

    /**
     * Convert a 2s comp byte to an XDR network encoding (4 bytes).
     *
     * @param d         destination buffer to place encoding into
     * @param out_offset begin index to start placing XDR encoded result
     * @return int      offset into output buffer of placement of
     *                  result
     */
    static public final int fromByte (byte hl, 
			      byte[] d, 
				 int out_offset)
	throws IOException
    {
	if (out_offset + 4 > d.length)
	    throw new IOException("Buffer space not large enough for byte.");

	// Only the last byte carries the value, and toByte() reads just that byte.
	d[out_offset++] = (byte)0x00;
	d[out_offset++] = (byte)0x00;
	d[out_offset++] = (byte)0x00;
	d[out_offset++] = (byte)hl;

	return(out_offset);
    }

    /**
     * Equivalent to fromBytes(), except that it takes
     * a String argument instead of a byte array.  It places
     * the output in the destination buffer d, and returns
     * the new offset.
     *
     * @param d         destination buffer to place string in
     * @param offset    begin index to start placing XDR encoded result
     * @return int      offset into output buffer of placement of
     *                  result
     * @exception IOException   If the destination buffer is too small
     */
    static public final int fromString (String s, 
					byte[] d, 
					int offset)
	throws IOException
    {
	// Uses the platform default charset and writes no length word, unlike
	// XDROutputStream.putString().
	return(fromBytes(s.getBytes(), d, offset));
    }

    /**
     * Convert the XDR network encoding of a byte array into its
     * equivalent buffer representation (i.e., decode the XDR of a
     * byte array, and place the result in a buffer).
     * Returns a newly created buffer whose
     * size is the argument passed in.
     *
     * @param buf       XDR encoded buffer of data
     * @param num_bytes number of bytes to extract from buffer
     * @param offset_from   offset to start at in buffer to begin decoding
     * @return byte []  newly allocated buffer holding decoded
     *                  bytes
     */
    static public final byte[] toBytes (byte[] buf,
				 int num_bytes,
				    int offset_from)
	throws IOException
    {
	// Returns exactly num_bytes. Trailing pad bytes in buf are not skipped, so the caller must
	// step over them.
	byte[] dest = new byte[num_bytes];

	if (num_bytes + offset_from > buf.length)
	    throw new IOException("Cannot extract "+num_bytes+" bytes from buffer.");
	System.arraycopy(buf, offset_from, dest, 0, num_bytes);
	return(dest);
    }

    /** 
     * Equivalent to toHyper(buf, 0)
     *
     **/
    static public final long toHyper (byte[] buf)
	throws IOException
    {
	return(toHyper(buf, 0));
    }

    /**
     * Convert the XDR network encoding of a hyper length (8 bytes)
     * into its equivalent Java representation (a long).
     *
     * @param buf       XDR encoded buffer of data
     * @param offset_from   offset to start at in buffer to begin decoding
     * @return long     decoded result
     */
    static public final long toHyper (byte[] buf, int offset_from)
	throws IOException
    {
	long len;

	if (offset_from + 8 > buf.length)
	    throw new IOException("Cannot extract a hyper from buffer.");

	// The mask after each shift is needed because a byte widens with sign extension. Without it,
	// byte 0xFF would set every higher bit.
	len  = ((long)buf[offset_from + 0] << 56) & 0xFF00000000000000L;
	len |= ((long)buf[offset_from + 1] << 48) & 0x00FF000000000000L;
	len |= ((long)buf[offset_from + 2] << 40) & 0x0000FF0000000000L;
	len |= ((long)buf[offset_from + 3] << 32) & 0x000000FF00000000L;
	len |= ((long)buf[offset_from + 4] << 24) & 0x00000000FF000000L;
	len |= ((long)buf[offset_from + 5] << 16) & 0x0000000000FF0000L;
	len |= ((long)buf[offset_from + 6] << 8) & 0x000000000000FF00L;
	len |= ((long)buf[offset_from + 7] << 0) & 0x00000000000000FFL;

	return(len);
    }

    /**
     * Equivalent to toLong(buf, 0)
     *
     */
    static public final int toLong (byte[] buf)
	throws IOException
    {
	return(toLong(buf, 0));
    }

    /**
     * Convert the XDR network encoding of a long length (4 bytes)
     * into its equivalent Java representation (an int).
     *
     * @param buf       XDR encoded buffer of data
     * @param offset_from   offset to start at in buffer to begin decoding
     * @return int      decoded result
     */
    static public final int toLong (byte[] buf, int offset_from)
	throws IOException
    {
	int len;

	if (offset_from + 4 > buf.length)
	    throw new IOException("Cannot extract a long from buffer.");
	// Uses the same sign-extension masking as toHyper().
	len  = ((int)buf[offset_from + 0] << 24) & 0xFF000000;
	len |= ((int)buf[offset_from + 1] << 16) & 0x00FF0000;
	len |= ((int)buf[offset_from + 2] << 8) & 0x0000FF00;
	len |= ((int)buf[offset_from + 3] << 0) & 0x000000FF;

	return(len);
    }

    /**
     * Equivalent to toShort(buf, 0)
     * 
     */
    static public final short toShort (byte[] buf)
	throws IOException
    {
	return(toShort(buf, 0));
    }

    /**
     * Convert the XDR network encoding of a short length (4 bytes)
     * into its equivalent Java representation (a short).
     *
     * @param buf       XDR encoded buffer of data
     * @param offset_from   offset to start at in buffer to begin decoding
     * @return short    decoded result
     */
    static public final short toShort (byte[] buf, int offset_from)
	throws IOException
    {
	short len;

	if (offset_from + 4 > buf.length)
	    throw new IOException("Cannot extract a short from buffer.");
	len  = (short)0;
	// Only bytes 2 and 3 are used; the upper two bytes of the word are ignored.
	len |= (short)((short)buf[offset_from + 2] << 8) & (short)0x0000FF00;
	len |= (short)((short)buf[offset_from + 3] << 0) & (short)0x000000FF;

	return(len);
    }

    /**
     * Equivalent to toByte(buf, 0)
     */
    static public final byte toByte (byte[] buf)
	throws IOException
    {
	return(toByte(buf, 0));
    }

    /**
     * Convert the XDR network encoding of a byte (4 bytes)
     * into its equivalent Java representation (a byte).
     *
     * @param buf       XDR encoded buffer of data
     * @param offset_from   offset to start at in buffer to begin decoding
     * @return byte     decoded result
     */
    static public final byte toByte (byte[] buf, int offset_from)
	throws IOException
    {
	byte len;

	if (offset_from + 4 > buf.length)
	    throw new IOException("Cannot extract a byte from the buffer.");
	// Bytes 0 to 2 of the word are ignored.
	len = buf[offset_from + 3];

	return(len);
    }
}
