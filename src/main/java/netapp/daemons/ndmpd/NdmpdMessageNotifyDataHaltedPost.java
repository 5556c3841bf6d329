/*
 * Sends a data-halted notification whose body is just the reason code; unlike the text-carrying
 * variant it has no string and does not override readBody.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyDataHaltedPost extends NdmpdMessage {
	private int reasoncode;
	
	protected NdmpdMessageNotifyDataHaltedPost(NdmpdOutput nout, int reason) {
		method = 1281;
		name = "NDMP_NOTIFY_DATA_HALTED";
		reasoncode = reason;
		
		output = nout;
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
		debug.println(20, "Message: " + name + " sent");
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
	}

}
