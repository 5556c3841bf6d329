package netapp.onc.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import netapp.onc.xdr.XDRConvert;
import netapp.onc.xdr.XDRInputStream;

/**
 * XDR Record marker input stream - an XDRInputStream with an
 * ONC RPC style record marking input protocol implemented.  Wraps a
 * java.io.InputStream.
 *
 * @See netapp.onc.rpc.XDRRMOutputStream
 */
public class XDRRMInputStream extends XDRInputStream
{
    /**
     * Bytes of the current fragment not yet consumed. Zero means the next read must first fetch a
     * fragment header.
     */
    private int     frag_unread;
    /**
     * True once the current fragment is the last of its record. It starts true, so with nothing
     * unread every read throws until resetStream() clears it.
     */
    private boolean last_frag;
    
    /**
     * Assign a java.io.InputStream to be wrapped for reading record
     * marked data only.
     *
     * @param is    InputStream providing the record marked data
     */
    public XDRRMInputStream (InputStream is)
    {
	super(is);
	frag_unread = 0;
	last_frag = true;
    }

    /**
     * Assign a java.io.InputStream to be wrapped for reading record marked 
     * data only.
     *
     * @param is    InputStream providing the record marked data
     * @param size  initial buffer (IO packet) size for the input stream
     */
    public XDRRMInputStream (InputStream is, int size)
    {
	super(is, size);
	frag_unread = 0;
	last_frag = true;
    }
    
    /**
     * Read and parse the record fragment header.  The last fragment
     * indicator and size of the new fragment are set as class member
     * variables.
     * It is not typical that this method be called by an application.
     */
    private void readFragHdr ()
	throws IOException
    {
	int hdr;

	// Reads through the parent directly so the four header bytes are not counted against
	// frag_unread. Example: header 0x80000010 is the last fragment and is 16 bytes long.
	hdr = super.getLong();
	frag_unread = hdr & 0x7FFFFFFF;
	if ((hdr & 0x80000000) != 0)
	    last_frag = true;
	else
	    last_frag = false;
    }

    /**
     * Attempts to read len bytes from the stream.  This method handles
     * underlying record marking automatically, reading further fragment
     * headers as needed, so that the correct amount of data is read and
     * returned.  If the full amount of data cannot be read an
     * XDRRMException is thrown.
     */
    private byte[] readFragData (int len)
	throws IOException
    {
	int num_tocpy, done, total;
	byte[] buf;

	// Callers must not ask for zero bytes. getBytes(int) returns null for that case before it
	// reaches here.
	if (len == 0)
	    throw new XDRRMException("Cannot fetch 0 bytes from record.\n");
	if (len < 0)
	    throw new XDRRMException("Cannot fetch " + len + " bytes from record.");

	total = len;
	buf = new byte[0];
	done = 0;

	for(;;) {
	    if (len == 0)
		break;

	    // A fragment may end in the middle of a value, so further headers are read until len bytes
	    // are gathered. Reading stops at the end of the last fragment.
	    if (frag_unread == 0) {
		if (last_frag)
		    throw new XDRRMException("No more bytes in record");
		else
		    readFragHdr();
	    }

	    if (frag_unread < len)
		num_tocpy = frag_unread;
	    else
		num_tocpy = len;

	    /* grow the buffer only as data actually arrives */
	    if (done + num_tocpy > buf.length) {
		// Capacity doubles from 8 and is capped at total, so the array ends up exactly total long.
		// A large length is never allocated before data arrives. Example: total 20 grows 8, 16,
		// 20.
		int cap = (int)Math.min((long)total,
					Math.max(2L * buf.length, 8L));
		buf = Arrays.copyOf(buf, cap);
		// If one doubling is not enough, copy only what fits and let the next pass grow the buffer
		// again.
		if (done + num_tocpy > cap)
		    num_tocpy = cap - done;
	    }

	    if (len != 0) {
		super.readData(buf, done, num_tocpy);
		done += num_tocpy;
	    }
	    len -= num_tocpy;
	    frag_unread -= num_tocpy;

	    // The record is over here. Any remaining len makes the check below throw.
	    if (last_frag && (frag_unread == 0 || len == 0))
		break;
	}

	if (len != 0)
	    throw new XDRRMException("No more bytes in record");
	
	return(buf);
    }

