/*
 * Handles a create-LUN-from-file request. readBody decodes the LUN path, the source file name, the
 * type, a reservation flag and an image name. execute hands these to SANManager.LUNCreateFromFile
 * with no local checks and replies with the manager's error code and resulting size. Unlike the
 * by-size request, an empty path still reaches the manager, and logString is never set, so
 * writeLog always prints the error code text.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLUNCreateFromFileReply extends NdmpdMessage {


  private String lunpath;
  private String filename;
  private int lun_type;
  private boolean space_reserved;
  private String image_name;

  // error code
  private int errcode = 0;

  private SANManager manager;
  // log
  private String logString = null;
  private int logtype = 0;

  //
  // Constructor
  //

  protected NdmpdMessageLUNCreateFromFileReply(int seq, SANManager manager,
             NdmpdInput input, NdmpdOutput output) {
      super(seq);
      method = 542116096;
      name = "NDMP_SAN_LUN_CREATE_FROM_FILE";
      this.input = input;
      this.output = output;
      this.manager = manager;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
    lunpath = input.getString();
    filename = input.getString();
    lun_type = input.getLong();
    // Any nonzero short is read as true.
    space_reserved = (0 != input.getShort());
    image_name = input.getString();
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {

    SANReturnType ret = manager.LUNCreateFromFile(lunpath, filename, lun_type,
                                                    space_reserved, image_name);
    // The size is only sent in the reply; writeLog does not report it.
    long actual_size = ret.actual_size;
    errcode = ret.errcode;
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       output.putLong(errcode);
       // Written as a 64-bit value after the error code, the same layout as the by-size reply.
       output.putHyper(actual_size);
       output.markEndRec();
    }
  }

  //
  // Prints body fields to log
  //

  protected void writeLog(NdmpDebug debug) {
    debug.println(30, "Lunpath: " + lunpath);
    debug.println(30, "Filename: " + filename);
    debug.println(30, "Type: " + lun_type);
    debug.println(30, "Space Reserved: " + space_reserved);
    debug.println(30, "Error: " +
                                         SANManagerExtCons.ErrString(errcode));
  }

}
