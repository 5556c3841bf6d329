package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message to the client with a release relationship notification
//
class NdmpdMessageSVPNotifyReleaseRelRequest extends NdmpdMessage {

    private int reasoncode;
    private int rseq;

    protected NdmpdMessageSVPNotifyReleaseRelRequest(NdmpdOutput out, int reasoncode, int rseq) {
        method = 542114947;
        name = "NDMP_SVP_NOTIFY_RELEASE_RELATIONSHIP";

        this.reasoncode = reasoncode;
        this.rseq = rseq;
	output = out;
    }

    // Read the body of this message
    protected void readBody() throws IOException {}
   
    // Execute this method
    protected void execute() throws IOException {
	
      // The body is the reason code then rseq, written under the output lock so it stays a single
      // record.
      synchronized(output) {
        output.markStartRec();
        writeHeader();
        output.putLong(reasoncode);
	output.putLong(rseq);
	output.markEndRec();
      }
    }

    // Write these messages to the log file
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(20, "Message " + name + " sent");
        printHeader(dbg);	
	dbg.println(30, "Reason: " + reasoncode);
    }
}
