/*
 * Handles a LUN-map request. readBody decodes a LUN path, an igroup name and a requested LUN id.
 * execute rejects an empty or over-96-character igroup, or an empty path, with code 63 before any
 * manager call, and otherwise asks SANManager.LUNMap to map the LUN. The reply carries the error
 * code and the LUN id the manager assigned. writeLog always prints the error code text and adds
 * the local message when there is one.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLUNMapReply extends NdmpdMessage {


  private String lunpath;
  private String igroup;
  private int lunid;

  // error code
  private int errcode = 0;
  /**
   * Set only from the manager's result; on a local rejection it stays 0 and is still written to
   * the reply.
   */
  private int assigned_lunid;

  private SANManager manager;

  // log
  private String logString = null;
  private int logtype = 0;

  //
  // Constructor
  //

  protected NdmpdMessageLUNMapReply(int seq, SANManager manager,
             NdmpdInput input, NdmpdOutput output) {
      super(seq);
      method = 542116099;
      name = "NDMP_SAN_LUN_MAP";
      this.input = input;
      this.output = output;
      this.manager = manager;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
    lunpath = input.getString();
    igroup = input.getString();
    lunid = input.getLong();
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {

    // igroup names are limited to 96 characters
    if(igroup.length() > 96 ||
       igroup.length() == 0){
       // The igroup check runs first, so a request with an empty igroup and an empty path reports
       // the igroup message.
       errcode = 63;
       logString = "Igroup name empty or too big";
       /* don't contact manager here */
    }
    else if(lunpath.length() == 0){
      // Same code 63 as the igroup check; only logString tells the two cases apart in the log.
      errcode = 63;
      logString = "Empty lun path";
    }
    else{
        SANReturnType ret = manager.LUNMap(lunpath, igroup, lunid);
        // The assigned id can differ from the requested lunid, so both are logged.
        assigned_lunid = ret.assigned_lunid;
        errcode = ret.errcode;
        logString = null;
    }
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       output.putLong(errcode);
       // The reply layout is the error code, then the assigned id.
       output.putLong(assigned_lunid);
       output.markEndRec();

    }
  }

  //
  // Prints body fields to log
  //

  protected void writeLog(NdmpDebug debug) {
    debug.println(30, "Lunpath: " + lunpath);
    debug.println(30, "Lun ID: " + lunid);
    debug.println(30, "Assigned Lun ID: " + assigned_lunid);
    debug.println(30, "Error: " +
                                         SANManagerExtCons.ErrString(errcode));
    // Printed after the error text rather than instead of it, unlike the other LUN replies.
    if (null != logString)
      debug.println(30, logString);
  }

}
