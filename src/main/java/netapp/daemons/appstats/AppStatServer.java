package netapp.daemons.appstats;

import Snmp.SnmpAPI;
import Snmp.SnmpException;
import Snmp.SnmpOID;
import Snmp.SnmpPDU;
import Snmp.SnmpSession;
import Snmp.SnmpVar;
import Snmp.SnmpVarBind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import netapp.servlets.util.ApiServlet;
import netapp.util.Pairs;

/**
 * AppStatServer is a server that answers requests about the hosts
 * whose SNMP data it keeps.
 *
 * The Server receives requests via a socket connection (see
 * AppStatServerConnection). Each command request has the form:
 *
 *    tag cmd arguments
 *
 * where the arguments are arg1=val1&arg2=val2 ... and the reply has the form
 *
 *    tag ack -or- nak values
 *
 * Where the values are arg1=val1&arg2=val2...
 */
public class AppStatServer {

  public static boolean _debug = false;
  public static boolean _useAliases = false;

  static final int _defaultPort = 1383;

  static MibAliases _aliases = null;
  static long _aliasesModified = -1L;
  static String _aliasesFname =  "/etc/http/snmp.aliases";

  static TimeZone _gmt = TimeZone.getTimeZone("GMT");

  static String _datadir;

  /**
   * The default zone is set to GMT so Date.toString in the log output and any default-zone
   * Calendar agree with the GMT day directories and parsed timestamps.
   */
  public static void main(String[] args) {
    
    TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

    // defaults..

    int port = -1;
    _datadir = null;

    // Unrecognized arguments are ignored. A port that does not parse leaves port at -1, so the
    // default port is used.
    for (int i = 0;i < args.length; i++) {
      if (args[i].equals("-debug")) {
	_debug = true;
      } else {
	if (args[i].equals("-p") && i+1 < args.length) {
	  i++;
	  String p = args[i];
	  try {
	    port = Integer.parseInt(p);
	  } catch (Exception e) {
	    System.err.println("Bad port: " + p);
	  }
	}
	if (args[i].equals("-d") && i+1 < args.length) {
	  i++;
	  _datadir = args[i];
	}
	 if (args[i].equals("-a") && i+1 < args.length) {
	  i++;
	  _aliasesFname = args[i];
	 }
      }
    }

    if (port < 0) port = _defaultPort;

    if (_datadir == null) {
      System.err.println("-d option must be used to specify data directory");
      return;
    }
    File dir = new File(_datadir);
    if (!dir.exists() || !dir.isDirectory()) {
      System.err.println("Data directory " + _datadir + " doesn't exist (or isn't a directory)!");
      return;
    }

    System.err.println("Listening on port: " + port);

    try { 
      ServerSocket s = new ServerSocket(port);			// create socket
      Socket c;
      
      while (true) {
	// Wait to accept a connection
	c = s.accept();
	// The constructor starts an SnmpAPI and can wait up to about five seconds for it, so accepting
	// the next connection waits that long too. Each connection thread owns its own SnmpAPI.
	AppStatServerConnection cs = new AppStatServerConnection(c);
	cs.start();
      }
    } catch (Exception e) {
      System.err.println("Exception e=" + e.getMessage());
      if (ApiServlet.debug) e.printStackTrace();
    }
  }

  /**
   * Returns the alias for nm, or null when the aliases file is missing or cannot be read. The file
   * is reloaded only when its modification time is newer than at the last load. A failed load
   * leaves the previous table in place.
   */
  public static String mibAlias(String nm) {

    if (_debug) System.err.println("mibAlias, nm=" + nm);

    File f = new File(_aliasesFname);
    if (!f.exists()) return (null);

    if (_aliases == null || f.lastModified() > _aliasesModified) {
      try {
	MibAliases a = new MibAliases(_aliasesFname);
	if (_debug) System.err.println("MibAliases read!");
	_aliases = a;
	_aliasesModified = f.lastModified();
      } catch (IOException e) {
	System.err.println("IOException reading MibAliases: " + e.getMessage());
	return (null);
      }
    }
    return (_aliases.get(nm));
  }

  // run a command; a "debug" argument in the input pairs overrides
  // _debug while the command runs
  static boolean doOneCommand(SnmpAPI snmp, String cmd, Pairs in, Pairs out) throws IOException { 

    
    // over ride the classwide _debug value:
    boolean origDebug = _debug;
    String ds = in.get("debug");
    // Only the exact string "true" turns debugging on. Any other value turns it off for this
    // command.
    if (ds != null) _debug = ds.equals("true");

    if (ApiServlet.debug) System.err.println("AppStatServer, cmd=" + cmd + " inpairs=" + in.toEncodedString());

    boolean r = AppStatServer.doCommandPrivate(snmp, cmd, in, out);

    // The class-wide flag is restored here so the override lasts only for this one command.
    _debug = origDebug;

    if (ApiServlet.debug) System.err.println("AppStatServer, after cmd=" + cmd + " r=" + r + " thread=" + Thread.currentThread().toString());

    return (r);
  }

