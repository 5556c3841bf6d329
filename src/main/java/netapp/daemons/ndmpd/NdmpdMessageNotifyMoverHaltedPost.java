/*
 * Sends a mover-halted notification whose body is only the reason code, written after the header
 * in one record under the output lock; readBody is empty because nothing is received.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyMoverHaltedPost extends NdmpdMessage {
	private int reasoncode;
	
	protected NdmpdMessageNotifyMoverHaltedPost(NdmpdOutput nout, int reason) {
		method = 1283;
		name = "NDMP_NOTIFY_MOVER_HALTED";
		reasoncode = reason;
		
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(reasoncode);
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
	}


}
