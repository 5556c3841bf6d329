package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * SnapVaultSIf abstracts access to a SnapVault secondary system (backup
 * system).  All the methods here for SnapVaultSIf are non-blocking.  Their
 * completion is determined by a completion routine (callback)
 *
 */
public class SnapVaultSIf extends NdmpdExtIf {

	/**
	 * Constructs a SnapVaultSIf
	 * @param db	an NdmpDebug instance for debugging purposes
	 * @param o		an NdmpdOutput instance
	 */
	public SnapVaultSIf(NdmpDebug db, NdmpdOutput o) {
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
	 * @param	code5	error code
	 * @param	code6	error code
	 * @throws IOException
	 */
	public void finished(
			int op,
			int code0,
			int code1,
			int code2,
			int code3,
			int code4,
			int code5,
			int code6)
	throws IOException {
		NdmpdMessage m = null;
		// All nine NDMP_SVS_OP_* values, 0x68 through 0x70, are handled. Any other op throws
		// IOException before a message is built or sent.
		switch (op) {
		case SnapVaultExtCons.NDMP_SVS_OP_CREATE_REL:
			m = new NdmpdMessageSVSNotifyCreateRelationshipRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_RESTART_REL:
			m = new NdmpdMessageSVSNotifyRestartRelationshipRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_ABORT_SNAP:
			m = new NdmpdMessageSVSNotifyAbortSnapRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_DELETE_REL:
			m = new NdmpdMessageSVSNotifyDeleteRelationshipRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_INITIATE_BACKUP:
			// Initiate-backup is the only notification that forwards all seven codes.
			m = new NdmpdMessageSVSNotifyInitiateBackupRequest(
					output,
					code0,
					code1,
					code2,
					code3,
					code4,
					code5,
					code6);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_RELEASE_REL:
			m = new NdmpdMessageSVSNotifyReleaseRelationshipRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_CREATE_SNAP:
			// Create-snapshot forwards code0 through code4. Every other case forwards only code0
			// and code1.
			m = new NdmpdMessageSVSNotifyCreateSnapRequest(
					output,
					code0,
					code1,
					code2,
					code3,
					code4);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_TRANSFER_BACKUP:
			m = new NdmpdMessageSVSNotifyTransferBackupRequest(
					output,
					code0,
					code1);
			break;

		case SnapVaultExtCons.NDMP_SVS_OP_ABORT_TRANSFER:
			m = new NdmpdMessageSVSNotifyAbortTransferRequest(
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
		// type is dropped here; only priority and msg reach the posted message.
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
