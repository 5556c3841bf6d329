/*
 * Answers a continue-store request. readBody reads a destination string and then a tape-device
 * string. execute replies with errcode, still 0 from its initialiser, followed by the request
 * sequence, and writeLog reports only that code.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageSMContinueStoreReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String destination;
	private String tapedevices;
	private int rseq;
        private String logString = null;
        private int logtype = 0;

	protected NdmpdMessageSMContinueStoreReply(int msgseq, SMManager smmanager, NdmpdInput ninp, NdmpdOutput nout) {
		super(msgseq);
		method = 542114318;
		name = "NDMP_SM_CONTINUE_STORE";
		
		input = ninp;
		output = nout;
		this.smmanager = smmanager;
		this.rseq = msgseq;
        }

        protected void readBody() throws java.io.IOException {
                destination = input.getString();
		tapedevices = input.getString();
 	}

	protected void execute() throws java.io.IOException {
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			// rseq is the msgseq given to the constructor, so the reply carries the request's own
			// sequence number.
			output.putLong(rseq);
			output.markEndRec();
		}
        }

        protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + errcode);
        }

}
