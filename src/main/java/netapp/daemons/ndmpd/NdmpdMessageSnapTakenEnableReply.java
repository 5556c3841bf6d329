/*
 * Sets snapshot-taken notification to enabled on the shared NdmpdData when its state is 0.
 * Otherwise it changes nothing and replies with error code 19. No request body is read, and the
 * reply is the header followed by the error code, written while holding the output lock.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSnapTakenEnableReply extends SnapTakenExtMsg {
    private int errcode;
    private NdmpdData ndmpdData;

    protected NdmpdMessageSnapTakenEnableReply(int sequence,
                NdmpdInput input, NdmpdOutput output,
                NdmpdData ndmpdData) {
        super(sequence);
	this.input = input;
	this.output = output;
        method = 0x20500600;
        name = "NDMP_BACKUP_SNAP_TAKEN_ENABLE";
	this.ndmpdData = ndmpdData;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
            errcode = 0;
            if (ndmpdData.getState() != 0)
                errcode = 19;
            else
                ndmpdData.setSnapshotNotificationEnabled(true);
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