  private static boolean doCommandPrivate(SnmpAPI snmphandle, String co, Pairs in, Pairs out) throws IOException {

// each command takes its arguments from the "in" pairs and puts its
// return values into the "out" pairs; when a command fails (nak) an
// "error" value is set in "out".

    if (co.equals("hosts")) {

//arg: -none-
//ret: host0=<someid> host1=<someotherid> 

      File fd = new File(_datadir);

      // Host ids are the entries of the data directory, numbered host0, host1, ... in the order
      // list() returns them.
      String vec[] = fd.list();

      for (int i = 0; i < vec.length; i++) out.set("host" + i, vec[i]);

      return (true);

      } else if (co.equals("get")) {

//arg: host=<hostid> vals=[name[,name[,...]]]
//ret: name0=value0[&name1=value1[...]]

	String nm = in.get("host");
	String vals = in.get("vals");

	if (nm == null || vals == null) {
	  out.set("error", "Missing host/vals argument");
	  return (false);
	}

	java.util.Vector s = new java.util.Vector();
	StringTokenizer st = new StringTokenizer(vals, ",");
	while (st.hasMoreTokens()) {
	  String x = st.nextToken();
	  if (_useAliases) {
	    String y = mibAlias(x);
	    s.addElement(y != null ? y : x);
	  } else {
	    s.addElement(x);
	  }
	}

	String err;

	// With no handle given (the doCommand path), an SnmpAPI is started for this call alone and
	// stopped afterwards. A connection's shared handle is left running.
	SnmpAPI snmp = snmphandle;

	if (snmphandle == null) {
	  if (ApiServlet.debug) System.err.println("AppStatServer.doCommandPrivate is going to start snmpAPI");
	  snmp = getSnmpAPI();
	}

        try {

	  // Returns null on success, otherwise the error text. Any exception is turned into an error
	  // text, so the SnmpAPI below is still stopped.
	  err = getsnmp(snmp, out, nm, s); 

	} catch (Exception e) {

	  err = "Exception in getsnmp, msg=" + e.getMessage();

	}

	if (snmphandle == null) {
	  if (ApiServlet.debug) System.err.println("AppStatServer.doCommandPrivate should be stopping snmpAPI, thread=" + snmp.toString());
	  snmp.stop();
	}

	if (err != null) {
	  out.set("error", err);
	  return (false);
	}
	return (true);

    }

    out.set("error", "Unrecognized command: " + co);

    return (false);
  }

  public static void doHistory(Pairs in, AppStatServerOutput o) throws IOException {

//arg: host=<hostid> vals=name0,name1,... from=<date> to=<date>

// repl: ack
// then:
//  timestamp-msecs name value

    String host = in.get("host");
    String vals = in.get("vals");
    String from = in.get("from");
    String to = in.get("to");
    if (host == null || vals == null || from == null || to == null) {
      ack(o, false, "Missing host/vals/from/to argument");
      return;
    }

    Vector s = new Vector();

    StringTokenizer st = new StringTokenizer(vals, ",");

    while (st.hasMoreTokens()) {
      String x = st.nextToken();
      s.addElement(x);
    }

    Date dfrom = toDate(from); // "yyyy/mm/dd:hh:mm:ss"
    Date dto   = toDate(to);   // "yyyy/mm/dd:hh:mm:ss"

    if (dfrom == null || dto == null) {
      ack(o, false, "Unable to parse from/to date strings");
      return;
    }

    // Data lines are written before the final ack or nak, so the client reads values until it sees
    // the ack/nak line. Zero matches is reported as nak.
    int n = getHistory(o, host, s, dfrom, dto);

    if (n <= 0) {
      ack(o, false, "No data found for that host and/or dates");
    } else {
      ack(o, true);
    }
  }

  static void ack(AppStatServerOutput o, boolean f) throws IOException {
    ack(o, f, null);
  }

  static void ack(AppStatServerOutput o, boolean f, String s) throws IOException {
    String msg = f ? "ack" : "nak";
    if (s != null) msg = msg + " " + s;
    writeLine(o, msg);
  }

  static void writeLine(AppStatServerOutput o, String s) throws IOException {
    o.writeLine(s);
  }


