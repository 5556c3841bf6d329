package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netapp.util.ONTAP;
import netapp.util.Registry;

/**
 * The NDMP server: the listener on the NDMP port while the service runs,
 * the table of its sessions, the console's view of them, and the
 * counters the ndmp SNMP module reports.
 */
class NdmpServer extends Thread {

    static final int NDMP_PORT = 10000;

    // set by NdmpAdmin (the JAF service) and the ndmpd console command
    static boolean serverRunning = false;
    static boolean destroyed = false;
    static boolean logical_find = false;
    static boolean console_hang = false;
    static int tcpwinsize = -1;

    private static NdmpServer server;
    private static short version = 4;
    private static Hashtable sessions = new Hashtable();
    private static int lastSession = 0;

    private static int backupsSucceeded, backupsFailed, restoresSucceeded, restoresFailed;
    private static String backupFailureReason = "", restoreFailureReason = "";

    NdmpServer() {
	super("NdmpServer");
	server = this;
	setDaemon(true);
	start();
    }

    static Thread getServerThread() {
	return server;
    }

    /**
     * Accept sessions while the service runs; wait while it is off;
     * end when destroyed or replaced.
     */
    public void run() {
	ServerSocket listener = null;
	while (!destroyed && server == this) {
	    try {
		if (!serverRunning) {
		    if (listener != null) {
			listener.close();
			listener = null;
		    }
		    try {
			sleep(1000);
		    } catch (InterruptedException e) {
		    }
		    continue;
		}
		if (listener == null) {
		    listener = new ServerSocket(NDMP_PORT);
		    listener.setSoTimeout(500);
		}
		Socket so;
		try {
		    so = listener.accept();
		} catch (SocketTimeoutException e) {
		    continue;
		}
		if (!ONTAP.checkNdmpAccess(so)) {
		    if (isConnectLogOn())
			ONTAP.syslog(-1, "ndmpd access denied to " + so.getInetAddress().getHostAddress());
		    so.close();
		    continue;
		}
		if (tcpwinsize > 0) {
		    so.setSendBufferSize(tcpwinsize);
		    so.setReceiveBufferSize(tcpwinsize);
		}
		int id;
		synchronized (sessions) {
		    id = ++lastSession;
		}
		Ndmpd session = new Ndmpd(new ThreadGroup("Ndmpd" + id), new NdmpDebug("/etc/log/", id), id, so, getVersion());
		sessions.put(new Integer(id), session);
		if (isConnectLogOn())
		    ONTAP.syslog(-1, "ndmpd connection from " + getConnectInfo(id, getVersion(), so.getPort(), so.getLocalPort()));
		session.start();
	    } catch (IOException e) {
		ONTAP.syslog(ONTAP.LOG_ERR, "ndmpd: " + e.getMessage());
		try {
		    sleep(1000);
		} catch (InterruptedException ie) {
		}
	    }
	}
	try {
	    if (listener != null)
		listener.close();
	} catch (IOException e) {
	}
    }

    /* ---------------- the console ---------------- */

    static short getVersion() {
	return version;
    }

    static void version(int v) {
	if (v < 1 || v > 4) {
	    System.out.println("usage: ndmp version [<max_version>]\n\twhere <max_version> is the highest ndmp version (in the range of 1 to 4) allowed by the filer.");
	    return;
	}
	version = (short) v;
	System.out.println("ndmpd highest version set to: " + version);
    }

    static Ndmpd session(int id) {
	return (Ndmpd) sessions.get(new Integer(id));
    }

    static void probe(boolean verbose) {
	System.out.println("ndmpd " + (serverRunning ? "ON." : "OFF."));
	if (sessions.isEmpty())
	    System.out.println("  No ndmpd sessions active.");
	for (Enumeration e = sessions.elements(); e.hasMoreElements();)
	    ((Ndmpd) e.nextElement()).probe(verbose);
    }

    static void probe(int id) {
	Ndmpd s = session(id);
	if (s == null)
	    System.out.println("Session " + id + " not found.");
	else
	    s.probe(true);
    }

    static void kill(int id) {
	Ndmpd s = session(id);
	if (s == null)
	    System.out.println("Session " + id + " not found.");
	else
	    s.cleanup(true);
    }

    /** Close a session without waiting for it: cleanupJava never reaches synckill. */
    static void hkill(int id) {
	Ndmpd s = session(id);
	if (s == null) {
	    System.out.println("Session " + id + " not found.");
	    return;
	}
	s.cleanupJava();
	synckill(id);
    }

