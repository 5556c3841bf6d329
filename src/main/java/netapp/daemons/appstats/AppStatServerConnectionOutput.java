package netapp.daemons.appstats;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Implementation of the AppStatServerOutput interface for the
 * AppStatServer (when history is solicited via a socket connection)
 */

class AppStatServerConnectionOutput implements AppStatServerOutput {

  String _tag;
  BufferedWriter _o;

  public AppStatServerConnectionOutput(String tag, BufferedWriter o) {
    _tag = tag;
    _o = o;
  }

  /**
   * Every line carries the request tag so the client can match history lines to their command.
   * Each line is flushed so it is sent at once.
   */
  public void writeLine(String msg) throws IOException {
    _o.write(_tag + " " + msg); _o.newLine();
    _o.flush();
  }
}
