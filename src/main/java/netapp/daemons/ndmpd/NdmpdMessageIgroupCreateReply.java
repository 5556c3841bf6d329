/*
 * Handles an igroup-create request. readBody decodes the igroup name, two integer types and a
 * default OS type string. execute then checks the name length, calls SANManager.IgroupCreate only
 * for names of 1 to 96 characters, and replies with the header and an error code. writeLog reports
 * the decoded fields and then either the local check message or the text for the error code, so
 * readBody must run before execute and writeLog.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageIgroupCreateReply extends NdmpdMessage {

  /**
   * Filled by readBody in the order the fields arrive: name, type, OS type, default OS type
   * string.
   */
  private String igroup_name;
  private int igroup_type;
  private int os_type;
  private String os_type_default;

  // error code
  private int errcode = 0;

  private SANManager manager;

  // log
  private String logString = null;
  private int logtype = 0;

  //
  // Constructor
  //

  protected NdmpdMessageIgroupCreateReply(int seq, SANManager manager,
             NdmpdInput input, NdmpdOutput output) {
      super(seq);
      method = 542116352;
      name = "NDMP_SAN_IGROUP_CREATE";
      this.input = input;
      this.output = output;
      this.manager = manager;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
    igroup_name = input.getString();
    igroup_type = input.getLong();
    os_type = input.getLong();
    os_type_default =  input.getString();
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {
    // igroup names are limited to 96 characters
    if((igroup_name.length() == 0) || (igroup_name.length() > 96)){
      // An empty name and a 97-character name both get 63 here with no manager call; a non-null
      // logString tells writeLog to print this text instead of the code text.
      errcode = 63;
      logString = "Igroup name empty or too big.";
      /* don't contact manager here */
    }
    else{
      // errcode comes only from the manager's result, and clearing logString makes writeLog
      // translate that code through ErrString.
      SANReturnType ret =manager.IgroupCreate(igroup_name, igroup_type, os_type, os_type_default);
      errcode = ret.errcode;
      logString = null;
    }

    // Locking output keeps this whole record, from start mark to end mark, from interleaving with
    // records other threads write through the same output object.
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       // The reply body is only the error code, sent whether the check failed here or in the
       // manager.
       output.putLong(errcode);

       output.markEndRec();
    }
  }

  //
  // Prints body fields to log
  //

  protected void writeLog(NdmpDebug debug) {
    debug.println(30, "Igroup: " + igroup_name);
    debug.println(30, "Igroup type: " + igroup_type);
    debug.println(30, "Igroup os type: " + os_type);
    debug.println(30, "Igroup os type default: " + os_type_default);
    if (null != logString)
      debug.println(30, logString);
    else
      debug.println(30, "Error: " +
                                         SANManagerExtCons.ErrString(errcode));
  }

}
