/*
 * Reports whether snapshot-taken notification is enabled on the shared NdmpdData. No request body
 * is read and no state is checked. The reply carries the header and a single boolean, with no
 * error code on the wire, while writeLog prints the errcode that execute sets to 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSnapTakenEnabledStatusReply extends SnapTakenExtMsg {
    private int errcode;
    private NdmpdData ndmpdData;

    protected NdmpdMessageSnapTakenEnabledStatusReply(int sequence,
                NdmpdInput input, NdmpdOutput output,
                NdmpdData ndmpdData) {
        super(sequence);
    this.input = input;
    this.output = output;
        method = 0x20500602;
        name = "NDMP_BACKUP_SNAP_TAKEN_ENABLED_STATUS";
    this.ndmpdData = ndmpdData;
    }

    protected void readBody() throws IOException {}

    protected void execute() throws IOException {
        errcode = 0;
    synchronized(output) {
        output.markStartRec();
        writeHeader();
            output.putBool(ndmpdData.getSnapshotNotificationEnabledStatus());
        output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug logger) {
        logger.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
    }

}
