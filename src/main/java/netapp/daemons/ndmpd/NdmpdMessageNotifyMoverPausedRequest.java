/*
 * Sends a mover-paused notification holding a reason code and a 64-bit seek position. NdmpCons
 * splits the position into high and low parts, which are written in that order after the reason.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyMoverPausedRequest extends NdmpdMessage {
	private int reasoncode;
	private long seekPosition;
	
	protected NdmpdMessageNotifyMoverPausedRequest(NdmpdOutput nout, int reason, long position) {
		method = 1284;
		name = "NDMP_NOTIFY_MOVER_PAUSED";
		reasoncode = reason;
		seekPosition = position;
		
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(reasoncode);
			// The body is therefore three wire values: the reason, the position high part and the
			// position low part.
			output.putLong(NdmpCons.getHighByte(seekPosition));
			output.putLong(NdmpCons.getLowByte(seekPosition));
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
		debug.println(30, "Seekposition: " + seekPosition);
	}


}