  // walk the day directories one day at a time, starting with the day of
  // the start date and ending with the day of the end date; in each one
  // seek all values between the start and end times

  static int getHistory(AppStatServerOutput o, String hostid, Vector vars, Date startDate, Date endDate) {

    Date spanningDate = new Date(startDate.getTime());
    String endDir = dataDirName(hostid, endDate);  // something to compare to::

    if (_debug) System.err.println("getHistory, enddir = " + endDir);

    int n = 0;
    for (;;) {

      Date nextday = new Date(spanningDate.getTime() + 24 * 60 * 60 * 1000);

      String thisdir = dataDirName(hostid, spanningDate);

      if (_debug) {
	System.err.println("spanningDate = " + spanningDate + " next=" + nextday);
	System.err.println("  dir = " + thisdir);
      }

      // Every directory is filtered by the full start/end range, not by its own day.
      n += scanHistory(o, thisdir, vars, startDate, endDate);

      if (thisdir.equals(endDir) || spanningDate.after(endDate)) return (n);

      spanningDate = nextday;
    }
  }

  static int scanHistory(AppStatServerOutput o, String dir, Vector vars, Date startDate, Date endDate) {

    // look in the path for each file, scanning for all values in range.

    String fname = dir + File.separator + "snmp";
    
    if (_debug) System.err.println("scanHistory, dir=" + dir + " from=" + startDate + " to=" + endDate + " looking ing fname=" + fname);

    if (!(new File(fname)).exists()) return (0);

    int n = 0;

    for (Enumeration e = vars.elements();e.hasMoreElements();) {
      String s = (String) e.nextElement();
      if (_debug) System.err.println("Looking for s=" + s);
    }

    try {

      BufferedReader datafile = new BufferedReader(new FileReader(fname));

      String line;
      while ((line = datafile.readLine()) != null) {

	// each line starts with a date (see toDate), followed by the
	// name and "= value"

	Date d = toDate(line);

	// Both bounds are exclusive: a sample stamped exactly at the start or end time is not
	// returned.
	if (d != null && d.after(startDate) && d.before(endDate)) {

	  for (Enumeration e = vars.elements();e.hasMoreElements();) {
	    String s = (String) e.nextElement();
	    // The name must be surrounded by spaces and cannot be at position 0. This keeps one name
	    // from matching inside a longer one.
	    if (line.indexOf(" " + s + " ") > 0) {
	      int i = line.indexOf("= "); // the value follows the first "= "
	      if (i > 0) {
		String v = line.substring(i+2);
	        writeLine(o, Long.toString(d.getTime()) + " " + s + " " + v);
		n++;
	      }
	    }
	  }
	}
      }
      datafile.close();
    } catch (IOException e) {

      System.err.println("Exception reading fname=" + fname + " msg=" + e.getMessage());
      if (ApiServlet.debug) e.printStackTrace();
    }

    if (_debug) System.err.println("nvals in fname=" + fname + " nvals=" + n);

    return (n);
  }

  /** 
   * Parse a date string into a date object.
   *
   * The fields are seperated by any combination of ./,:;<sp><tab>.
   * The assumed order of the fields is as follows:
   *
   *    yyyy mm dd hh mm ss tz
   *
   * Returns null unless yyyy mm dd hh mm ss are provided as numbers.
   * The tz field is optional; it is passed to TimeZone.getTimeZone,
   * and GMT is used when it is missing.
   */

  static Date toDate(String s) {
    StringTokenizer st = new StringTokenizer(s, "./,:; \t");

    String syear  = st.hasMoreTokens() ? st.nextToken() : null;
    String smonth = st.hasMoreTokens() ? st.nextToken() : null;
    String sday   = st.hasMoreTokens() ? st.nextToken() : null;

    String shour = st.hasMoreTokens() ? st.nextToken() : null;
    String smin  = st.hasMoreTokens() ? st.nextToken() : null;
    String ssec  = st.hasMoreTokens() ? st.nextToken() : null;

    // Any seventh token is taken as a zone ID. IDs that TimeZone does not recognize give GMT, so
    // the name after a data-line timestamp leaves it in GMT.
    String stz   = st.hasMoreTokens() ? st.nextToken() : null;
    TimeZone tz = stz == null ? _gmt : TimeZone.getTimeZone(stz);

    if (ssec == null) return (null);

	  
    Calendar c = Calendar.getInstance(tz);

    int year, month, day, hour, min, sec;
    try {
      year  = Integer.parseInt(syear);
      month = Integer.parseInt(smonth);
      day   = Integer.parseInt(sday);
      hour  = Integer.parseInt(shour);
      min   = Integer.parseInt(smin);
      sec   = Integer.parseInt(ssec);
    } catch (NumberFormatException e) {
      System.err.println("NumberFormatException e=" + e.getMessage());
      if (ApiServlet.debug) e.printStackTrace();
      return (null);
    }
    // Calendar months are zero-based, so "01" becomes 0 (January).
    c.set(year, month-1, day, hour, min, sec);
    // Clearing milliseconds makes equal timestamp strings give equal Dates.
    c.set(Calendar.MILLISECOND, 0);

    // make sure it's gmt

    if (tz != _gmt) {
      Calendar c2 = Calendar.getInstance(_gmt);
      c2.setTime(c.getTime());
      c = c2;
    }

    return (c.getTime());
  }

