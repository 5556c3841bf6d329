package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This protocol command is issued by the NDMP server to the host to specify 
 * whether the requested snap recover function succeeded or failed. 
 *
 */

class NdmpdMessageSnapNotifyRecoverEndRequest extends NdmpdMessage {
    private int reasoncode;
    private int error;

    /**
     * This message is only sent, never read, so readBody consumes nothing. Unlike the create
     * notification, it carries no snapshot id.
     */
    protected NdmpdMessageSnapNotifyRecoverEndRequest(NdmpdOutput o, int reason_code, 
	                                      int exception_code)
    {
        this.method = 542114178;
        this.name = "NDMP_SNAP_NOTIFY_RECOVER_END";
        this.reasoncode = reason_code;
	this.error = exception_code;
        this.output = o;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            // The record layout is reason code, then error code. Nothing else follows before the
            // end mark.
            output.putLong(reasoncode);
	    output.putLong(error);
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
