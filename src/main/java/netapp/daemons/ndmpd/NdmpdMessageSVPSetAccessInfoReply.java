/*
 * Sets which source systems have snapvault access. It writes the received string to the registry
 * option "options.snapvault.access" and replies with an error code and the sequence. execute first
 * needs SVPManager.SVPcheckPerm to return 0; any nonzero value is sent back as is and the registry
 * is not touched.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;
import netapp.util.RootCredentials;

//
// NDMP message to set source systems with access.
//
class NdmpdMessageSVPSetAccessInfoReply extends NdmpdMessage {

    private int errcode = 0;
    private int rseq;
    private SVPManager svpmanager;
    private String access;
    private String logString = null;
    private int logtype = 0;

    protected NdmpdMessageSVPSetAccessInfoReply(int rseq, SVPManager svpManager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542114826;
        name = "NDMP_SVP_SET_ACCESS_INFO";

        this.input = in;
        this.output = out;
        this.svpmanager = svpManager;
        this.rseq = rseq;
    }

    protected String getLogString() {
      return logString;
    }

    protected int getLogType() {
      return logtype;
    }

    protected void readBody() throws IOException {
        access = input.getString();		
    }

    protected void execute() throws IOException {
		
       //Verify the client SnapVault status
        if(0 == (errcode = svpmanager.SVPcheckPerm(true, true))) {
        
          // setAndGetWarning's return becomes logString, and that return value also decides
          // whether the read-back check below runs.
          try {
            //Set systems with access
            logString = Registry.setAndGetWarning("options.snapvault.access", access, new RootCredentials());
          } catch (IOException ie) {
             // An IOException leaves logString null, so the read-back check is skipped and this
             // code is what gets sent.
             errcode = 542114563;
             logtype = 2;
          }

          if(null != logString) {
             try {
	       // Verify if the systems were set properly in the registry	 
               String val = Registry.get("options.snapvault.access", "");

               // The stored value is compared without regard to case. For example, stored "HostA"
               // matches access "hosta", while any other value gives code 9.
               if(null == val || !val.equalsIgnoreCase(access)) {
	         errcode = 9;
                 logtype = 2; 
               }

             }  catch (IOException ie) {
                errcode = 542114563;
                logtype = 2;
             }

          }
       }

      // The reply is written even when the permission check or the registry steps failed, so the
      // requester always receives a code.
      synchronized(output) {
         output.markStartRec();
         writeHeader();
         output.putLong(errcode);
         output.putLong(rseq);
         output.markEndRec();
      }

   }

    // Write log file data
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
   }
}