  /**
   * Starts an SnmpAPI and polls every 10 ms until its client is set. After 499 polls (about 5 s)
   * it returns the API even if the client is still null. The caller must stop it.
   */
  static SnmpAPI getSnmpAPI() {
    SnmpAPI snmp = new SnmpAPI();
    snmp.start();
    if (ApiServlet.debug) System.err.println("AppStatServer.getSnmpAPI has started snmpAPI, thread=" + snmp.toString());

    // wait for it to be ready;

    int n = 0; // bounds the wait to about five seconds
    while (snmp.client == null && ++n < 500) {
      try { Thread.sleep(10); } catch (Exception e) { }
    }
    return (snmp);
  }

  public static boolean doCommand(String co, Pairs in, Pairs out) throws IOException {
    return (AppStatServer.doOneCommand(null, co, in, out));
  }

  /**
   * Sends one SNMP GET for all names in nams to hname with community "public". Returns null on
   * success or an error text. An invalid OID returns before any session is opened.
   */
  static String getsnmp(SnmpAPI snmp, Pairs vals, String hname, Vector nams) throws IOException {

    SnmpSession ss = new SnmpSession(snmp);

    ss.peername = hname;
    ss.community = "public";

    SnmpPDU pdu = new SnmpPDU(snmp);

    pdu.command = -96; // GET request
    
    int i = 0;
    for (Enumeration e  = nams.elements(); e.hasMoreElements();) {

      String s = (String) e.nextElement();

      SnmpOID oid = new SnmpOID(s, snmp);

      if (oid.toValue() == null) {
	return ("Invalid OID argument: " + s);
      }

      pdu.addNull(oid);
    }

    SnmpPDU good_resp;

    try {
      ss.open();
      good_resp = ss.syncSend(pdu);
    } catch (SnmpException e) {
      ss.close();
      return ("Exception sending PDU: " + e.getMessage());
    }

    ss.close();

    if (good_resp == null) {
      return ("Request timed out to: " + hname);
    }

// report the error index and status

    if (good_resp.errstat != 0) {

      return ("Error Indication in response: " +
	       SnmpException.exceptionString((byte)good_resp.errstat) + 
	      "\nErrindex: " + good_resp.errindex);
    }
	
// store each returned value under the name it was requested by

    Enumeration v = good_resp.variables.elements();

    // Values are paired with names by position. They are stored under the names in nams, so with
    // aliases on the keys are the resolved names. If the counts differ, the extra entries are
    // dropped.
    Enumeration ne  = nams.elements();

    while (v.hasMoreElements() && ne.hasMoreElements()) {

      SnmpVarBind varbind = (SnmpVarBind) v.nextElement();

      vals.set((String) ne.nextElement(), valueToString(varbind.variable));
    }

    return (null);

  }

  private static String valueToString(SnmpVar var) {

    String s;

    if (var == null) s = "NULL";
    else if (var.Type == 67) s = Long.toString(((Long) var.toValue()).longValue());    // timeticks
    else if (var.Type == 65) s = Long.toString(((Long) var.toValue()).longValue());    // counter
    else if (var.Type == 66) s = Long.toString(((Long) var.toValue()).longValue());    // gauge
    else if (var.Type == 2) s = Integer.toString(((Integer) var.toValue()).intValue()); // integer
    else s = var.toString(); // any other type

    return (s);
  }

  static String dataFileName(String hostid, String nam, Date d) {
    return (AppStatServer.dataDirName(hostid, d) + File.separator + nam);
  }
  
  /**
   * Layout is datadir/hostid/yyyy.MM.dd. Day boundaries are GMT, matching getHistory's stepping.
   */
  static String dataDirName(String hostid, Date d) {

    DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
    df.setTimeZone(_gmt);

    String dayrep = df.format(d);

    return (_datadir + File.separator + hostid + File.separator + dayrep);
  }

}
