package netapp.device;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

import netapp.daemons.ndmpd.EOTException;
import netapp.daemons.ndmpd.MediaException;
import netapp.daemons.ndmpd.TapeNotLoadedException;

public class TapeOutputStream extends FileOutputStream {

    // Parent device
    private Tape dev;

    private int errno;	
    private String errorMsg;

    protected int detailedError;

    
    // Native libtape call
    private native int tapeWrite0(byte[] data, int offset, int length, FileDescriptor fd) throws IOException;

    //
    // Constructor
    //
    TapeOutputStream(Tape dev) throws IOException
    {
	super(dev.getFileDescriptor());

	// Save reference to parent device
	this.dev = dev;
    }

    //
    // Write a byte.  The tape position changes.
    //
    public void write(int b) throws IOException
    {
	// Only the low 8 bits of b are written, as a one-byte tape write.
	byte[] data = new byte[1];
	data[0] = (byte)b;
	write(data, 0, 1);
    } // write()

    //
    // Write byte array.  The tape position changes.  Throws a EOTException
    // if EOT is encountered, MediaException if the tape is faulty, 
    // and a IOException if any other problem is detected
    //
    public void write(byte[] data) throws IOException
    {
	write(data, 0, data.length);
    }

    //
    // Write byte array.  The tape position changes.  Throws a EOTException
    // if EOT is encountered, MediaException if the tape is bad,
    // and a IOException if any other problem is detected
    //
    public void write(byte[] data, int offset, int length)
	throws IOException
    {
	
	// A zero count with errno 0 means nothing was written without an error, and is reported as
	// running out of tape before errno is checked.
	int retval=tapeWrite0(data, offset, length, dev.getFileDescriptor());
	//check if went to EOM
	if(retval==0 && errno==0)
	    throw new EOMException("Out of tape");

	// Only a negative errno raises here; detailedError picks the exception, and unlisted values
	// give an IOException with errorMsg.
	if(errno<0) {
	  switch(detailedError) {
	    case 44:
	      throw new EOTException("Physical End of Media Reached.");
	    case 46:
	      throw new MediaException("Media Error.");
	    case 47:
	       throw new TapeNotLoadedException("Tape Not Loaded.");
	    default:
	       //looks like a generic IOException 
	       throw new IOException(errorMsg);
	  }
	}
    } // write()

    //
    // Close the outputstream, and the underlying device.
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




} // class TapeOutputStream
