/*
 * Aborts the current data operation. execute asks ndmpdData to change state. If that is accepted,
 * it stops the dumplet, drops the acceptor and socket, records halt reason 2, notifies the client
 * and closes the mover streams. A refused change sets error code 19 and skips all teardown. The
 * reply carries only the error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/** Implements DATA_ABORT request
 */
class NdmpdMessageDataAbortReply extends NdmpdMessage
{
  private NdmpdData ndmpdData;
  private NdmpdMover ndmpdMover;
  private int errcode;

  protected NdmpdMessageDataAbortReply(int seq, NdmpdData ndmpdData, NdmpdMover ndmpdMover
				       , NdmpdInput input, NdmpdOutput output)
  {
    super(seq);
    this.method = 1027;
    this.name = "NDMP_DATA_ABORT";
    this.ndmpdData = ndmpdData;
    this.ndmpdMover = ndmpdMover;
    this.input = input;
    this.output = output;
  }

  protected void readBody()
      throws IOException
  {
  }

  protected void execute()
      throws IOException
  {
    int state;
    // The target state value depends on the protocol version: 3 for version 1 and 2 for every
    // later version.
    if (version == 1) {
      state = 3;
    } else {
      state = 2;
    }
    if (ndmpdData.setState(state)) {
      // Teardown runs in this order: the dumplet stops first, then the connection references are
      // dropped, then the halt reason is recorded before the notification is sent.
      ndmpdData.abortDumplet();
      ndmpdData.setSocketAcceptor(null);
      ndmpdData.setSocket(null);
      ndmpdData.setHaltReason(2);
      ndmpdData.sendNotifyMsg(2, "Aborted by client");
      ndmpdMover.closeMoveletStreams();
    } else {
      // Code 19 is returned when setState refuses the transition; on success errcode keeps its
      // default 0.
      errcode = 19;
    }
    
    synchronized (output) {
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.markEndRec();
    }
  }

  protected void writeLog(NdmpDebug ndmpDebug)
  {
    ndmpDebug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }
}
