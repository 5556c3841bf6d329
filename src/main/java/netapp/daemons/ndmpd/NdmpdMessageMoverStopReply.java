/*
 * Handles a mover stop request by asking the mover to enter state 0. Only if the mover accepts
 * does the session create a fresh mover; the reply then carries error code 0 or 19.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageMoverStopReply extends NdmpdMessage {
	private Ndmpd session;
	private NdmpdMover ndmpdMover;
	private int errcode;

	protected NdmpdMessageMoverStopReply(int msgseq, Ndmpd s, NdmpdMover mover, NdmpdInput nin, NdmpdOutput nout) {
		super(msgseq);
		
		method = 2564;
		name = "NDMP_MOVER_STOP";

		session = s;
		ndmpdMover = mover;
		input = nin;
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		boolean result = ndmpdMover.setState(0);
		if (result) {
			// The replacement runs only after the state change is accepted, so a refused stop
			// leaves the current mover in place.
			session.newMover();
			errcode = 0;
		}else{
			errcode = 19;
		}
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.markEndRec();
		}
		
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	}
}
