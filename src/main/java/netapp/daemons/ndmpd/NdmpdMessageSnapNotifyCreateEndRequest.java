package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This protocol command is issued by the NDMP server to the host to specify
 * whether the requested create snapshot function succeeded or failed,
 * together with the snapshot ID.
 *
 */

class NdmpdMessageSnapNotifyCreateEndRequest extends NdmpdMessage {
    private int reasoncode;
    private int error;
    private byte[] snapid = null;

    /**
     * This message is only sent, never read, so readBody consumes nothing. snapIdentifier must be
     * non-null because execute writes its full length.
     */
    protected NdmpdMessageSnapNotifyCreateEndRequest(NdmpdOutput o, int reason_code,
	                       int exception_code,byte[] snapIdentifier) {
        this.method = 542114176;
        this.name = "NDMP_SNAP_NOTIFY_CREATE_END";
        this.reasoncode = reason_code;
	this.error = exception_code;
        this.output = o;
        this.snapid = snapIdentifier;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            // The record layout is reason code, then error code, then the raw snapshot id bytes.
            // Reordering these writes changes the layout.
            output.putLong(reasoncode);
	    output.putLong(error);
            output.putFixedLenBytes(snapid, snapid.length);

	    output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug d) {
        d.println(20, "Message " + this.name + " sent");
	printHeader(d);
        d.println(30, "Reason: " + reasoncode);
        d.println(30, "Error: " + error);
    }
}
