/*
 * Resumes a mover held in state 3 by returning it to state 2 and continuing its stream user, then
 * replies with one error code; the request has no body.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverContinueReply extends NdmpdMessage {

    private int errcode;
    private NdmpdMover ndmpdMover;

    /**
     * Constructor.
     */
    protected NdmpdMessageMoverContinueReply(
	int sequence, 
	NdmpdMover ndmpdMover,
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2562;
	this.name = "NDMP_MOVER_CONTINUE";
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }


    protected void readBody() throws IOException {}


    protected void execute() throws IOException {
	this.errcode = 0;

	// From version 4 a window must have been set first, and that check takes precedence over the
	// state check.
	if (version > 3 && !ndmpdMover.getSetWindowFlag()) {
	    errcode = 26;
	} else if (ndmpdMover.getState() == 3) {
	    ndmpdMover.setState(2);
	    ndmpdMover.continueStreamUser();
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
    }
}
