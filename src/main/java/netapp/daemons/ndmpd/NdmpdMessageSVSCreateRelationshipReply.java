/*
 * Handles one create-relationship request. readBody reads the destination path, source system,
 * source path, throttle, try count and address count, and records validation errors in errcode,
 * logString and logtype. If no error was found, execute calls SVSManager.SVScreaterelationship. It
 * always writes a reply record of error code and rseq. getLogString and getLogType expose the
 * message, which is set by validation.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_CREATE_RELATIONSHIP reply  
 */

class NdmpdMessageSVSCreateRelationshipReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String srcsys;
    private String srcpath;
    private String dstpath;
    /**
     * Must be zero or more. A negative value fails in readBody.
     */
    private int throttle;
    private int trycnt;
    /**
     * Read so the body is fully consumed, and shown only in the debug log.
     */
    private int addrcnt;
    private String logString = null;
    private int logtype = 0;

    /**
     * constructor
     */
    protected NdmpdMessageSVSCreateRelationshipReply(int rseq, 
						     SVSManager mgr,
						     NdmpdInput inp,
						     NdmpdOutput outp) {
        super(rseq);
        method = 542114560;
        name = "NDMP_SVS_CREATE_RELATIONSHIP";
        input = inp;
        output = outp;
        svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        // The parse result is discarded; the call only checks that dstpath has an accepted volume
        // or qtree form.
        try {
            dstpath = input.getString();
            NdmpExtUtil.parseVolPath(dstpath, false);
        } catch (NdmpInternalException ex) {
            errcode = 9;
            logString = "Path must be specifed as /vol/<volname>[/<qtreename>].\n";
            logtype = 2;
        }
      
        // These reads happen even after a path error, so input stays positioned past the whole
        // body.
        srcsys	= input.getString();
        srcpath 	= input.getString();
        throttle 	= input.getLong();
        trycnt 	= input.getLong();
        addrcnt 	= input.getLong();

        // Checks run in order, and each failure overwrites the message. For example, a bad path
        // with throttle -1 ends with the throttle message, while errcode stays 9.
        if (dstpath.equals("") || 
            srcsys.equals("")  || 
            srcpath.equals("")) {
            errcode = 9;
            logString = "Source system, path, and destination path must be specifed.\n";
            logtype = 2;
        } 
      
        // Zero passes for both values; only negatives are rejected.
        if (throttle < 0 ||
            trycnt < 0) {
            errcode = 9;
            logString = "Throttle or try count has an illegal value.\n";
            logtype = 2;
        }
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
        // A nonzero errcode from readBody skips the manager, and that code is sent back.
        if (errcode == 0) {
            try {
                // Address count is not passed to the manager.
                errcode = svsmanager.SVScreaterelationship(dstpath,
                                                           srcsys, 
                                                           srcpath, 
                                                           throttle, 
                                                           trycnt,
                                                           rseq);
            } catch (NdmpInternalException ex) {
                errcode = 542114563;
            }
        }
        // The reply is one locked record: header, error code, then rseq.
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
        dbg.println(30, 
                    "Source sys: " + srcsys);
        dbg.println(30, 
                    "Source path: " + srcpath);
        dbg.println(30, 
                    "Dest path: " + dstpath);
      	dbg.println(30, 
                    "Throttle (kbs): " + throttle);
        dbg.println(30, 
                    "Try count: " + trycnt);
	    dbg.println(30, 
                    "Address count: " + addrcnt);
	    dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
