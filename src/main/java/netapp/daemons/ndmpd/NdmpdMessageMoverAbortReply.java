/*
 * Handles a mover-abort request. execute looks at the mover state: with version above 3 and state
 * 0 it answers 19. In states 1 to 3 it drops the mover's acceptor and socket, aborts its streams
 * and halts the data side. In every other case it answers 0. The reply carries only the error
 * code, and writeLog prints its text.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverAbortReply extends NdmpdMessage {

  private int errcode;
  private NdmpdMover ndmpdMover;
  private NdmpdData ndmpdData;

  //
  // Constructor
  //

  protected NdmpdMessageMoverAbortReply(int seq,NdmpdMover ndmpdMover,
                                        NdmpdData ndmpdData,
                                        NdmpdInput input, NdmpdOutput output) {
    super(seq);
    method = 2563;
    name = "NDMP_MOVER_ABORT";
    this.ndmpdMover = ndmpdMover;
    this.ndmpdData = ndmpdData;
    this.input = input;
    this.output = output;
  }

  private void haltData() {

    // The halt state depends on the inherited version: 3 for version 1, 2 for any other.
    int haltState;

    // version 1 uses a different halt state
    if (version == 1){
      haltState = 3;
    } else {
      haltState = 2;
    }

        // The cleanup and notification run only if setState returns true.
        if (ndmpdData.setState(haltState)) {
                ndmpdData.abortDumplet();
                ndmpdData.setSocketAcceptor(null);
                ndmpdData.setSocket(null);
                ndmpdData.sendNotifyMsg(2,
                                                       "Connection closed.");

        }
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {
    // With version 3 or below, state 0 does not match here and falls through to the last branch,
    // answering 0.
    if( (version > 3) &&
        (ndmpdMover.getState() == 0)) {
        errcode = 19;

    }
    else if ( (ndmpdMover.getState() == 1) ||
         (ndmpdMover.getState() == 2) ||
         (ndmpdMover.getState() == 3)) {
        // Clearing the acceptor and socket comes before the streams are aborted.
        ndmpdMover.setSocketAcceptor(null);
        ndmpdMover.setSocket(null);

        ndmpdMover.abortMoveletStreams();
        errcode = 0;

        // The data side is halted after the mover has been torn down.
        haltData();

    }
    else{
        // Any other state, including state 0 with version 3 or below, gets 0 with no action.
        errcode = 0;
    }


    synchronized (output) {
       output.markStartRec();

       writeHeader();
       output.putLong(errcode);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    // errcode is only 0 or 19 here, each used as an index into ErrStrings.
    debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }

}
