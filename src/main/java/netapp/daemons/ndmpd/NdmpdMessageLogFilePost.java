/*
 * Builds an outgoing file log message from a file name and an error code. execute writes the
 * header, the name and then the code in one record, and writeLog prints the same values. readBody
 * does nothing because the message is only sent, never read.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLogFilePost extends NdmpdMessage {

  /**
   * This field hides the inherited name, so the assignments below set this class's field.
   */
  private String name;
  private int err;

  //
  // Constructor
  //

  protected NdmpdMessageLogFilePost(NdmpdOutput output, String name,
                                                   int err) {
    method = 1538;
    this.name = "NDMP_LOG_FILE";
    // The second assignment replaces the first, so the field holds the file name used by execute
    // and writeLog.
    this.name = name;
    this.err = err;
    this.output = output;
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
    synchronized (output) {
       output.markStartRec();

       writeHeader();
       output.putString(name);
       output.putLong(err);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    debug.println(20, "Message " + name + " sent");
    printHeader(debug);
    debug.println(30, "File name: " + name);
    // err is used directly as an index into NdmpCons.ErrStrings.
    debug.println(30, "File error: " + NdmpCons.ErrStrings[err]);
  }

}
