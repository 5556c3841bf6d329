/*
 * Builds an outgoing log message from a type, a message id and text. execute writes them after the
 * header as one locked record. writeLog prints them. It has the same method code and name as the
 * longer variant but leaves out the two association fields.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLogMessageRequest extends NdmpdMessage {

  private int logType;
  private int messageId;
  private String entry;

  //
  // Constructor
  //

  protected NdmpdMessageLogMessageRequest(NdmpdOutput output, int logType,
                                   int messageId, String entry) {
    method = 1539;
    name = "NDMP_LOG_MESSAGE";
    this.logType = logType;
    this.messageId = messageId;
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
       // The order is type, id, then text, with nothing after the text.
       output.putLong(logType);
       output.putLong(messageId);
       output.putString(entry);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    // The send notice is at level 20, the fields at level 30.
    debug.println(20, "Message " + name + " sent");
    printHeader(debug);
    debug.println(30, "Log type: " + logType);
    debug.println(30, "Message id: " + messageId);
    debug.println(30, "Log message: " + entry);
  }

}
