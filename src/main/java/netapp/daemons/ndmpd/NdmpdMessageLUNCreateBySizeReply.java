/*
 * Handles a create-LUN-by-size request. readBody decodes a path, a 64-bit size sent as two 32-bit
 * words, a type, a reservation flag and an image name. execute rejects an empty path itself or
 * passes everything to SANManager.LUNCreateBySize, then replies with the error code and the size
 * the manager reports. When the path is empty no manager call happens, and actual_size stays at
 * its default of 0 in the reply.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLUNCreateBySizeReply extends NdmpdMessage {


  private String lunpath;
  private long size;
  private int size_hi;
  private int size_lo;
  private int lun_type;
  private boolean space_reserved;
  private String image_name;

  // error code
  private int errcode = 0;

  private SANManager manager;
  // log
  private String logString = null;
  private int logtype = 0;

  // size of the created lun
  private long actual_size;

  //
  // Constructor
  //

  protected NdmpdMessageLUNCreateBySizeReply(int seq, SANManager manager,
             NdmpdInput input, NdmpdOutput output) {
      super(seq);
      method = 542116098;
      name = "NDMP_SAN_LUN_CREATE_BY_SIZE";
      this.input = input;
      this.output = output;
      this.manager = manager;
  }

  //
  // Reads message body
  //

  protected void readBody() throws IOException {
    lunpath = input.getString();
    size_hi = input.getLong();
    size_lo =  input.getLong();
    size = size_hi;
    // The high word is widened to long and shifted into the upper 32 bits before the low word is
    // merged in.
    size = size << 32;
    // the low word is unsigned
    size |= size_lo & 0xFFFFFFFFL;
    lun_type = input.getLong();
    // Any nonzero short counts as true.
    space_reserved = (input.getShort() != 0);
    image_name = input.getString();
  }

  //
  // Executes command
  //

  protected void execute() throws IOException {
    if(lunpath.length() == 0){
        errcode = 63;
        logString = "Lunpath empty";
    }
    else{
        SANReturnType ret = manager.LUNCreateBySize(lunpath,  size,
                                      lun_type, space_reserved, image_name);
        // The reply reports the size the manager returns, not the size that was requested.
        actual_size = ret.actual_size;
        errcode = ret.errcode;
        logString = null;
    }
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       output.putLong(errcode);
       // The size goes out as one 64-bit value even though it arrived as two 32-bit words.
       output.putHyper(actual_size);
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
