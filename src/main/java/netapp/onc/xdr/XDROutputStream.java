package netapp.onc.xdr;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic implmentation of a XDR encoding output stream that acts as a 
 * RPC/XDR "session"  type oriented byte stream.  Wraps a
 * java.io.OuputStream.  A subclass implments a specific record marking
 * strucuture around an instance of the class.
 *
 * @See netapp.onc.xdr.XDRInputStream
 * @See netapp.onc.rpc.XDRRMInputStream
 * @See netapp.onc.rpc.XDRRMOutputStream
 *
 */
public class XDROutputStream
{
    protected OutputStream  out;
    /**
     * Holds encoded data not yet written. index is its fill level and never exceeds its length.
     */
    protected byte          outbuffer[];        // XDR encoding buffer
    /**
     * Bounds checks use outbuffer.length, not this field.
     */
    protected  int          BufSize;            // Size of the encoding buffer
    protected int           index;      // Current buffer offset

    /**
     * Creates an output stream using the underlying output stream
     * to be wrapped.  It uses the default packet of 256 bytes.
     *
     * @param ot    output stream object to wrap
     */
    public XDROutputStream (OutputStream ot)
    {
        index = 0;
        BufSize = 256;
        out = ot;

        outbuffer = new byte[BufSize];
    }

    /**
     * Creates an output stream using the underlying output stream
     * to be wrapped.  XDR encoded packet is of the indicated size.
     *
     * @param ot    output stream object to wrap
     * @param size  size of buffering packet size to use for the output stream
     */
    public XDROutputStream (OutputStream ot, int size)
    {
        index = 0;
        // size must be at least 8 so that every fixed-size put fits after a flush.
        BufSize = size;
        out = ot;

        outbuffer = new byte[BufSize];
    }

    /**
     * Closes the underlying wrapped stream.
     * Any data pending in the internal buffer is not written.
     *
     * @exception   IOException thrown if the wrapped output stream
     *              can't be closed.
     */
    public void close ()
        throws IOException
    {
        out.close();
    }

    /**
     * Returns an integer indicating the number of bytes currently
     * placed in the byte buffer and ready for being written to the wrapped
     * stream.
     *
     * @return int  number of encoded bytes in the output buffer
     */
    public int length ()
    {
        return(index);
    }

    /**
     * Returns an integer indicates the number of unused
     * bytes left in the internal byte buffer.
     *
     * @return int  number of unused bytes left in the output buffer
     */
    public int spaceLeft ()
    {
        return(outbuffer.length - index);
    }

    /**
     * Skip the next "count" number of bytes of the output buffer by
     * leaving the space untouched.  If there is not enough space in
     * the current output buffer, it is flushed to the stream and the skipping
     * continues into the next buffer.  Skipping does not
     * take into account XDR "rounding" of bytes.
     *
     * @param count     number of bytes to skip over in the buffer
     * @exception IOException   error writing to the stream
     */
    public void skip (int count)
        throws IOException
    {
        // Fills the current buffer and flushes it as often as needed. Skipped bytes are sent with
        // whatever the buffer held before. Example: with a 256 byte buffer, index 250 and count
        // 10, it flushes 256 bytes and leaves index at 4.
        while (index + count > outbuffer.length) {
            count -= outbuffer.length - index;
            index = outbuffer.length;

            flushBuf();
        }
        index += count;
    }

    /**
     * Returns a pointer to the XDR encoded buffer held by the stream.  This
     * allows fast access to the buffer if one needs it.  (i.e.,
     * one puts things with the marshelling routines, then grabs the buffer
     * to send out with one's own code).  Buffer can be used until a subsequent
     * call to reset().
     *
     * @return byte [] encoded data buffer
     */
    public byte[] getBuf ()
    {
        // Returns the internal array itself, so later puts change what the caller sees.
        return(outbuffer);
    }

    /**
     * Reset the current position in the output buffer to be at the
     * start of the buffer.  Data currently in the buffer is overwritten
     * as new data is placed in it.
     */
    public void reset ()
    {
        // Only the position moves; old bytes stay until they are overwritten.
        index = 0;
    }

