/*
 * Answers a get-access-info request, which carries no body. After SMManager.SMcheckPerm returns 0,
 * execute reads the options.snapmirror.access registry value. It replies with the error code, the
 * request sequence number and that string.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;

class NdmpdMessageSMGetAccessInfoReply extends NdmpdMessage {
    private int errcode = 0;
    private SMManager smmanager;
    private String  sm_access;    
    private int rseq;
    
    protected NdmpdMessageSMGetAccessInfoReply(int rseq, SMManager sm,
            NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        
        method = 542114325;
        name = "NDMP_SM_GET_ACCESS_INFO";
        input=in;
        output=out;
        smmanager=sm;
        this.rseq = rseq;
    }

    /**
     * The request has nothing after its header, so nothing is read.
     */
    protected void readBody() throws IOException {	
    }
    
    protected void execute() throws IOException {
        
        errcode = smmanager.SMcheckPerm();
        // A nonzero permission result is sent as the error code with an empty access string, and
        // the registry is not read.
        if (errcode == 0) {
            try {
                sm_access = Registry.get("options.snapmirror.access", "");                
                if (sm_access == null) sm_access = "";
            }
            catch(IOException e) {
                // A registry read failure replaces the error code with 542114307.
                errcode = 542114307;                    
            }           
        }
        else {
            sm_access = "";            
        }

        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.putString(sm_access);
            output.markEndRec();
        }
    }
    
    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "Error code: " + errcode);
    }
}
