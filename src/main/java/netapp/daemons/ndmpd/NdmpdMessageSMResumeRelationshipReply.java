/*
 * Reads a destination path for a resume request and splits it into a type prefix and a path,
 * prefixing /vol/ for qtrees. It asks the SMManager to resume that relationship and replies with
 * the result code and the sequence number. readBody must run before execute. Any error found while
 * reading skips the manager call and is returned as code 9. getLogString and getLogType reflect
 * the last step that set them.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMResumeRelationshipReply extends NdmpdMessage {

    private int             errcode = 0;
    private SMManager       smmanager;
    /**
     * After readBody, dstpath holds the bare path, with /vol/ added for qtrees.
     */
    private String          dstpath,vol;
    private String          logString = null;
    private int             rseq;
    private int             reltype;
    private int             logtype = 0;
    protected NdmpdMessageSMResumeRelationshipReply(int rseq, SMManager
                                                    smmanager,
                                                    NdmpdInput in,
                                                    NdmpdOutput out)
    {
        super(rseq);
        method = 542114310;
        name = "NDMP_SM_RESUME_RELATIONSHIP";
        input = in;
        output = out;
        this.smmanager = smmanager;
        this.rseq = rseq;
    }

    protected void readBody() throws IOException {
        dstpath = input.getString();
        // A parse failure leaves dstpath as the raw input string and sets error 9 with the
        // exception's message.
        try {
            String type = NdmpExtUtil.SMGetSeg2(dstpath, 0);
            dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);
            reltype = NdmpExtUtil.SMGetDataType(type);
            if(type.equals("qtree")) {
                dstpath = "/vol/" + dstpath;
                NdmpExtUtil.checkQtreeFormat(dstpath);
            }
        }
        catch(NdmpInternalException ndmpie) {
            errcode = 9;
            logString= ndmpie.getMessage();
            logtype = 2;
        }
        // Runs regardless of earlier failures, so its message replaces a parse error's message
        // when both apply.
        if (dstpath.equals("")) {
            errcode  = 9;
            logtype = 2;
            logString = "Dest path is required.\n";
        }
    }

    protected String getLogString() {
        return logString ;
    }

    protected int getLogType() {
        return logtype ;
    }

    protected void execute() throws IOException {
        SMReturnType rt = null;

        /* If there is an error, skip the processing phase */
        if(0 == errcode) {
            rt = smmanager.SMresume(dstpath, reltype);

            // A null result is mapped to a fixed error code at level 2; otherwise code, message
            // and level are all copied from the manager's result.
            if(null == rt) {
                errcode = 542114307;
                logtype = 2;
            }
            else {
                errcode = rt.errcode;
                logString = rt.logString;
                logtype = rt.logtype;
            }
        }
        /* The whole reply must be written atomically */
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    /**
     * dstpath is logged in its parsed form when parsing succeeded.
     */
    protected void writeLog(NdmpDebug debugObject) {
        debugObject.println(30,
                            "Error code: " + errcode);
        debugObject.println(30,
                            "dstpath: " + dstpath);
    }

}