    /**
     * Write a boolean value to the stream.  It is written as
     * a 4 byte int (longword) as specified in the  XDR encoding specification.
     *
     * @param    in       boolean value to put into buffer.
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putBool (boolean in)
        throws IOException
    {
        if (in == true)
            putLong(1);
        else
            putLong(0);
    }

    /**
     * Write a variable length byte array buffer in XDR encoded format.
     * Treats each byte of the input buffer
     * as a whole unit without any translation.  This equivalent
     * to XDR's opaque data encoding (4 byte boundaries).
     *
     * @param in        byte buffer to write to the stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putBytes (byte[] in)
        throws IOException
    {
        // A null array is sent as a zero length with no data and is never dereferenced.
        if (in == null)
            putBytes(in, 0);
        else
            putBytes(in, in.length);
    }

    /**
     * Write a variable length byte buffer in XDR encoded format.
     *
     * @param in        byte buffer to write to the stream
     * @param len       length of buffer to write to the stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putBytes (byte[] in, int len)
        throws IOException
    {
        // The length word comes before the data, as XDR variable length opaque data requires.
        putLong(len);
        putFixedLenBytes(in, len);
    }

    /**
     * Write a fixed length byte buffer in XDR encoded format.
     *
     * @param in        byte buffer to write to the stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putFixedLenBytes (byte[] in, int len)
        throws IOException
    {
        int i = 0, len_buf;

        while (i < len) {
            // Each piece is whole 4 byte words except the last, whose padding is counted in
            // len_buf. So i can pass len at the end, which the loop test allows.
            len_buf = XDRConvert.fromBytesPart(in, i, len - i, outbuffer, index);
            index += len_buf;
            i += len_buf;

            /* If the whole array wasn't written, flush buffer 
             * and continue
             */
            if (i < len)
                flushBuf();
        }
    }

    /**
     * Write a XDR encoded "hyper" word (8 byte long value).
     * If a buffer flush is required, the current position (index)
     * is reset to 0.
     *
     * @param   in      long equivalent of a 8 byte hyper
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putHyper (long in)
        throws IOException
    {
        // Flushing first keeps a value from straddling two buffers. flushBuf() is overridden for
        // record marking, so this may close a fragment.
        if (index + 8 > outbuffer.length)
        flushBuf();

        index = XDRConvert.fromHyper(in, outbuffer, index);
    }

    /**
     * Write a XDR encoded 4 byte (32-bit int) word to the stream.
     * If a buffer flush is required, the current position (index)
     * is reset to 0.
     *
     * @param   in      long equivalent of a 4 byte long
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putLong (int in)
        throws IOException
    {
        if (index + 4 > outbuffer.length)
            flushBuf();

        index = XDRConvert.fromLong(in, outbuffer, index);
    }

    /**
     * Write a XDR encoded 16-bit short (2 bytes) to the stream.
     * If a buffer flush is required, the current position (index)
     * is reset to 0.
     *
     * @param   in      short value to write to stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putShort (short in)
        throws IOException
    {
        if (index + 4 > outbuffer.length)
            flushBuf();

        index = XDRConvert.fromShort(in, outbuffer, index);
    }

    /**
     * Write a XDR encoded byte (8-bit event) to the stream.  The byte
     * is like a "char" since no translation is done.
     * If a buffer flush is required, the current position (index)
     * is reset to 0.
     *
     * @param   in      byte value to write to stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putByte (byte in)
           throws IOException
    {
        if (index + 4 > outbuffer.length)
            flushBuf();

        index = XDRConvert.fromByte(in, outbuffer, index);
    }

    /**
     * Write a variable length String in XDR encoded format. It uses
     * the current default character encoding to extract the underlying
     * bytes of the string.  If a specific encoding is needed it should
     * be done before this call is made.
     *
     * @param in        byte buffer to write to the stream
     * @exception   IOException thrown if the output stream has a problem.
     */
    public void putString (String in)
           throws IOException
    {
        putBytes(in.getBytes());
    }

    /**
     * Align the stream pointer to the next 4 byte (32-bit) boundary
     * by padding unused bytes with 0 values.
     */
    public void align ()
        throws IOException
    {
        // The cases fall through on purpose: remainder 1 writes three zeros, 2 writes two and 3
        // writes one.
        switch (index % 4) {
            case 1:
                outbuffer[index++] = 0;
            case 2:
                outbuffer[index++] = 0;
            case 3:
                outbuffer[index++] = 0;
            default:
                break;
        }
    }

    /**
     * Send whatever bytes are in the outbuffer (up to the current index)
     * to the output stream.  The buffer is then reset to start
     * from zero again.
     *
     * @exception   IOException thrown if the output stream has a problem.
     */
    protected void flushBuf ()
        throws IOException
    {
        // Writes without any record marker; XDRRMOutputStream overrides this to add one.
        out.write(outbuffer, 0, index);
        index = 0;
    }
}
