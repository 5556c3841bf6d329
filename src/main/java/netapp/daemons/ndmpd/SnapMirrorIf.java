/*
 * Turns SnapMirror results into outgoing NDMP messages built on the output inherited from
 * NdmpdExtIf. finished picks the notify-request message type that matches a completed operation
 * code, and logMessage wraps text in a log-post message. Both run the message with execute and
 * only then write it to the shared debug log, while debugLog passes text and a throwable straight
 * to that log.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

public class SnapMirrorIf extends NdmpdExtIf {

  public SnapMirrorIf(NdmpDebug debuglog, NdmpdOutput sleepQueue) {
    super(debuglog, sleepQueue);
  }

  public void finished(int operation, int errcode, int roun)
    throws IOException {
    NdmpdMessage msg;

    // Several op codes are aliases with the same value, so for example NDMP_SM_OP_RESYNC (0x32)
    // selects the restart-relationship notify, since it equals NDMP_SM_OP_RESTARTREL.
    switch (operation) {
    case SnapMirrorExtCons.NDMP_SM_OP_INIT:
      msg = new NdmpdMessageSMNotifyStartRelationshipRequest(output, errcode,
                                                             roun);
      break;
    case SnapMirrorExtCons.NDMP_SM_OP_TRANSFERUPDATE:
      msg = new NdmpdMessageSMNotifyTransferUpdateRequest(output, errcode,
                                                          roun);
      break;
    case SnapMirrorExtCons.NDMP_SM_OP_RESTARTREL:
      msg = new NdmpdMessageSMNotifyRestartRelationshipRequest(output, errcode,
          roun);
      break;
    case SnapMirrorExtCons.NDMP_SM_OP_QUIESCE:
      msg = new NdmpdMessageSMNotifyQuiesceRelationshipRequest(output, errcode,
          roun);
      break;
    case SnapMirrorExtCons.NDMP_SM_OP_ABORTTRANSFER:
      msg = new NdmpdMessageSMNotifyAbortTransferRequest(output, errcode, roun);
      break;
    case SnapMirrorExtCons.NDMP_SM_OP_MIGRATE:
      msg = new NdmpdMessageSMNotifyMigrateRequest(output, errcode, roun);
      break;
    // Codes with no case, such as store or retrieve, end here, so no message is executed or
    // logged.
    default:
      throw new IOException("Operation not supported");
    }

    msg.execute();
    msg.writeLog(debugLog);
  }

  public void logMessage(int level, int errcode, String logmessage) throws
      IOException {
    NdmpdMessage msg = new NdmpdMessageLogMessagePost(output, errcode, 0,
        logmessage, 0, 0);

    msg.execute();
    msg.writeLog(debugLog);
  }

  public void debugLog(int level, String message, Throwable throwable) {
    debugLog.println(level, throwable, message);
  }

}