    static void killall() {
	for (Enumeration e = sessions.elements(); e.hasMoreElements();)
	    ((Ndmpd) e.nextElement()).cleanup(true);
    }

    static void killallJava() {
	for (Enumeration e = sessions.keys(); e.hasMoreElements();)
	    hkill(((Integer) e.nextElement()).intValue());
    }

    /** A session has ended: drop it from the table. */
    static void synckill(int id) {
	sessions.remove(new Integer(id));
    }

    static void debug(int level) {
	NdmpDebug.verbose = level;
	debugstatus();
    }

    static void debug(String word) {
	if (word.equals("screen"))
	    NdmpDebug.screen = true;
	else if (word.equals("noscreen"))
	    NdmpDebug.screen = false;
	else if (word.equals("file"))
	    NdmpDebug.file = true;
	else if (word.equals("nofile"))
	    NdmpDebug.file = false;
	else if (word.equals("stack"))
	    NdmpDebug.stack = true;
	else if (word.equals("nostack"))
	    NdmpDebug.stack = false;
	else {
	    System.out.println("usage: ndmpd debug [<level>|screen|noscreen|file|nofile|stack|nostack]");
	    return;
	}
	debugstatus();
    }

    static void debugstatus() {
	System.out.println("ndmpd debug level: " + NdmpDebug.verbose + ", screen: " + (NdmpDebug.screen ? "on" : "off")
			   + ", file: " + (NdmpDebug.file ? "on" : "off") + ", stack: " + (NdmpDebug.stack ? "on" : "off"));
    }

    /* ---------------- authentication ---------------- */

    static String generatePassword(String user) {
	return ONTAP.ndmpMD5RegPassword(user);
    }

    static void displayNdmpPassword(String user) {
	String pw = generatePassword(user);
	if (pw == null)
	    System.out.println("ndmpd: user " + user + " not found.");
	else
	    System.out.println("password " + pw);
    }

    static String option(String name, String def) {
	try {
	    return Registry.get("options.ndmpd." + name, def);
	} catch (IOException e) {
	    return def;
	}
    }

    /** options.ndmpd.authtype lists plaintext (1) and challenge (2). */
    static boolean isAuthTypeAllowed(int auth) {
	StringTokenizer st = new StringTokenizer(option("authtype", "challenge"), ",");
	while (st.hasMoreTokens()) {
	    String s = st.nextToken();
	    if ((auth == 1 && s.equals("plaintext")) || (auth == 2 && s.equals("challenge")))
		return true;
	}
	return false;
    }

    static boolean isConnectLogOn() {
	return option("connectlog.enabled", "off").equals("on");
    }

    static boolean getIgnoreCtime() {
	return option("ignore_ctime.enabled", "off").equals("on");
    }

    static String getConnectInfo(int sessid, short ver, int srcPort, int dstPort) {
	return "sessid=" + sessid + " version=" + ver + " src port=" + srcPort + " dst port=" + dstPort;
    }

    /* ---------------- counters ---------------- */

    static synchronized void incNumBackups(boolean ok, String why) {
	if (ok)
	    backupsSucceeded++;
	else {
	    backupsFailed++;
	    backupFailureReason = why == null ? "" : why;
	}
    }

    static synchronized void incNumRestores(boolean ok, String why) {
	if (ok)
	    restoresSucceeded++;
	else {
	    restoresFailed++;
	    restoreFailureReason = why == null ? "" : why;
	}
    }

    static int getNumActiveSessions() {
	return sessions.size();
    }

    static int count(int operation) {
	int n = 0;
	for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
	    Ndmpd s = (Ndmpd) e.nextElement();
	    if (operation == 0 ? s.getTapeStatus() : s.getDataOperation() == operation)
		n++;
	}
	return n;
    }

    static int getNumActiveBackupSessions() {
	return count(1);
    }

    static int getNumActiveRestoreSessions() {
	return count(2);
    }

    static int getNumActiveTapeSessions() {
	return count(0);
    }

    static int getNumBackupsSucceeded() {
	return backupsSucceeded;
    }

    static int getNumBackupsFailed() {
	return backupsFailed;
    }

    static int getNumRestoresSucceeded() {
	return restoresSucceeded;
    }

    static int getNumRestoresFailed() {
	return restoresFailed;
    }

    static String getBackupFailureReason() {
	return backupFailureReason;
    }

    static String getRestoreFailureReason() {
	return restoreFailureReason;
    }
}
