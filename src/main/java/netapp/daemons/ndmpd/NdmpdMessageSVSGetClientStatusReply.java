/*
 * Handles NDMP_SVS_GET_CLIENT_STATUS. readBody reads an optional destination path, and execute
 * asks SVSManager for client status and writes one reply. The reply carries errcode, rseq and a
 * count, then for each entry a destination path, a source system, a source path and two numbers
 * taken from kbs and tries.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageSVSGetClientStatusReply extends NdmpdMessage
{
    private String dstpath;
    private SVClientInfoItem retval;
    private SVSManager svsmanager;
    private Properties pval;
    private int errcode = 0;
    private int rseq;
    private int logtype = 0;
    private String logString = null;


    protected NdmpdMessageSVSGetClientStatusReply(int rseq, SVSManager svsmanager,
												  NdmpdInput input, NdmpdOutput output) {
		super(rseq);
		this.method = 542114572;
		this.name = "NDMP_SVS_GET_CLIENT_STATUS";
		this.input = input;
		this.output = output;
		this.svsmanager = svsmanager;
		this.rseq = rseq;
	}

	protected String getLogString() {
		return this.logString;
	}

	protected int getLogType() {
		return this.logtype;
	}

	protected void readBody() throws IOException {
		this.dstpath = input.getString();
		// An empty path becomes null and, unlike in the other requests here, is not rejected; the
		// manager receives it as null.
		if (this.dstpath.equals("")) {
			this.dstpath = null;
		}
	}

    protected void execute() throws IOException {
        this.retval = this.svsmanager.SVSgetclntstatus(this.dstpath, this.pval);
        // If the manager returns null, errcode keeps its initial 0 and the reply holds an empty
        // list.
        if (null != this.retval) {
            this.errcode = ((SVReturnType) this.retval).errcode;
            this.logString = ((SVReturnType) this.retval).logString;
            this.logtype = this.retval.logtype;
        }
		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(this.errcode);
			this.output.putLong(this.rseq);
			if (null != this.retval && null != this.retval.dpath) {
				this.output.putLong(this.retval.dpath.length);
				// ssys, spath, kbs and tries are indexed in step with dpath, so each must be at
				// least as long as dpath.
				for (int i = 0; i < this.retval.dpath.length; i++) {
					this.output.putString(this.retval.dpath[i]);
					this.output.putString(this.retval.ssys[i]);
					this.output.putString(this.retval.spath[i]);
					this.output.putLong(this.retval.kbs[i]);
					this.output.putLong(this.retval.tries[i]);
				}
			} else {
				this.output.putLong(0);
			}
			this.output.markEndRec();
		}
    }

    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "dstpath: " + this.dstpath);
        // The error code is logged in hex.
        debug.println(30, "Error code: " + Integer.toHexString(this.errcode));
    }
}
