package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * SnapVaultPIf abstracts access to a SnapVault primary system (file server
 * system at the source).  All the methods here for SnapVaultPIf are non-blocking.  Their
 * completion is determined by a completion routine (callback)
 *
 */
public class SnapVaultPIf extends NdmpdExtIf {

	/**
	 * Constructs a SnapVaultPIf
	 * @param db	an NdmpDebug instance for debugging purposes
	 * @param o		an NdmpdOutput instance
	 */
	public SnapVaultPIf(NdmpDebug db, NdmpdOutput o) {
		super(db, o);
	}

	/**
	 * SnapVault eqivalent of finished.  This function is called
	 * to indicate an asynchronous request has completed.
	 * @param	op	the type of operation completed
	 * @param	code0	error code
	 * @param	code1	error code
	 * @param	code2	error code
	 * @param	code3	error code
	 * @param	code4	error code
	 * @throws IOException
	 */
	public void finished(
			int op,
			int code0,
			int code1,
			int code2,
			int code3,
			int code4)
	throws IOException {
		NdmpdMessage m = null;
		// Only the four NDMP_SVP_OP_* values are accepted. Any other op throws before a message is
		// built or sent.
		switch (op) {
		case SnapVaultExtCons.NDMP_SVP_OP_CREATE_SNAP:
			// Create-snapshot is the only primary notification that carries all five codes. The
			// other cases send code0 and code1 and ignore the rest.
			m = new NdmpdMessageSVPNotifyCreateSnapRequest(
					output,
					code0,
					code1,
					code2,
					code3,
					code4);
			break;

		case SnapVaultExtCons.NDMP_SVP_OP_ABORT_TRANSFER:
			m = new NdmpdMessageSVPNotifyAbortTransferRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVP_OP_RECOVER_BACKUP:
			m = new NdmpdMessageSVPNotifyRecoverBackupRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVP_OP_RELEASE_REL:
			m = new NdmpdMessageSVPNotifyReleaseRelRequest(
					output,
					code0,
					code1);
			break;

		default:
			throw new IOException("Operation not supported");
		}
		// The message is logged only after execute returns. If execute throws, no log entry is
		// written.
		m.execute();
		m.writeLog(debugLog);
	}

	/**
	 * Implement log message.
	 * @param type	unused
	 * @param priority of log message
	 * @param msg	message text
	 * @throws IOException
	 */
	public void logMessage(
			int type,
			int priority,
			String msg)
	throws IOException {
		// type is not passed on; only priority and msg reach the posted message.
		NdmpdMessage m = new NdmpdMessageLogMessagePost(
				output,
				priority,
				0,
				msg,
				0,
				0);
		m.execute();
		m.writeLog(debugLog);
	}

	/**
	 * Implement writing to debug log
	 * @param level of debug message
	 * @param msg	message text
	 * @param t		thrown exception
	 */
	public void debugLog(
			int level,
			String msg,
			Throwable t) {
		debugLog.println(level, t, msg);
	}
}
