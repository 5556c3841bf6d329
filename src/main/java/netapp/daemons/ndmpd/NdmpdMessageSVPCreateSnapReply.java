/*
 * Handles a create-snapshot request. readBody reads a volume path and a snapshot name. execute
 * first requires both to be non-empty, then turns the path into a volume name, then asks the
 * SVPManager to create the snapshot. Each validation failure sets errcode 9 with a log message
 * available via getLogString. The reply carries the error code and the sequence.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVPCreateSnapReply extends NdmpdMessage{
    private int errcode = 0;
    private int rseq;
    private String volname, path, snapname;

    private String logString = null;
    private int logtype = 0;
    private SVPManager svpmanager;
    
    protected NdmpdMessageSVPCreateSnapReply(int seq, SVPManager svpm,
            NdmpdInput in, 
            NdmpdOutput out){
        super(seq);
        method = 542114820;
        name = "NDMP_SVP_CREATE_SNAP";
        input = in;
        output = out;
        svpmanager = svpm;
        rseq = seq;
    }
    
    protected void readBody()
        throws IOException{
        path = input.getString();
        snapname = input.getString();
    }

    protected String getLogString(){
        return logString;
    }
  
    protected int getLogType(){
        return logtype;
    }

    protected void execute()
        throws IOException{

        // Both strings are checked for emptiness before parsing, so parseVolPath never receives an
        // empty path.
        if (path.equals("") || snapname.equals("")) {
            errcode = 9;
            logString = "Both Volume and snapset name must be specifed.\n";
            logtype = 2;
        } else {
            try {
                // If parsing throws, volname stays null, but the errcode check below then skips
                // the manager call.
                volname = NdmpExtUtil.parseVolPath(path, true);
            } catch (NdmpInternalException se) {
                errcode = 9;
                // The message states the expected form as /vol/<volname>.
                logString = "Volume must be specifed as /vol/<volname>\n";
                logtype = 2;
            }
        }
              
        // Reaching the manager requires both checks to have passed, which guarantees volname was
        // set.
        if (0 == errcode){
            try{
                // extversion comes from the base message and lets the manager act on the
                // negotiated extension version.
                errcode = svpmanager.SVPcreatesnap(volname, snapname, 
                                                   rseq, extversion);
            }catch(NdmpInternalException se){
                // A thrown internal exception is reported with one fixed code rather than
                // propagated.
                errcode = 542114563;
            }
        }

        synchronized(output){
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug dbg){
        dbg.println(30, "volume: " + path);
        dbg.println(30, "snapname: " + snapname);
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }

}
