/*
 * Reads the destination path, source system, source path and throttle for a restart request. It
 * normalises each path by its type prefix, checks the values and calls the SMManager's
 * RestartRelationship. The reply holds the returned code and the sequence number. readBody must
 * run before execute. A nonzero errcode set while reading skips the manager call, and the reply
 * then carries that code, usually 9.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageSMRestartRelationshipReply extends NdmpdMessage {

    private int             errcode = 0;
    private SMManager       smmanager;

    private String          dstpath, srcsys, srcpath;
    private int             throttle, ip_addr, port;
    private String          symaddr;
    private Properties      sm_pval;
    private int             rseq ;
    /**
     * reltype is taken from the destination path's type and stays 0 if that parse fails.
     */
    private int             reltype = 0, sreltype = 0;
    private String          logString = null;
    private int             logtype = 0;
    protected NdmpdMessageSMRestartRelationshipReply(int rseq, SMManager
                                                     smmanager,
                                                     NdmpdInput in,
                                                     NdmpdOutput out)
    {
        super(rseq);
        method = 542114313;
        name = "NDMP_SM_RESTART_RELATIONSHIP";
        input = in;
        output = out;
        this.smmanager = smmanager;
        this.rseq = rseq;
    }

    protected void readBody() throws IOException {
        dstpath = input.getString();
        srcsys = input.getString();
        srcpath = input.getString();
        // The destination's type prefix gives reltype, and a qtree destination gets /vol/
        // prepended before its format is checked. A parse error sets errcode 9 with the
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
        // An empty source path is allowed and skips parsing, so the manager receives an empty
        // srcpath. A non-empty one is normalised like the destination, but its type does not
        // change reltype.
        if (!srcpath.equals("")) {
            try {
                String type = NdmpExtUtil.SMGetSeg2(srcpath, 0);
                srcpath = NdmpExtUtil.SMGetSeg2(srcpath, 1);
                NdmpExtUtil.SMGetDataType(type);
                if(type.equals("qtree")) {
                    srcpath = "/vol/" + srcpath;
                    NdmpExtUtil.checkQtreeFormat(srcpath);
                }
            }
            catch(NdmpInternalException ndmpie) {
                errcode = 9;
                logString= ndmpie.getMessage();
                logtype = 2;
            }
        }
        // Read only after both strings have been parsed, matching the order of fields on the wire.
        throttle = input.getLong();

        // Throttle values of -1 and above pass. For example, -2 fails, while -1 and 0 are
        // accepted. An empty destination fails the same check.
        if (dstpath.equals("") || throttle<-1) {
            errcode  = 9;
            logtype = 2;
            logString = "Dest path or throttle is invalid.\n";
        }
    }

    /* local log info */
    protected String getLogString() {
        return logString ;
    }

    protected int getLogType() {
        return logtype ;
    }

    protected void execute() throws IOException {
        if(errcode == 0) {
            try {
                errcode = smmanager.RestartRelationship(dstpath, srcsys,
                                                        srcpath, reltype,
                                                        throttle, rseq );
            }
            catch(NdmpInternalException ndmpie)
            {
                errcode = 542114307;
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

     protected void writeLog(NdmpDebug debugObject) {
        debugObject.println(30,
                            "Error code: " + errcode);
    }

}
