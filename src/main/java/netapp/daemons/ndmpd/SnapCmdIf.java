/*
 * Sends NDMP notifications from the daemon: finished turns the end of a create, recover or delete
 * into the matching notify-end request, and logMessage turns text into a log post. Each message is
 * executed on the shared output and then written to the debug log.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This is where the internal calls to the daemon let the NDMP server know
 * what is happening.
 */
public class SnapCmdIf extends NdmpdExtIf {

	public SnapCmdIf(NdmpDebug debug, NdmpdOutput noutput) {
		super(debug, noutput);
	}

	public void finished(int op, int flags, int errorCode, byte[] snapshot) throws IOException {
		NdmpdMessage msg	= null;
		switch (op) {
			case SnapCmdExtCons.NDMP_SNAP_OP_CREATE:
					msg = new NdmpdMessageSnapNotifyCreateEndRequest(output, flags, errorCode,
						snapshot);
				break;
			case SnapCmdExtCons.NDMP_SNAP_OP_RECOVER:
				msg = new NdmpdMessageSnapNotifyRecoverEndRequest(output, flags, errorCode);
				break;
			case SnapCmdExtCons.NDMP_SNAP_OP_DELETE:
				msg = new NdmpdMessageSnapNotifyDeleteEndRequest(output, flags, errorCode);
				break;
			// Backup (NDMP_SNAP_OP_BACKUP) and any unknown op have no notify-end message, so they
			// fail before anything is sent.
			default:
				throw new IOException("Operation not supported");
		}
  	msg.execute();
  	msg.writeLog(debugLog);
	}

	public void logMessage(String msg) throws IOException {
  	NdmpdMessage message = null;
  	message = new NdmpdMessageLogMessagePost(output, 0, 0, msg, 0, 0);
  	message.execute();
  	message.writeLog(debugLog);
	}
	
	public void debugLog(int level, String msg, Throwable th) {
		debugLog.println(level, th, msg);
	}

}
