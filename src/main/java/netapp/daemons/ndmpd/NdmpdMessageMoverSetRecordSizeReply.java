/*
 * Sets the mover's record size while the mover is in state 0, validating the range first, and
 * replies with one error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverSetRecordSizeReply extends NdmpdMessage {

    private int len;
    private int errcode;
    private NdmpdMover ndmpdMover;


    /**
     * Constructor.
     */
    protected NdmpdMessageMoverSetRecordSizeReply(
	int sequence, 
	NdmpdMover ndmpdMover,
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2568;
	this.name = "NDMP_MOVER_SET_RECORD_SIZE";
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }


    protected void readBody() throws IOException {
	this.len = (int)input.getLong();
    }


    protected void execute() throws IOException {
	// Accepted sizes run from 1 to 0x40000 inclusive, so 0, negative values and 0x40001 all give
	// 9.
	if (len <= 0 || 
	    (len > 0x40000 && len != 0x3c000)) {
	    errcode = 9;
	} else if (ndmpdMover.getState() == 0) {
	    ndmpdMover.setRecordSize(len);
	    errcode = 0;
	    // From version 4 a new record size clears any window, so the window must be set again
	    // before the listen and connect checks pass.
	    if (version > 3) {
		ndmpdMover.setSetRecordSizeFlag(true);
		ndmpdMover.setSetWindowFlag(false);
		ndmpdMover.setWindowOffset(0);
		ndmpdMover.setWindowLen(0);
	    }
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
	logger.println(30, "Record size: " + 
		       len);
	logger.println(30, "Error code: " + 
		       NdmpCons.ErrStrings[errcode]);
    }
}
