/*
 * Sends a mover-halted notification carrying a reason code and then a text string; it matches the
 * reason-only variant but adds the text both on the wire and in the log.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyMoverHaltedRequest extends NdmpdMessage {
	private int reasoncode;
	private String reasonString;
	
	protected NdmpdMessageNotifyMoverHaltedRequest(NdmpdOutput nout, int reason, String text) {
		method = 1283;
		name = "NDMP_NOTIFY_MOVER_HALTED";
		reasoncode = reason;
		// The text is written after the reason, so the reason always comes first in the body.
		reasonString = text;
		
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(reasoncode);
			output.putString(reasonString);
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
		debug.println(30, "Text: " + reasonString);
	}

}
