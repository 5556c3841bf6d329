package netapp.onc.rpc;

import java.io.IOException;
import java.io.OutputStream;

import netapp.onc.xdr.XDROutputStream;

/**
 * XDR Record marker output stream - an XDROutputStream with an
 * ONC RPC style record marking output protocol implmented.  Wraps a
 * java.io.OuputStream.
 *
 * @See netapp.onc.rpc.XDRRMInputStream
 */
public class XDRRMOutputStream extends XDROutputStream
{
    /**
     * Reused for every marker, so no array is allocated per fragment.
     */
    private byte[] markbuffer = new byte[4]; // 4 byte rec marker scratchpad

    /**
     * Assign an java.io.OutputStream to be wrapped for any data output.
     *
     * @param os    output stream object to wrap
     */
    public XDRRMOutputStream (OutputStream os)
    {
	super(os);
    }

    /**
     * Assign an java.io.OutputStream to be wrapped for any data output.
     *
     * @param os    output stream object to wrap
     * @param size  size of buffering packet size to use for the output stream
     */
    public XDRRMOutputStream (OutputStream os, int size)
    {
	super(os, size);
    }

    /**
     * Actually write the record marker byte string to the stream.
     * Records marked with this method can have a maximum size
     * of 2^31 - 1 bytes in size.  The size passed in is converted
     * to network order (if needed) and message length and last fragment
     * status are then written to the wrapped stream as a 4 byte string.
     * This routine is  not normally called by an application.
     *
     * @param last      The final flag bit of the ONC/RPC strcuture
     * @param len       The fragment length of the previous buffer
     * @exception   IOException thrown from the wrapped stream
     */
    private void writeMarker (int last, int len)
	throws IOException
    {
	// The high bit flags the last fragment. len must stay below 2^31, or it would set that bit
	// itself. Example: a last fragment of 16 bytes gives 0x80000010, sent as 80 00 00 10.
	if (last != 0)				/* mark if this is last one */
	    len |= 0x80000000;
	markbuffer[0] = (byte)((len >> 24) & 0xFF);
	markbuffer[1] = (byte)((len >> 16) & 0xFF);
	markbuffer[2] = (byte)((len >>  8) & 0xFF);
	markbuffer[3] = (byte)((len >>  0) & 0xFF);

	// Written straight to the wrapped stream, ahead of the buffered data it describes.
	out.write(markbuffer, 0, 4);
    }

    /**
     * Send any pending record buffer to the wrapped stream as the end
     * of a record, so that data for a new record can begin.
     * This routine only writes a marker if there is data pending.
     *
     * @exception   IOException thrown from the wrapped stream
     */
    public void markStartRec ()
	throws IOException
    {
	// Skips the marker when nothing is pending, so no empty record is sent.
	if (index != 0)
	    markEndRec();
    }

    /**
     * Mark the end of the current record.  The pending buffer is written
     * to the wrapped stream as the last fragment of the record.
     *
     * @exception   IOException thrown from the wrapped stream
     */
    public void markEndRec ()
	throws IOException
    {
	// Sent even when index is 0, which gives an empty last fragment. The marker must go out before
	// the data.
	writeMarker(1, index);
	this.out.write(outbuffer, 0, index);
	index = 0;
    }

    /**
     * Automatically flush any pending bytes (although without marking
     * a record end).  This method may be called by XDROuputStream
     * methods when the byte buffer is running low.
     *
     * @exception   IOException thrown from the wrapped stream
     */
    protected void flushBuf ()
	throws IOException
    {
	// Overrides the parent's flush. A record that outgrows the buffer goes out as several non-last
	// fragments, and markEndRec() sends the final one.
	writeMarker(0, index);
	this.out.write(outbuffer, 0, index);
	index = 0;
    }
}
