/*
 * Builds an outgoing log message with a type, a message id, text and an optional link to another
 * message by sequence number. execute writes these five values in a fixed order inside one locked
 * record. writeLog prints the same values. Nothing is read, so readBody is empty.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageLogMessagePost extends NdmpdMessage {

  private int logType;
  private int messageId;
  private String entry;
  /**
   * An int used as a flag; it is written as given, and the code does not check its value.
   */
  private int associated_message_valid; //boolean
  /**
   * Sent whatever its value, even when the valid flag is 0.
   */
  private int associated_message_sequence;

  //
  // Constructor
  //

  protected NdmpdMessageLogMessagePost(NdmpdOutput output, int logType, int messageId,
       String entry, int associated_message_valid, int associated_message_sequence) {
    method = 1539;
    name = "NDMP_LOG_MESSAGE";
    this.logType = logType;
    this.messageId = messageId;
    this.entry = entry;
    this.associated_message_valid = associated_message_valid;
    this.associated_message_sequence = associated_message_sequence;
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
       // The order is type, id, text, valid flag, sequence; the last two are what this layout adds
       // over the shorter log message.
       output.putLong(logType);
       output.putLong(messageId);
       output.putString(entry);
       // Both association values go out as 32-bit ints.
       output.putLong(associated_message_valid);
       output.putLong(associated_message_sequence);

       output.markEndRec();
    }
  }

  //
  // Writes log message
  //

  protected void writeLog(NdmpDebug debug) {
    // Every field is logged at level 30 after the send notice.
    debug.println(20, "Message " + name + " sent");
    printHeader(debug);
    debug.println(30, "Log type: " + logType);
    debug.println(30, "Message id: " + messageId);
    debug.println(30, "Log message: " + entry);
    debug.println(30, "Associated message valid: " + associated_message_valid);
    debug.println(30, "Associated message sequence: " + associated_message_sequence);
  }

}
