/*
 * Handles NDMP_SVS_GET_INFO, a request with no body. execute asks SVSManager for SnapVault status
 * and sends it back. The reply holds the manager's error code, rseq, the licensed and enabled
 * flags as 1 or 0, a major and a minor version, then several lists whose contents depend on
 * extversion.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVSGetInfoReply extends NdmpdMessage
{

    private int errcode = 0;
    private int rseq;
    private SVSManager svsmanager;

    protected NdmpdMessageSVSGetInfoReply(int rseq, SVSManager svsmanager,
										  NdmpdInput input, NdmpdOutput output) {
		super(rseq);
		this.method = 542114575;
		this.name = "NDMP_SVS_GET_INFO";
		this.input = input;
		this.output = output;
		this.svsmanager = svsmanager;
		this.rseq = rseq;
    }

    /**
     * Nothing to read, since the request carries no arguments.
     */
    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
		SVReturnType retval = this.svsmanager.SVSgetinfo();
		this.errcode = retval.errcode;
		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(retval.errcode);
			this.output.putLong(this.rseq);
			this.output.putLong(retval.snapvault_licensed ? 1 : 0);
			this.output.putLong(retval.snapvault_enabled ? 1 : 0);
			this.output.putLong(retval.major_version);
			this.output.putLong(retval.minor_version);
			/* the lists below depend on the negotiated extension version */
			this.output.putLong(1);
			this.output.putLong(0);
			// Each list is written as a count followed by that many values. This one is {1} below
			// extension version 4 and {1, 17, 24} from 4 on.
			if (extversion < 4) {
				this.output.putLong(1);
				this.output.putLong(1);
			} else {
				this.output.putLong(3);
				this.output.putLong(1);
				this.output.putLong(17);
				this.output.putLong(24);
			}
			// Three values {1, 3, 4} below version 4; from 4 on, seven values that add 28 to 31.
			if (extversion < 4) {
				this.output.putLong(3);
				this.output.putLong(1);
				this.output.putLong(3);
				this.output.putLong(4);
			} else {
				this.output.putLong(7);
				this.output.putLong(1);
				this.output.putLong(3);
				this.output.putLong(4);
				this.output.putLong(28);
				this.output.putLong(29);
				this.output.putLong(30);
				this.output.putLong(31);
			}
			// A final count of 0 sends an empty list.
			this.output.putLong(0);
			this.output.markEndRec();
		}
    }

    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "Error code: " +
                      Integer.toHexString(this.errcode));
    }
}
