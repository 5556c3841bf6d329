package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message to the DMA to notify it about recovering the backup.
//
class NdmpdMessageSVPNotifyRecoverBackupRequest extends NdmpdMessage {

    private int reasoncode;
    private int rseq;

    protected NdmpdMessageSVPNotifyRecoverBackupRequest(NdmpdOutput out, int reasoncode, int rseq){
        method = 542114946;
        name = "NDMP_SVP_NOTIFY_RECOVER_BACKUP";

        this.reasoncode = reasoncode;
        this.rseq = rseq;
	output = out;
    }

    // Read the body of this message
    protected void readBody() throws IOException {}
  
    // Execute this message
    protected void execute() throws IOException {
	
	// The body is the reason code then rseq, written under the output lock as one record.
	synchronized(output) {
	  output.markStartRec();
	  writeHeader();
          output.putLong(reasoncode);
	  output.putLong(rseq);
	  output.markEndRec();
	}
    }

   // Write log file data
   protected void writeLog(NdmpDebug dbg) {

        dbg.println(20, "Message " + name + " sent");
        printHeader(dbg);	
	dbg.println(30, "Reason: " + reasoncode);
   }
}
