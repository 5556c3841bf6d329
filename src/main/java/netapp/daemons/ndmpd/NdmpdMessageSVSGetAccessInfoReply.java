/*
 * Handles an access-info request with no body. execute first gets a permission result from
 * SVSManager.SVScheckPerm. If that is 0, it reads the "options.snapvault.access" registry value.
 * The reply record carries the error code, rseq and the access string, which is empty when the
 * permission check fails.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;

/**
 * NDMP_SVS_GET_ACCESS_INFO reply
 */

class NdmpdMessageSVSGetAccessInfoReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String access;

    /**
     * constructor
     */
    protected NdmpdMessageSVSGetAccessInfoReply(int rseq,
                                                SVSManager mgr,
                                                NdmpdInput inp,
                                                NdmpdOutput outp) {
        super(rseq);
        method = 542114573;
        name = "NDMP_SVS_GET_ACCESS_INFO";
        input = inp;
        output = outp;
        svsmanager = mgr;
        this.rseq  = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // Assigns and tests in one step: the permission result becomes errcode, and the registry
        // is read only when it is 0.
        if (0 == (errcode = svsmanager.SVScheckPerm(true, true))) {
           try {
                // Defaults to an empty string, and a null result is normalized below, so a missing
                // option is sent as "".
                access = Registry.get("options.snapvault.access", "");
                if (null == access) {
                    access = "";
                }
            } catch (IOException ex) {
                // A registry IOException maps to 542114563 and leaves access unassigned.
                errcode = 542114563;
            }
        } else {
            // A nonzero permission result sends an empty access string together with that code.
            access = "";
        }
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            // The access string follows rseq, so this reply has one more field than the other
            // handlers.
            output.putString(access);
            output.markEndRec();
        }
    }

    /**
     * write debug msg
     */
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(30,
                    "Access: " + access);
	// Unlike the other handlers, the error code is logged as raw hex rather than through
	// ErrStrings.
	dbg.println(30,
                    "Error code: " + Integer.toHexString(errcode));
    }
}
