/*
 * Turns off snapshot-taken notification on the shared NdmpdData, but only while its state is 0. In
 * any other state it leaves the setting unchanged and replies with error code 19. No request body
 * is read, and the reply holds the header and the error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSnapTakenDisableReply extends SnapTakenExtMsg {
    private int errcode;
    private NdmpdData ndmpdData;

    protected NdmpdMessageSnapTakenDisableReply(int sequence,
	NdmpdInput input, NdmpdOutput output,
	NdmpdData ndmpdData) {
	super(sequence);
	this.input = input;
	this.output = output;
	this.method = 0x20500601;
        this.name = "NDMP_BACKUP_SNAP_TAKEN_DISABLE";
	this.ndmpdData = ndmpdData;
        }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
            errcode = 0;
            // The state check runs before any change, so a refused request has no side effect.
            if (ndmpdData.getState() != 0)
                errcode = 19;
            else
                ndmpdData.setSnapshotNotificationEnabled(false);

        synchronized(output) {
	    output.markStartRec();
	    writeHeader();
            output.putLong(errcode);
	    output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    }

}
