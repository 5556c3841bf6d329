package netapp.daemons.ftpd;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffered stream used by ftpd. No method is synchronized, so threads sharing one instance must
 * lock around it.
 */
public final class BufferedOutputStream extends FilterOutputStream {
    /**
     * The internal buffer where data is stored.
     */
    protected byte buf[];

    /**
     * The number of valid bytes in the buffer. This value is always
     * in the range <tt>0</tt> through <tt>buf.length</tt>; elements
     * <tt>buf[0]</tt> through <tt>buf[count-1]</tt> contain valid
     * byte data.
     */
    protected int count;

    /**
     * Creates a new buffered output stream to write data to the
     * specified underlying output stream.
     *
     * @param out   the underlying output stream.
     */
    public BufferedOutputStream(OutputStream out) {
	// Default buffer of 512 bytes.
	this(out, 512);
    }

    /**
     * Creates a new buffered output stream to write data to the
     * specified underlying output stream with the specified buffer
     * size.
     *
     * @param out    the underlying output stream.
     * @param size   the buffer size.
     */
    public BufferedOutputStream(OutputStream out, int size)
    {
	super(out);
	buf = new byte[size];
    }

    /** Flush the internal buffer */
    private void flushBuffer() throws IOException
    {
	// Writes nothing when the buffer is empty, so repeated flushes cost only the underlying flush.
	if (count > 0)
	{
	    out.write(buf, 0, count);
	    count = 0;
	}
    }

    /**
     * Writes the specified byte to this buffered output stream.
     *
     * @param b   the byte to be written.
     */
    public void write(int b) throws IOException
    {
	// The buffer is flushed only when full, so a byte is never dropped.
	if (count >= buf.length)
	    flushBuffer();

	buf[count++] = (byte)b;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array 
     * starting at offset <code>off</code> to this buffered output stream.
     *
     * Ordinarily this method stores bytes from the given array into this
     * stream's buffer, flushing the buffer to the underlying output stream as
     * needed.  If the requested length is at least as large as this stream's
     * buffer, however, then this method will flush the buffer and write the
     * bytes directly to the underlying output stream.  Thus redundant
     * <code>BufferedOutputStream</code>s will not copy data
     * unnecessarily.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     */
    public void write(byte b[], int off, int len) throws IOException
    {
	// Buffered bytes go out before the direct write, which keeps the output in order.
	if (len >= buf.length)	{
	    /* If the request length exceeds the size of the output buffer,
	       flush the buffer and then write the data directly.  In this
	       way buffered streams will cascade harmlessly. */
	    flushBuffer();
	    out.write(b, off, len);
	    return;
	}
	
	// Flushing here always leaves room, because this path only runs when len < buf.length.
	if (len > buf.length - count)
	    flushBuffer();

	System.arraycopy(b, off, buf, count, len);
	count += len;
    }

    /**
     * Flushes this buffered output stream. This forces any buffered
     * output bytes to be written out to the stream.
     *
     * @see     java.io.FilterOutputStream#out
     */
    public void flush() throws IOException
    {
        // Buffered bytes must go to out before out itself is flushed.
        flushBuffer();
        out.flush();
    }
}
