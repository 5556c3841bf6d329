/*
 * Sends a connection notification carrying a reason code, a protocol version and free text,
 * written in that order after the header; it reads nothing. When logged, versions above 3 are
 * reported under a different message name from the stored one.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageNotifyConnectedRequest extends NdmpdMessage  {
	private int reasoncode;
	/**
	 * Holds the version passed to the constructor, which is the value writeLog tests and the value
	 * written as a short.
	 */
	private short version;
	private String reasonString;
	
	protected NdmpdMessageNotifyConnectedRequest(NdmpdOutput nout, int reason, short protocolversion, String text) {
		method = 1282;
		name = "NDMP_NOTIFY_CONNECTED";
		reasoncode = reason;
		version = protocolversion;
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
			output.putShort(version);
			output.putString(reasonString);
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		if (version > 3) {
			debug.println(20, "Message NDMP_NOTIFY_CONNECTION_STATUS sent");
		}else{
			debug.println(20, "Message " + name + " sent");
		}
		printHeader(debug);
		debug.println(30, "Reason: " + reasoncode);
		debug.println(30, "version: " + version);
		debug.println(30, "Text: " + reasonString);
	}


}
