package netapp.device;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import netapp.daemons.ndmpd.BlankTapeException;
import netapp.daemons.ndmpd.EOTException;
import netapp.daemons.ndmpd.MediaException;
import netapp.daemons.ndmpd.TapeNotLoadedException;

/**
 * Stream over the parent Tape's descriptor; the native tapeRead0 does the actual reads.
 */
public class TapeInputStream extends FileInputStream {

    // Parent device
    private Tape dev;


    // Instance data members
    private byte temp[] = new byte[1];


    // Native libtape call
    private native int tapeRead0(byte[] data, int offset, int length, FileDescriptor fd) throws IOException;

    /**
     * Read after each tapeRead0 call, together with detailedError and errorMsg, to decide whether
     * read() throws.
     */
    private int errno;	
    private String errorMsg;

    protected int detailedError;

    
    //
    // Constructor
    //
    TapeInputStream(Tape dev) throws IOException
    {
	// Call super's constructor
	super(dev.getFileDescriptor());

	// Save reference to parent device
	this.dev = dev;
    }

    //
    // Read data into a byte array.  The tape position changes.
    // Returns the number of bytes read.
    // Throws a EOTException if EOT is detected, MediaException if the tape is 
    // bad and a IOException in any other error 
    //
    public int read(byte[] data) throws IOException
    {
	return(read(data, 0, data.length));
    } // read()

    //
    // Read data into a byte array.  The tape position changes.
    // Returns the number of bytes read.
    //
    public int read(byte[] data, int offset, int length) throws IOException {
	
	int retval;
	
	retval=tapeRead0(data, offset, length, dev.getFileDescriptor());
	// A non-positive count with the "eom" attribute set ends as EOMException. Otherwise it falls
	// through and, with no error recorded, is returned as is, which read() and skip() treat as end
	// of data.
	if(retval<=0) {	
	  //we took zero bytes (or couldn't take a EOF) so we check if we're at EOT,
 	  if((((Boolean) dev.getAttribute("eom")).booleanValue()==true))
	    throw new EOMException("End of Media Reached.");
	  
	  //there was no end of media so it was a IO error 
	  //lets see if it was a more specific error 
 	}
	 
	// Only the listed detailedError values get their own exception; any other nonzero value, or a
	// negative errno with no detail, becomes an IOException carrying errorMsg.
	if(errno<0 || detailedError!=0) {
	  switch(detailedError) {
	    case 44:
	      throw new EOTException("Physical End of Media Reached.");
	    case 43:
	      throw new BlankTapeException("Blank Tape.");
	    case 46:
	      throw new MediaException("Media Error.");
	    case 47:
	      throw new TapeNotLoadedException("Tape Not Loaded.");
 	    default:
	      //got to be a generic IOException 
	      throw new IOException(errorMsg);
	  }
	}
        return(retval);
	
    } // read()

    //
    // Read a byte.  The tape position changes.
    //
    public int read() throws IOException
    {
	if (read(temp, 0, 1) <= 0)
	    return -1;
	else
	    return temp[0] & 0xFF;
    } // read()
    
    //
    // Skip n bytes on the inputstream.  The tape position changes.
    //
    public long skip(long num) throws IOException
    {
	// Reads and discards in chunks of at most 1024 bytes, stopping at the first non-positive read;
	// e.g. skip(2500) reads 1024, 1024, 452, but returns 1500 if the read after 1500 bytes gives
	// zero.
	long remain = num;

	// sanity check, bail immediately if skipping negative bytes
	if(num <= 0)
	   return 0;
	
	int skipbuflen = (int)Math.min((long)1024, remain);
	byte[] skipbuf = new byte[skipbuflen];
	while (remain > 0) {
	    int maxread = (int)Math.min((long)skipbuflen, remain);
	    int readbytes = read(skipbuf, 0, maxread);
	    if(readbytes <= 0) 
		break;  // read returned EOF (e,g, filemark).
	    remain -= readbytes;
	}
	num -= remain;
	return num;

    } // skip()

    //
    // The number of bytes that can be read from this input stream without
    // blocking. 
    //
    public int available() throws IOException
    {
	// Always 0, so callers can't count on bytes being ready without blocking.
	return 0;
    } // available()

    //
    // Close the inputstream, and the underlying device.
    //
    public void close() throws IOException
    {
	// Closes the parent Tape, which owns the shared descriptor.
	dev.close();
    } // close()


    //
    // Finalize
    //
    protected void finalize()
    {
	// No finalization needed since we refer to same fd as
	// parent device, which must be closed explicitly.
    }

} // class TapeInputStream
