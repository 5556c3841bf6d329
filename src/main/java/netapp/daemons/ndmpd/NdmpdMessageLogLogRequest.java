/*
 * Builds an outgoing log entry that carries a single text field. execute writes the header and the
 * entry as one record under the output lock. writeLog notes that it was sent and prints the entry.
 * readBody is empty because nothing is read.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLogLogRequest extends NdmpdMessage {

  private String entry;

  //
  // Constructor
  //

  protected NdmpdMessageLogLogRequest(NdmpdOutput output, String entry) {
    method = 1536;
    name = "NDMP_LOG_LOG";
    this.entry = entry;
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
       // The entry string is the entire message body.
       output.putString(entry);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    // Level 20 notes the send, and level 30 below gives the details.
    debug.println(20, "Message " + name + " sent");
    printHeader(debug);
    debug.println(30, "Log message: " + entry);
  }

}
