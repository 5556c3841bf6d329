/*
 * Builds a notification from a reason code and a sequence number and sends it without reading any
 * body. execute puts header, reason and sequence in one record, written under the output's lock.
 * writeLog reports the send at level 20 and then prints the header and the reason at level 30.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMNotifyTransferUpdateRequest extends NdmpdMessage {

    private int reasoncode;
    private int rseq;
    protected NdmpdMessageSMNotifyTransferUpdateRequest(NdmpdOutput out, int rc, int seq)
    {
        method = 542114433;
        name = "NDMP_SM_NOTIFY_TRANSFER_UPDATE";
        reasoncode = rc;
        rseq = seq;
        output = out;
    }

    protected void readBody() throws IOException { }

    protected void execute() throws IOException {
        synchronized(output)  {
            output.markStartRec();
            writeHeader();
            output.putLong(reasoncode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debugObject) {
        debugObject.println(20,
                            "Message " + name + " sent");
        printHeader(debugObject);
        debugObject.println(30,
                            "Reason: " + reasoncode);
    }

}
