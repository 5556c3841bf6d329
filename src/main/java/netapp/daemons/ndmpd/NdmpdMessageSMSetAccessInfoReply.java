/*
 * Handles a request to set the snapmirror access option. The handler reads the requested value and
 * checks permission through the SMManager. It then writes the option through the registry. If a
 * warning comes back, it re-reads the option to confirm the stored value. The outcome is reported
 * as an error code plus the request sequence, and the warning text is exposed through
 * getLogString.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;
import netapp.util.RootCredentials;

class NdmpdMessageSMSetAccessInfoReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String sm_access;
	private int rseq;

	private String logString = null;
	private int logtype = 0;
 
	protected NdmpdMessageSMSetAccessInfoReply(int seq, SMManager smm, NdmpdInput in,
																						 NdmpdOutput out) {
		super(seq);
		method = 542114326;
		name = "NDMP_SM_SET_ACCESS_INFO";
		input = in;
		output = out;
		smmanager = smm;
		rseq = seq;
	}
  
	protected void readBody() throws IOException {
		sm_access = input.getString();
	}
  
	protected String getLogString() {
		return logString;
	}
  
	protected int getLogType() {
		return logtype;
	}
  
	protected void execute() throws IOException {
		// Check privileges
		if (0 == (errcode = smmanager.SMcheckPerm())) {
			// Only runs when SMcheckPerm returned 0, and that nonzero result otherwise becomes the
			// reply's error code unchanged.
			try {
				logString = Registry.setAndGetWarning("options.snapmirror.access", sm_access,
																							new RootCredentials());
			} catch (IOException ie) {
				// A registry write failure maps to a fixed error code, and logtype 2 marks the log
				// entry for this message.
				errcode = 542114307;
				logtype = 2;
			}
			// When a warning came back, make sure the option really holds
			// the requested value
			if (logString != null) {
				try {
					// The comparison ignores case, so a stored "Host1" matches a requested
					// "host1"; a null read counts as a mismatch and yields error code 9.
					String t = Registry.get("options.snapmirror.access", "");
					if (t == null || !t.equalsIgnoreCase(sm_access)) {
						errcode = 9;
						logtype = 2;
					}
				} catch (IOException ie) {
					// A failing re-read is reported with the same code as a failing write.
					errcode = 542114307;
					logtype = 2;
				}
			}
		} 
		// The reply is written even when permission or registry checks failed, so the client
		// always receives errcode and the echoed sequence.
		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.putLong(rseq);
			output.markEndRec();
		}
	}
  
	protected void writeLog(NdmpDebug dbg) {
		dbg.println(30, "Error code: " + errcode);
		dbg.println(30, "sm_access: " + sm_access);
	}
}
