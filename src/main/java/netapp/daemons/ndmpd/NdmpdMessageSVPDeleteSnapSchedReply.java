/*
 * Handles a request to delete a snapshot schedule. readBody takes a volume path and a snapset
 * name. execute validates them, derives the volume name and calls the SVPManager. The manager's
 * returned code and log details then replace this message's own. The reply always carries the
 * final error code and the request sequence.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVPDeleteSnapSchedReply extends NdmpdMessage{
    private int errcode = 0;
    private int rseq;
    private String volname, snapsetname, path;
    private SVPManager svpmanager;

    private String logString = null;
    private int logtype = 0;

    protected NdmpdMessageSVPDeleteSnapSchedReply(int seq, SVPManager svpm,
            NdmpdInput in,
            NdmpdOutput out){
        super(seq);
        method = 542114819;
        name = "NDMP_SVP_DELETE_SNAP_SCHED";
        input = in;
        output = out;
        svpmanager = svpm;
        rseq = seq;
    }

    protected void readBody()
        throws IOException{
        path = input.getString();
        snapsetname = input.getString();
    }

    protected String getLogString(){
        return logString;
    }
  
    protected int getLogType(){
        return logtype;
    }

    protected void execute()
        throws IOException{

        // Empty input is rejected before parsing; both checks leave volname null and errcode 9.
        if (path.equals("") || snapsetname.equals("")) {
            errcode = 9;
            logString = "Both Volume and snapset name must be specifed.\n";
            logtype = 2;
        } else {        
            try {
                // The true argument is passed through to parseVolPath unchanged from the
                // create-snapshot handler.
                volname = NdmpExtUtil.parseVolPath(path, true);
            } catch (NdmpInternalException se) {
                errcode = 9;
                logString = "Volume must be specifed as /vol/<volname>\n";
                logtype = 2;
            }
        }
        
        if (0 == errcode){
            // This call returns a result object instead of throwing, so failure handling depends
            // on its contents.
            SVReturnType retval = svpmanager.SVPdelsnapsched(volname, snapsetname);
            // A null result maps to a fixed error code and leaves logString and logtype unset.
            if (retval == null) errcode = 542114563;
            else{
                // All three values are copied from the result, so the manager's log message and
                // type become what getLogString and getLogType report.
                errcode = retval.errcode;
                logString = retval.logString;
                logtype = retval.logtype;
            }
        }

        // The reply record is written whether or not validation passed.
        synchronized(output){
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug dbg){
        // volname can print as null here when validation failed before it was set.
        dbg.println(30, "vol name: " + volname);
        dbg.println(30, "snapsetname: " + snapsetname);
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }

}
