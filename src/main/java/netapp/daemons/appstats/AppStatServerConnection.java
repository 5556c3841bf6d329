package netapp.daemons.appstats;

import Snmp.SnmpAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import netapp.util.Pairs;

/**
 * A thread used by the AppStatServer to communicate with client(s)
 */

// This "server" accepts socket communications with
// clients, which is basically just a protocol of writing
// lines and getting ack/nak's back.

class AppStatServerConnection extends Thread {
  Socket _s;			// the command socket
  BufferedReader _i;		// read commands from client
  BufferedWriter _o;		// write commands to client
  SnmpAPI _snmp; // one snmpapi for all the commands of this connection

  public AppStatServerConnection(Socket s) {
    _s = s;
    _snmp = AppStatServer.getSnmpAPI();
  }

  public void run() {

    System.err.println("Connection accepted (sock=" + _s + ")");

    try {

      _i = new BufferedReader(new InputStreamReader(_s.getInputStream()));
      _o = new BufferedWriter(new OutputStreamWriter(_s.getOutputStream()));

      String cmdline;

      // Commands run one at a time, in arrival order. Each reply is written before the next line
      // is read.
      while ((cmdline = _i.readLine()) != null) {
	command(cmdline);
      }
      System.err.println("ServeConnection finished.");
    } catch (IOException e) {
      System.err.println("AppStatServerConnection has been closed");
    } finally {
      try { _s.close(); } catch (IOException e) { }
    }
    // Reached on normal end and after an IOException alike. It runs after the socket is closed.
    _snmp.stop();
  }

  // write the ack, (and any extra data)
  void ack(String tag, boolean f, Pairs result) throws IOException {
      String str = 
	tag + " " + 
	  (f ? "ack" : "nak");
      if (result != null) str += " " + result.toEncodedString();
      _o.write(str); _o.newLine();
      _o.flush();
  }

  // parse the command line, while executing the command
  void command(String cmdstr) throws IOException {

    // Only the third whitespace-separated token becomes the parameters. Parameter values therefore
    // cannot contain spaces, and any further tokens are ignored.
    StringTokenizer p = new StringTokenizer(cmdstr);

    String tag = null;
    if (p.hasMoreTokens()) tag = p.nextToken();
    // A blank line has no tag, so the nak goes out under the "???" tag.
    if (tag == null) {
      ack("???", false, (new Pairs("error=No Tag?")));
      return;
    }

    String cmd = null;
    if (p.hasMoreTokens()) cmd = p.nextToken();
    if (cmd == null) {
      ack(tag, false, (new Pairs("error=No command?")));
      return;
    }

    String paramstr = null;
    if (p.hasMoreTokens()) paramstr = p.nextToken();

    Pairs vp = new Pairs(paramstr); // can be null.. as in when there are no args
	
    // history writes its own tagged lines plus the final ack/nak. All other commands get exactly
    // one ack line here.
    if (cmd.equals("history")) {
      AppStatServer.doHistory(vp, new AppStatServerConnectionOutput(tag, _o));
    } else {
      Pairs vp_update = new Pairs();
      boolean f = AppStatServer.doOneCommand(_snmp, cmd, vp, vp_update);
      ack(tag, f, vp_update);
    }
  }
}
