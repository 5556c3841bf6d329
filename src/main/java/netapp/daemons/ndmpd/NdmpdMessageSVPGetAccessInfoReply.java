/*
 * Replies with the current snapvault access option. The request has no body. execute checks
 * permission through the SVPManager and, if allowed, reads the option from the registry. The reply
 * carries the error code, the sequence and the access string, which is "" when permission is
 * denied.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;

class NdmpdMessageSVPGetAccessInfoReply extends NdmpdMessage{
    private int errcode = 0;
    private int rseq;
    private SVPManager svpmanager;
    private String access;

    protected NdmpdMessageSVPGetAccessInfoReply(int seq, SVPManager svpm,
            NdmpdInput in,
            NdmpdOutput out){    
        super(seq);

        method = 542114825;
        name = "NDMP_SVP_GET_ACCESS_INFO";
        input = in;
        output = out;
        svpmanager = svpm;
        rseq = seq;
    }

    protected void readBody()
        throws IOException{
    }
   
    protected void execute()
        throws IOException{

        // Both flags are passed as true to the permission check; a nonzero result is sent back as
        // the reply's error code.
        if (0 == (errcode = svpmanager.SVPcheckPerm(true, true))) {
            try {
                // Protect against the option having no value.
                access = Registry.get("options.snapvault.access",
                                      "");
                if (null == access) access = "";           
            } catch (IOException ie) {
                // A registry read failure maps to a fixed error code.
                errcode = 542114563;
            }
        } else {
            // Denied requests still send an access field, set to "", so the reply layout is the
            // same as for success.
            access = "";
        }
    
        synchronized(output){
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            // The access string follows the two longs, so clients read it third.
            output.putString(access);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug dbg){
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }

}