    /**
     * Read and discard the unread bytes of the current fragment.
     */
    private void tossBytes ()
	throws IOException
    {
	// One scratch array of at most 4096 bytes is reused. Example: a 10000 byte fragment is read as
	// 4096, 4096 and 1808.
	byte[] t = new byte[Math.min(frag_unread, 4096)];
	while (frag_unread > 0) {
	    int n = Math.min(frag_unread, t.length);
	    super.readData(t, 0, n);
	    frag_unread -= n;
	}
    }

    /**
     * Cause any record data that has been read to be "thrown out".
     * If the end of the record has not been reached, this routine
     * will read the remaining record data until it is consumed.  It is
     * useful if one chooses not to read the entire record of data 
     * before reading a new record.
     */
    public void resetStream ()
	throws IOException
    {
	// Drains the rest of the current fragment, then every following fragment up to the record's
	// last one.
	if (frag_unread != 0)
	    tossBytes();
	for(;;) {
	    if (last_frag)
		break;
	    readFragHdr();
	    if (frag_unread != 0)
		tossBytes();
	}
	// With frag_unread at zero, clearing last_frag makes the next read fetch a new header. This is
	// also what lets the first record be read after construction.
	last_frag = false;			/* reset to start a new frag */
    }

    /**
     * Read a variable length opaque data (byte) string (buffer) as
     * defined in the XDR specification.  The string must have been
     * written to the stream with a prepending 4 byte long value
     * indicating, the number of following bytes.  That value is read
     * and the following n bytes are then read and returned;
     *
     * @return byte [] buffer holding the string data
     */
    public byte[] getBytes ()
	throws IOException
    {
	// The length word is read through readFragData, so it counts as record data. A negative length
	// makes readFragData throw.
	return getBytes(getLong());
    }

    /**
     * Read byte data of a fixed size, the size is specified in the
     * parameter length.
     *
     * @param length    Length of byte data to read from the stream
     * @return byte []  data read from the stream
     */
    public byte[] getBytes (int length)
	throws IOException
    {
	byte[] buf;
	int pad;

	// A zero length gives null rather than an empty array. getString() turns that into "".
	if (length == 0)
	    return(null);

        buf = readFragData(length);
	// Padding is also read through readFragData, which keeps frag_unread in step. Example: length
	// 5 reads 3 pad bytes.
	if ((pad = XDRConvert.toAlignBytes(length)) != 0)
	    readFragData(pad);		/* Skip padding */

	return(buf);
    }

    /**
     * Read and return a 4 byte long from the stream.  The long word
     * is read as a 32-bit two's complement value.
     *
     * @return int      long word read from the stream
     */
    public int getLong ()
	throws IOException
    {
	return(XDRConvert.toLong(readFragData(4)));
    }

    /**
     * Read and return a 8 byte hyper long from the stream.
     * The bytes are read as a 64-bit two's complement value.
     *
     * @return long     hyper read from the stream
     */
    public long getHyper ()
	throws IOException
    {
	return(XDRConvert.toHyper(readFragData(8)));
    }

    /**
     * Read and return a 4 byte rounded short from the stream.
     * The 2 lsb bytes are read as a 16-bit two's complement value.
     *
     * @return short    short word read from the stream
     */
    public short getShort ()
	throws IOException
    {
	// A short takes a full 4 byte word on the wire.
	return(XDRConvert.toShort(readFragData(4)));
    }

    /**
     * Read and return a byte from the stream.  The byte is
     * read as an 8 bit value packed into the lsb byte of a 4 byte
     * rounded short word.
     *
     * @return byte     byte read from the stream
     */
    public byte getByte ()
	throws IOException
    {
	return(XDRConvert.toByte(readFragData(4)));
    }

    /**
     * Read and return a opaque byte sequence, converted to a String
     * using the default character encoding.
     *
     * @return Sting    opaque byte sequence converted to string
     */
    public String getString ()
	throws IOException
    {
	// Decoded with the platform default charset, as putString() encodes it.
	byte[] buf = getBytes();

        if (buf == null)
          return(new String(""));
        else
	  return(new String(buf));
    }

    public int getFragUnread ()
    {
	return(frag_unread);
    }
}
