/*
 * Answers a delete-connection request. readBody reads the source system string, and execute always
 * passes it, even when empty, to SMManager.SMdeleteconn. The reply carries the resulting error
 * code and the request sequence number.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMDeleteConnectionReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String srcsys;
	private String logString = null;
	private int logtype = 0;
	private int rseq; // Request sequence number

	protected NdmpdMessageSMDeleteConnectionReply(int rseq, SMManager sm,
			NdmpdInput in, NdmpdOutput out) {
		super(rseq);

		method = 542114337;
		name = "NDMP_SM_DELETE_CONNECTION";
		input=in;
		output=out; 
		smmanager=sm;
		this.rseq = rseq ;
	}

	protected void readBody() throws IOException {
		srcsys = input.getString();
	}

	protected String getLogString() {
		return logString;
	}

	protected int getLogType() {
		return logtype;
	}

	protected void execute() throws IOException {
            SMReturnType ret = smmanager.SMdeleteconn(srcsys);
            // A null result sets error 542114307 but, unlike the define handlers, leaves logtype
            // at 0 and logString null.
            if (ret == null) {
                errcode = 542114307;
            } else {
                errcode = ret.errcode;
                logString = ret.logString;
                logtype = ret.logtype;
            }
            
            // The output lock keeps this record together against other writers using the same
            // lock.
            synchronized(output) {
                output.markStartRec();
                writeHeader();
		output.putLong(errcode);
		output.putLong(rseq);
		output.markEndRec();
		}
	}

	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + errcode);
	}

}
