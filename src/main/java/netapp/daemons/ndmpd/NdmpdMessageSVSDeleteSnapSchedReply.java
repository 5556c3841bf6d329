/*
 * Handles one delete-snapshot-schedule request. readBody reads a path and a snapset name. execute
 * validates them and converts the path to a volume name. It then asks SVSManager.SVSdelsnapsched
 * for an SVReturnType whose error code, message and log type replace the local ones. A reply
 * record of error code and rseq is always written, and getLogString and getLogType give the
 * message that execute settled on.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_DELETE_SNAP_SCHED reply  
 */

class NdmpdMessageSVSDeleteSnapSchedReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String volname;
    private String snapsetname;
    private String path;
    private String logString = null;
    private int logtype = 0;

    /**
     * constructor
     */
    protected NdmpdMessageSVSDeleteSnapSchedReply(int rseq, 
						  SVSManager mgr,
						  NdmpdInput inp,
						  NdmpdOutput outp) {
        super(rseq);
        method = 542114568;
        name = "NDMP_SVS_DELETE_SNAP_SCHED";
        input = inp;
        output = outp;
        svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        path = input.getString();
        snapsetname = input.getString();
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

        // Empty path or snapset gives the "Both" message, and parsing is attempted only when both
        // are present.
        if (!path.equals("") &&
            !snapsetname.equals("")) {
            try {
                temppath = path;
                // When parsing fails, volname remains null and errcode is 9, which blocks the
                // manager call below.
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

        // Only reached with errcode 0, so the manager always gets a parsed volume name.
        if (0 == errcode) {
            SVReturnType ret =
                svsmanager.SVSdelsnapsched(volname, snapsetname);
            // A null result maps to 542114563 and leaves logString null. Unlike the
            // schedule-setting request, no fallback text is supplied.
            if (null == ret) {
                errcode = 542114563;
            } else {
                // The manager's message and type replace the local ones, even when they are empty.
                errcode = ret.errcode;
                logString = ret.logString;
                logtype = ret.logtype;
            }
        }

        // The locked block writes exactly the header, the error code and rseq as one record.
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
        // volname prints as null when validation failed before parsing or when parsing threw.
        dbg.println(30, "vol name: " + volname);
	dbg.println(30, "snap name: " + snapsetname);
	dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
