/*
 * Handles a mover-close request. execute closes the mover's streams only when its state is 2 or 3
 * and answers 0; any other state answers 19 without touching the mover. The reply is the header
 * plus that code, and writeLog prints its text.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverCloseReply extends NdmpdMessage {

  private int errcode;
  private NdmpdMover ndmpdMover;

  //
  // Constructor
  //

  protected NdmpdMessageMoverCloseReply(int seq,NdmpdMover ndmpdMover,
                                        NdmpdInput input, NdmpdOutput output) {
    super(seq);
    method = 2567;
    name = "NDMP_MOVER_CLOSE";
    this.ndmpdMover = ndmpdMover;
    this.input = input;
    this.output = output;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException{}
  //
  // Executes command
  //

  protected void execute() throws IOException {
    // Other states, such as 0 or 1, do not close anything.
    if ( (ndmpdMover.getState() == 2) ||
         (ndmpdMover.getState() == 3)){

        ndmpdMover.closeMoveletStreams();

        errcode = 0;
    }
    else{
      // Same code 19 that abort uses for state 0.
      errcode = 19;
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
    // errcode is either 0 or 19, used as an index into ErrStrings.
    debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
  }

}
