/*
 * Handles one create-snapshot request. readBody reads a path and a snapshot name. execute checks
 * that both are non-empty and turns the path into a volume name, recording error 9 and a message
 * on failure. Only if those checks pass does it call SVSManager.SVScreatesnap. A reply record with
 * error code and rseq is always written. getLogString and getLogType expose the message set during
 * execute, so they are meaningful only after execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

/**
 * NDMP_SVS_CREATE_SNAP reply  
 */

class NdmpdMessageSVSCreateSnapReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private String volname;
    private String path;
    private String snapname;
    private int    rseq;
    /**
     * Unlike its sibling fields, it has no initializer, so it stays null unless a check fails.
     */
    private String logString;
    private int logtype = 0;

    private Properties pval = null;

    /**
     * constructor
     */
    protected NdmpdMessageSVSCreateSnapReply(int rseq, 
					     SVSManager mgr,
					     NdmpdInput inp,
					     NdmpdOutput outp) {
        super(rseq);
        method = 542114569;
        name = "NDMP_SVS_CREATE_SNAP";
        input = inp;
        output = outp;
        svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        // Only raw reads here; all validation is deferred to execute.
        path = input.getString();
        snapname = input.getString();
    }

    /**
     * return log msg
     */
    protected String getLogString() {
        return logString;
    }

    /**
     * return log type
     */
    protected int getLogType() {
        return logtype;
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        String temppath; 

        // Both fields must be non-empty before the path is parsed, so an empty path yields the
        // "Both" message rather than the volume-format message.
        if (!path.equals("") && !snapname.equals("")) {
            try {
                temppath = path;
                // On success volname holds the parsed volume, and on failure it stays null with
                // errcode 9.
                volname = NdmpExtUtil.parseVolPath(temppath, true);
            } catch (NdmpInternalException ex) {
                errcode = 9;
                logString = "Volume must be specifed as /vol/<volname>\n";
                logtype = 2;
            }
        } else {
            errcode = 9;
            logString = "Both Volume and snapset name must be specifed.\n";
            logtype = 2;
        }

        if (0 == errcode) {
            try {
                // Also passes extversion, a field set outside this class, along with rseq.
                errcode = svsmanager.SVScreatesnap(volname, 
                                                   snapname, 
                                                   rseq, 
                                                   extversion);
	        } catch (NdmpInternalException ex) {
                // An NdmpInternalException from the manager is reported as 542114563.
                errcode = 542114563;
            }
        }

        // The record is written while holding the output lock, so it goes out as a single unit.
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    /**
     * write debug msg
     */
    protected void writeLog(NdmpDebug dbg) {
        // Logs the raw path as the volume, since volname may be null when parsing failed.
        dbg.println(30, "Volume: " + path);
        dbg.println(30, "Snapname: " + snapname);
        dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
