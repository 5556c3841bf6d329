/*
 * Decodes a v4 data-halted notification: read takes the halt reason from the input stream, write
 * sends nothing, and writeLog prints the reason at log level 50.
 */
package netapp.cmds.ndmpc.messages.notify.v4;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.notify.NdmpMessageNotifyDataHaltedRequest;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * NDMP Notify Data Halted Request Message for v4.
 */
public class NdmpMessageNotifyDataHaltedRequestV4 extends NdmpMessageNotifyDataHaltedRequest {
	public void read( NdmpInput in ) throws IOException {
		// The reason goes into the inherited reasoncode field, which writeLog then prints.
		reasoncode = in.getLong();
	}
	public void write( NdmpOutput out ) throws IOException {
	}
	public void writeLog( NdmpDebugLog log ) {
		log.println( 50, "Data Halt reason: " + reasoncode );
	}
}
