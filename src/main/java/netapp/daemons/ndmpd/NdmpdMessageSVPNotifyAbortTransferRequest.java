/*
 * Sends an unsolicited notice of a transfer abort, carrying a reason code and the related request
 * sequence. execute writes these two values as one record under the output lock. readBody is empty
 * because nothing is read for this message.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message to the DMA to notify it of an abort transfer request.
//
class NdmpdMessageSVPNotifyAbortTransferRequest extends NdmpdMessage {

    private int reasoncode;
    private int rseq;

    protected NdmpdMessageSVPNotifyAbortTransferRequest(NdmpdOutput out, int reasoncode, int rseq) {
        method = 542114945;
        name = "NDMP_SVP_NOTIFY_ABORT_TRANSFER";

        this.reasoncode = reasoncode;
        this.rseq = rseq;
	output = out;
    }
 
    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
	
	synchronized(output) {
	  output.markStartRec();
	  writeHeader();
          output.putLong(reasoncode);
	  output.putLong(rseq);
	  output.markEndRec();
	}
    }

   
    /**
     * The header is logged through printHeader along with the reason, so the log shows the message
     * as sent.
     */
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(20, "Message " + name + " sent");
        printHeader(dbg);	
	dbg.println(30, "Reason: " + reasoncode);
    }
}
