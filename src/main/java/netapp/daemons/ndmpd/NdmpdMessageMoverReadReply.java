/*
 * Handles a mover read request. readBody takes a 64-bit offset and length. If the mover is
 * streaming in mode 1 over TCP, execute hands that range to the mover and resumes it, then replies
 * with one error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverReadReply extends NdmpdMessage {

    private long offset;
    private long length;
    private int errcode;
    private long min;
    private NdmpdMover ndmpdMover;


    /**
     * Constructor.
     */
    protected NdmpdMessageMoverReadReply(
	int sequence,
	NdmpdMover ndmpdMover, 
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2566;
	this.name = "NDMP_MOVER_READ";
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }


    protected void readBody() throws IOException {
	// Offset and length each arrive as two 32-bit words combined by NdmpCons.toLong.
	this.offset = NdmpCons.toLong(input.getLong(), input.getLong());
	this.length = NdmpCons.toLong(input.getLong(), input.getLong());
    }


    protected void execute() throws IOException {
	min = (length < offset) ? length : offset;
	// From version 4 a zero length is refused, as is a range whose sum wraps. For example, an
	// offset of Long.MAX_VALUE with a length of 1 sums to a negative value below min (1), giving
	// 9.
	if ((version > 3) && ((length == 0) || ((length + offset) < min))) {
	    errcode = 9;
	} else if ((version > 3) && ndmpdMover.getBytesLeftToRead() != 0) {
	    errcode = 25;
	} else if ((ndmpdMover.getState() == 2) &&
	    (ndmpdMover.getMode() == 1) &&
	    (ndmpdMover.getBytesLeftToRead() <= 0) &&
	    (ndmpdMover.getDataConnectionType() == 1)) {
	    // The request is accepted only in mover state 2, mode 1, over TCP, with nothing left from
	    // an earlier read. The range is stored before the stream user is resumed, and the
	    // remaining count starts at the full length.
	    ndmpdMover.setReadOffset(offset);
	    ndmpdMover.setReadLen(length);
	    ndmpdMover.continueStreamUser();
	    if (version > 3)
		ndmpdMover.setSeekPositionV4(offset);
	    ndmpdMover.setBytesLeftToRead(length);
	    errcode = 0;
	} else {
	    errcode = 19;
	}
	
	synchronized(output) {
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}
    }


    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Error code: " + 
		       NdmpCons.ErrStrings[errcode]);
	logger.println(30, "Offset: " + 
		       offset);
	logger.println(30, "Length: " + 
		       length);
    }
}
