/*
 * Sends a paused notification whose body is the reason code followed by two literal zeros; the
 * caller supplies only the reason.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyPausedRequest extends NdmpdMessage {
	private int reasoncode;
	
	protected NdmpdMessageNotifyPausedRequest(NdmpdOutput nout, int reason) {
		method = 1280;
		name = "NDMP_NOTIFY_PAUSED";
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
			// The two zeros are written every time, whatever the reason code.
			output.putLong(0);
			output.putLong(0);
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
	}


}
