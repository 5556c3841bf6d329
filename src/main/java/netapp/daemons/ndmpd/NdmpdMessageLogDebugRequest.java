/*
 * Builds an outgoing debug log message from the level and text given to the constructor. execute
 * writes the header, the level and the text as one record. writeLog notes that the message was
 * sent and prints its fields. Nothing is read from input, so readBody does nothing.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLogDebugRequest extends NdmpdMessage {

  private String message;
  private int level;

  //
  // Constructor
  //

  protected NdmpdMessageLogDebugRequest(NdmpdOutput output, int level,
                                                   String message) {
    // method and name are inherited fields; the superclass is built with its no-argument
    // constructor, so no sequence number is passed in.
    method = 1537;
    name = "NDMP_LOG_DEBUG";
    this.level = level;
    this.message = message;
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
       // The level goes first as an int, then the text.
       output.putLong(level);
       output.putString(message);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    // Logged at level 20 as a sent message, with the field details at level 30.
    debug.println(20, "Message " + name + " sent");
    printHeader(debug);
    debug.println(30, "Level: " + level);
    debug.println(30, "Log message: " + message);
  }

}
