package netapp.onc.xdr;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Generic implementation of a XDR decoding input stream that acts as a
 * RPC/XDR "session" type oriented byte stream.  Wraps a
 * java.io.InputStream.  A subclass implements a specific record marking
 * structure around an instance of the class.
 *
 * @See netapp.onc.xdr.XDROutputStream
 * @See netapp.onc.rpc.XDRRMInputStream
 */
public class XDRInputStream
{
    protected InputStream   in;

    /**
     * Creates an input stream reading the underlying input stream,
     * buffered in packets of 256 bytes.
     *
     * @param is    input stream object to wrap
     */
    public XDRInputStream (InputStream is)
    {
        this(is, 256);
    }

    /**
     * Creates an input stream reading the underlying input stream,
     * buffered in packets of the indicated size.
     *
     * @param is    input stream object to wrap
     * @param size  size of the buffering packet
     */
    public XDRInputStream (InputStream is, int size)
    {
        in = new BufferedInputStream(is, size);
    }

    /**
     * Closes the underlying wrapped stream.
     */
    public void close ()
        throws IOException
    {
        in.close();
    }

    /**
     * Reads exactly len bytes into buf at off.  The end of the wrapped
     * stream is an EOFException.
     */
    protected void readData (byte[] buf, int off, int len)
        throws IOException
    {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0)
                throw new EOFException("End of XDR stream");
            off += n;
            len -= n;
        }
    }

    private byte[] read (int len)
        throws IOException
    {
        byte[] buf = new byte[len];
        readData(buf, 0, len);
        return(buf);
    }

    /**
     * Read variable length byte data: a 4 byte length, then the data.
     */
    public byte[] getBytes ()
        throws IOException
    {
        return getBytes(getLong());
    }

    /**
     * Read byte data of a fixed size, skipping the XDR padding.
     */
    public byte[] getBytes (int length)
        throws IOException
    {
        if (length == 0)
            return(null);
        byte[] buf = read(length);
        int pad = XDRConvert.toAlignBytes(length);
        if (pad != 0)
            read(pad);
        return(buf);
    }

    /** Read a 4 byte long. */
    public int getLong ()
        throws IOException
    {
        return(XDRConvert.toLong(read(4)));
    }

    /** Read an 8 byte hyper long. */
    public long getHyper ()
        throws IOException
    {
        return(XDRConvert.toHyper(read(8)));
    }

    /** Read a short, rounded to 4 bytes. */
    public short getShort ()
        throws IOException
    {
        return(XDRConvert.toShort(read(4)));
    }

    /** Read a byte, rounded to 4 bytes. */
    public byte getByte ()
        throws IOException
    {
        return(XDRConvert.toByte(read(4)));
    }

    /** Read an opaque byte sequence as a String. */
    public String getString ()
        throws IOException
    {
        byte[] buf = getBytes();
        return(buf == null ? "" : new String(buf));
    }
}
