/*
 * Handles a request to release a relationship. readBody reads the primary path, the secondary
 * system and the secondary path, and execute calls SVPManager.SVPreleaserel only when all three
 * are non-empty. Either way it replies with the error code and the sequence in one locked record.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

//
// NDMP message to release a relationship.
//
class NdmpdMessageSVPReleaseRelReply extends NdmpdMessage {

    private int errcode;
    private int rseq;
    private String primpath, secsys, secpath;
    private Properties pval;
    private SVPManager svpmanager;
    private int len;

    protected NdmpdMessageSVPReleaseRelReply(int rseq, SVPManager svpmanager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542114824;
        name = "NDMP_SVP_RELEASE_RELATIONSHIP";

        this.input = in;
        this.output = out;
        this.svpmanager = svpmanager;
        this.rseq = rseq;
    }

    // Read the body of this message
    protected void readBody() throws IOException {
        primpath = input.getString();
        secsys = input.getString();
        secpath = input.getString();	
    }

    // Execute this message
    protected void execute() throws IOException {
	
	// verify the arguments 
        if((!secsys.equals("")) && (!secpath.equals("")) && (!primpath.equals("")))  {
           try {
              // The manager's return becomes the reply code, and an exception maps to 542114563.
              errcode = svpmanager.SVPreleaserel(primpath, secsys, secpath, rseq);
            } catch (NdmpInternalException e) {
	      errcode = 542114563;
            }
         } else {
             // Any empty string gives code 9, and the manager is not called.
             errcode = 9;
         }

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

        dbg.println(30, "primpath: " + primpath);
        dbg.println(30, "secsys: " + secsys);
        dbg.println(30, "secpath: " + secpath);
        // The raw numeric code is logged, not its text form.
        dbg.println(30, "Error code: " + errcode);
   }
}
