/*
 * Handles a LUN-offline request. readBody decodes only a LUN path. execute rejects an empty path
 * with code 63, or else calls SANManager.LUNOffline, and replies with just the error code.
 * writeLog prints the path and then the local message or, when the manager was called, the text
 * for its code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLUNOfflineReply extends NdmpdMessage {


  private String lunpath;

  // error code
  private int errcode = 0;

  private SANManager manager;

  // log
  private String logString = null;
  private int logtype = 0;

  //
  // Constructor
  //

  protected NdmpdMessageLUNOfflineReply(int seq, SANManager manager,
             NdmpdInput input, NdmpdOutput output) {
      super(seq);
      method = 542116100;
      name = "NDMP_SAN_LUN_OFFLINE";
      this.input = input;
      this.output = output;
      this.manager = manager;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
    lunpath = input.getString();
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {
    if(lunpath.length() == 0){
        // The manager is not called for an empty path, and logString marks the failure as local.
        errcode = 63;
        logString = "Lunpath empty";
    }
    else{
        // Clearing logString switches writeLog to print the manager's error text.
        SANReturnType ret = manager.LUNOffline(lunpath);
        errcode = ret.errcode;
        logString = null;
    }
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       // The reply body is only the error code.
       output.putLong(errcode);

       output.markEndRec();
    }
  }

  //
  // Prints body fields to log
  //

  protected void writeLog(NdmpDebug debug) {
    debug.println(30, "Lunpath: " + lunpath);
    if(null != logString)
        debug.println(30, logString);
    else
        debug.println(30, "Error: " +
                                           SANManagerExtCons.ErrString(errcode));

  }

}
