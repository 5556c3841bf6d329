/*
 * Answers a define-connection request. readBody parses the source system, a connection mode and
 * address pairs. It records any validation failure in errcode and logString instead of throwing.
 * execute calls SMManager.SMdefineconn only while errcode is still 0 and takes over the manager's
 * error code and log details. It then replies with the error code and the request sequence number.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.ArrayList;

class NdmpdMessageSMDefineConnectionReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String srcsys;
	private String logString = null;
	private int cmode; // Connection mode, 0 or 1
	private SmTcpAddr[] sta; // Array of source, destination IP address pairs (max 2)
	private int logtype = 0;
	private int rseq; // Request sequence number

	protected NdmpdMessageSMDefineConnectionReply(int rseq, SMManager sm,
			NdmpdInput in, NdmpdOutput out) {
		super(rseq);

		method = 542114329;
		name = "NDMP_SM_DEFINE_CONNECTION";

		input=in;
		output=out;
		smmanager=sm;
		this.rseq = rseq;
	}

	protected void readBody() throws IOException {
		// Field 1
		srcsys = input.getString();

		// Field 2
		cmode = input.getLong();
		// An invalid mode sets the error, but parsing still goes on into the address pairs.
		if ((0 != cmode) && (1 != cmode)) {
			// Invalid mode
			errcode = 9;
			logString = "Invalid mode.\n";
			logtype = 2;
		}

		// Field 3
		int count = input.getLong();
		// A count outside 0..4 is replaced by 0, so sta is empty and no pair fields are read; a
		// count of 2 reads two pairs.
		if (count < 0 || count > 4) {
			errcode = 9;
			logString = "Only two address pairs are currently " +
					"supported.\n";
			logtype = 2;
			count = 0;
		}
		sta = new SmTcpAddr[count];

		// Fields 4 - 11
		for (int idx = 0; idx < count; idx++) {
			sta[idx] = new SmTcpAddr(); // Create a new source
			// destination pair
			sta[idx].ip_addr = input.getLong();
			sta[idx].port = input.getLong();
			sta[idx].symaddr = input.getString();
			sta[idx].pval_entries = input.getLong();

			// Keys and values alternate on the wire, key first. With zero or negative entries,
			// pval_keys and pval_vals are not assigned here.
			if (sta[idx].pval_entries > 0) {
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> vals = new ArrayList<String>();

				for (int k = 0; k < sta[idx].pval_entries; k++) {
					keys.add(input.getString());
					vals.add(input.getString());
				}
				sta[idx].pval_keys = keys.toArray(new String[keys.size()]);
				sta[idx].pval_vals = vals.toArray(new String[vals.size()]);
			}
		}
	}

	protected String getLogString() {
		return logString;
	}

	protected int getLogType() {
		return logtype;
	}

	protected void execute() throws IOException {
            SMReturnType ret = null;
            
            if (0 == errcode)  {
                ret = smmanager.SMdefineconn(srcsys, cmode, sta);
                // A null result maps to error 542114307 with logtype 2 and keeps whatever
                // logString parsing left.
                if (ret == null) {
                    errcode = 542114307;
                    logtype = 2;
                }
                else {
                    errcode = ret.errcode;
                    logString = ret.logString;
                    logtype = ret.logtype;
                }
            
            }

            // Holding the output lock keeps the record from markStartRec to markEndRec together
            // against other threads that lock output too.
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
