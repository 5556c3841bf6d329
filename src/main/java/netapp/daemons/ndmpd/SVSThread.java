/*
 * Runs one SnapVault operation at a time on a dedicated worker thread for an NDMP session. Each
 * public svs* request method, holding the object's lock, stores its arguments, sets a nonzero
 * operation code and wakes run() with notify(). run() either calls a native starter directly and
 * reports through svsif.finished, or connects to a local port, reads a handshake, starts the
 * native operation and relays framed log and finished messages. After each operation resetThread()
 * sets operation back to 0, which is what lets the next request be accepted. abort() and
 * killThread() end an operation by setting abortFlag.
 */
package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import netapp.util.ONTAP;

class SVSThread extends Thread
{
    /**
     * Native starters for the socket-driven operations return an int, and run() treats any value
     * other than 1 as a failure to start.
     */
    private native int svsstartcreatesnap(
			  int operation,
			  int sessionNum,
                          java.lang.String volname,
                          java.lang.String snapsetname,
                          int rseq);
    private native int svsstartcreaterel(
			  int operation,
			  int sessionNum,
                          java.lang.String secpath,
                          java.lang.String primsys,
                          java.lang.String primpath,
                          int kbs,
                          int tries,
                          int rseq);
    private native int svsstartrestartrel(
			  int operation,
			  int sessionNum,
                          java.lang.String secpath,
                          int rseq);
    /**
     * Native calls for the directly run operations return an SVReturnType whose errcode, logtype
     * and logString run() passes on to svsif.
     */
    private native SVReturnType svsstartdeleterel(java.lang.String secpath);
    private native int svsstarttransferbackup(
			  int operation,
			  int sessionNum,
                          java.lang.String secpath,
                          int kbs,
                          java.lang.String snapname);
    private native SVReturnType svsstartaborttransfer(
			  java.lang.String secsys,
                          java.lang.String secpath,
                          boolean no_restart,
			  boolean reset_fs_info);
    private native SVReturnType svsstartabortsnap(
			  java.lang.String volname,
			  java.lang.String snapsetname);
    private native SVReturnType svsstartreleaserel(
			  java.lang.String secpath,
			  java.lang.String primsys,
			  java.lang.String primpath);
    /**
     * run() calls this again every 500 ms for as long as it returns 1.
     */
    private native int ndmpAbortSession(int sessnum, 
					int gen_number, 
					boolean abort);

    /**
     * A nonzero result is returned unchanged to the caller of a request method, and the operation
     * is not queued; only the two abort requests pass false as the second argument.
     */
    private native int checkPerm(boolean req_file_scan_perm, boolean pass_thru);

    private native int svsstartinitiatebackup(
			  int operation,
			  int sessionNum,
                          java.lang.String secpath,
                          java.lang.String primsys,
                          java.lang.String primpath,
			  java.lang.String snapname,
                          int kbs,
                          int tries,
                          int rseq);

    private static final int NDMPDPORT = 32243;
    /**
     * Expected first word of the handshake and of every message header; a mismatch ends the
     * operation with an exception.
     */
    private static final int VERIFY = 0xdeadbeef;
    /**
     * Message types; the handshake also requires LOG as its second word and FINISHED as its third.
     */
    private static final int NDMP_SVS_SEND_FINISHED = 0;
    private static final int NDMP_SVS_SEND_LOG = 4;

    /**
     * Nonzero means the finally block in run() must report the failure through svsif.finished; it
     * stays 0 on success because the FINISHED message has already reported.
     */
    private int errcode;
    /**
     * Ends the message read loop and is passed to ndmpAbortSession; it is set by a FINISHED
     * message, abort() and killThread().
     */
    private boolean abortFlag;
    /**
     * Taken from the handshake; resetThread() sets it to -1 and generation_num to -2 between
     * operations.
     */
    private int session_num;
    private int generation_num;
    /**
     * 0 means idle: request methods accept work only while it is 0, and run() waits while it is 0.
     */
    private int operation;
    private int sessionid;
    private SnapVaultSIf svsif;
    private boolean aborting;

    private String volname;
    private String snapname;
    private String snapsetname;
    private String primsys;
    private String primpath;
    private String primsnapname;
    private String secsys;
    private String secpath;
    private int kbs;
    private int tries;
    private int method;
    private int granularity;
    private int rseq;
    private int sid;
    private int cpcnt;
    private int timeval;
    private boolean no_restart;
    /**
     * Chooses the path in run(): true goes through the local socket, false calls the native
     * function directly.
     */
    private boolean nativeThread;
    private int fsid;
    private int update_id;
    private int extVersion;

    /**
     * The interface must come from the factory before start(), and resetThread() leaves operation
     * at 0, so run() begins by waiting; if the factory throws, the thread is never started.
     */
    public SVSThread(int sessionid) throws Exception {
	super("SVSThread-" + sessionid);
	this.sessionid = sessionid;
	this.svsif = (SnapVaultSIf)
	    ExtIfFactory.getExtIf(this.sessionid, "SnapVaultS");
	resetThread();
	this.start();
    }

    public synchronized int getFsid() {
	return fsid;
    }

    public synchronized void setExtVersion(int extVersion) {
	this.extVersion = extVersion;
    }

    public synchronized int getExtVersion() {
	return extVersion;
    }

    /**
     * Same pattern for every request: return 19 if an operation is pending, return checkPerm's
     * code if it is nonzero, otherwise store the arguments, set the code (here 107) and notify the
     * waiting run(). Only this request also records extVersion.
     */
    public synchronized int svscreatesnap(String volname,
					  String snapsetname,
					  int rseq,
					  int extVersion) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 107;
	this.volname = volname;
	this.snapsetname = snapsetname;
	this.rseq = rseq;
	nativeThread = true;

	setExtVersion(extVersion);

	notify();
	return 0;
    }

    /**
     * Queues code 104 on the socket path.
     */
    public synchronized int svscreaterelationship(String secpath,
						  String primsys,
						  String primpath,
						  int kbs,
						  int tries,
						  int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 104;
	this.secpath = secpath;
	this.primsys = primsys;
	this.primpath = primpath;
	this.kbs = kbs;
	this.tries = tries;
	this.rseq = rseq;
	nativeThread = true;
	notify();
	return 0;
    }

    /**
     * Queues code 108 on the socket path; the native starter receives snapname but not rseq.
     */
    public synchronized int svstransferbackup(String secpath,
					      int kbs,
					      String snapname,
					      int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 108;
	this.secpath = secpath;
	this.kbs = kbs;
	this.snapname = snapname;
	this.rseq = rseq;
	nativeThread = true;
	notify();
	return 0;
    }

    /**
     * Queues code 109 on the direct path; run() passes false for reset_fs_info.
     */
    public synchronized int svsaborttransfer(String secsys,
					     String secpath,
					     boolean no_restart,
					     int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, false)))
	    return rc;

	operation = 109;
	this.secsys = secsys;
	this.secpath = secpath;
	this.no_restart = no_restart;
	this.rseq = rseq;
	nativeThread = false;
	notify();
	return 0;
    }

    /**
     * Queues code 105 on the socket path.
     */
    public synchronized int svsrestartrelationship(String secpath,
    						   int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 105;
	this.secpath = secpath;
	this.rseq = rseq;
	nativeThread = true;
	notify();
	return 0;
    }

    /**
     * Queues code 106 on the direct path.
     */
    public synchronized int svsdeleterelationship(String secpath,
						  int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 106;
	this.secpath = secpath;
	this.rseq = rseq;
	nativeThread = false;
	notify();
	return 0;
    }

    /**
     * Queues code 111 on the direct path.
     */
    public synchronized int svsreleaserel(String secpath,
    					  String primsys,
    					  String primpath,
    					  int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;

	operation = 111;
	this.secpath = secpath;
	this.primsys = primsys;
	this.primpath = primpath;
	this.rseq = rseq;
	nativeThread = false;
	notify();
	return 0;
    }

    /**
     * Queues code 110 on the direct path.
     */
    public synchronized int svsabortsnap(String volname,
					 String snapsetname,
					 int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, false)))
	    return rc;

	operation = 110;
	this.volname = volname;
	this.snapsetname = snapsetname;
	this.rseq = rseq;
	nativeThread = false;
	notify();
	return 0;
    }

    /**
     * Queues code 112 on the socket path; it is the only request that stores primsnapname.
     */
    public synchronized int svsinitiatebackup(String secpath,
					      String primsys,
					      String primpath,
					      String primsnapname,
					      int kbs,
					      int tries,
					      int rseq) {
	if (operation != 0)
	    return 19;

	int rc;
	if (0 != (rc = checkPerm(true, true)))
	    return rc;
	
	operation = 112;
	this.secpath = secpath;
	this.primsys = primsys;
	this.primpath = primpath;
	this.primsnapname = primsnapname;
	this.kbs = kbs;
	this.tries = tries;
	this.rseq = rseq;
	nativeThread = true;
	notify();
	return 0;
    }

    /**
     * Returns 19 when idle. The flags are set outside the lock, and the read loop checks abortFlag
     * only before it reads the next message.
     */
    public int abort() {
	synchronized(this) {
	    if (operation == 0)
	        return 19;
	}
	aborting = true;
	abortFlag = true;
	return 0;
    }

    /**
     * Returns the thread to idle; operation set to 0 is what reopens the request methods.
     */
    private void resetThread() {
	abortFlag = false;
	aborting = false;
	errcode = 0;
	session_num = -1;
	generation_num = -2;
	nativeThread = true;
	operation = 0;
    }

    public void run() {
	SVReturnType svrt;
	Socket s;
	DataInputStream in;
	BufferedInputStream bin;
	byte[] buf;

	s = null;
	svrt = null;
	in = null;
	bin = null;
	buf = new byte[1024];

	while (true) {
	    try {
		// An interrupt seen here closes any socket left from the previous operation and ends the
		// thread.
		if (isInterrupted()) {
		    try {
			if (s != null)
			    s.close();
		    } catch (Exception ex) {
		    }
		    break;
		}
		// sleep/wait for our initial command
		synchronized (this) {
		    // The loop repeats the check after each wake-up, so only a nonzero operation code gets
		    // past it.
		    while (operation == 0) {
			wait();		// go to sleep
		    }
		}
		// Direct path: one native call, one report, then reset without touching the socket or
		// ndmpAbortSession.
		if (!nativeThread) {
		    svrt = null;
		    try {
			switch (operation) {
			case 106:
			    svrt = svsstartdeleterel(secpath);
			    break;
			case 109:
			    svrt = svsstartaborttransfer(secsys,
							 secpath,
							 no_restart,
							 false);
			    break;
			case 110:
			    svrt = svsstartabortsnap(volname,
						     snapsetname);
			    break;
			case 111:
			    svrt = svsstartreleaserel(secpath,
			    			      primsys,
			    			      primpath);
			    break;
			default:
			    throw new Exception
				("Unknown data operation");
			}
			// The log line, if any, is sent before finished; a null result is reported with the
			// fallback code 542114563.
			if (svrt != null) {
			    if (null != svrt.logString)
				svsif.logMessage(0,
						 svrt.logtype, svrt.logString);
			    svsif.finished(operation, svrt.errcode, rseq, 0, 0, 0, 0, 0);
			} else {
			    svsif.finished(operation,
					   542114563, rseq, 0, 0, 0, 0, 0);
			}
		    } catch (Exception ex) {
		    }
		    // An unknown code throws into the empty catch, so it is reset here without any
		    // finished report.
		    resetThread();
		    continue;
		}
		try {
		    // The handshake is five ints: VERIFY, LOG, FINISHED, the session number and the
		    // generation number.
		    s = new Socket(InetAddress.getByName("127.0.0.1"), NDMPDPORT);
		    bin = new BufferedInputStream(s.getInputStream(), 1024);
		    in = new DataInputStream(bin);
		    if (in.readInt() != VERIFY) {
			throw new NdmpInternalException("Error contacting ndmp kernel thread");
		    }
		    if (in.readInt() != NDMP_SVS_SEND_LOG) {
			throw new NdmpInternalException("Error contacting dump thread");
		    }
		    if ((in.readInt() != NDMP_SVS_SEND_FINISHED)) {
			throw new NdmpInternalException("Error contacting dump thread");
		    }
		    session_num = in.readInt();
		    generation_num = in.readInt();

		    // errcode is set before the throw so that the generic catch keeps 22 rather than the
		    // fallback code.
		    if (session_num < 0) {
			errcode = 22;
			throw new NdmpInternalException
			    ("No ndmp kernel thread available.");
		    }

		    switch (operation) {
		    case 107:
			if (1 != svsstartcreatesnap(operation,
						    session_num,
						    volname,
						    snapsetname,
						    rseq))
			    throw new NdmpInternalException
				("Snapvault operation could not start");
			break;

		    case 104:
			if (1 != svsstartcreaterel(operation,
						   session_num,
						   secpath,
						   primsys,
						   primpath,
						   kbs,
						   tries,
						   rseq))
			    throw new NdmpInternalException
				("Snapvault operation could not start");
			break;

		    case 105:
			if (1 != svsstartrestartrel(operation,
			    			    session_num,
			    			    secpath,
			    			    rseq))
			    throw new NdmpInternalException
				("Snapvault operation could not start");
			break;

		    case 108:
			if (1 != svsstarttransferbackup(operation,
							session_num,
							secpath,
							kbs,
							snapname))
			    throw new NdmpInternalException
				("Snapvault operation could not start");
			break;

		    case 112:
			if (1 != svsstartinitiatebackup(operation,
							session_num,
							secpath,
							primsys,
							primpath,
							primsnapname,
							kbs,
							tries,
							rseq))
			    throw new NdmpInternalException
				("Snapvault operation could not start");
			break;

		    default:
			throw new Exception
			    ("Unknown data operation");
		    }

		    /* start reading from pipe */

		    while (!abortFlag && !isInterrupted()) {
			int len;
			int msgtype;
			int rc;

			if ((in.readInt() != VERIFY)) {
			    throw new NdmpInternalException("SVSThread data stream misaligned");
			}
			// read and discard the second header word
			in.readInt();

			msgtype = in.readInt();
			switch (msgtype) {
			// The body is seven ints, read in order and forwarded; setting abortFlag leaves the
			// loop, and errcode stays 0 so finally does not report a second time.
			case NDMP_SVS_SEND_FINISHED:
			    rc = in.readInt();
			    rseq = in.readInt();
			    sid = in.readInt();
			    cpcnt = in.readInt();
			    timeval = in.readInt();
			    fsid = in.readInt();
			    update_id = in.readInt();
			    svsif.finished(operation, rc, rseq, sid,
					   cpcnt, timeval, fsid, update_id);
			    abortFlag = true;
			    break;
			// The body is a log type, a length and that many bytes. buf only grows, so a 3000-byte
			// message replaces the 1024-byte buffer for all later messages. A negative length
			// makes readFully throw, which the generic catch handles.
			case NDMP_SVS_SEND_LOG:
			    msgtype = in.readInt();
			    len = in.readInt();
			    if (len > buf.length) {
				buf = new byte[len];
			    }
			    in.readFully(buf, 0, len);
			    svsif.logMessage(operation, msgtype, new String(buf, 0, len));
			    break;
			// Other types are skipped after their three header words.
			default:
			    break;
			}
		    }
		} catch (UnknownHostException ex) {
		    errcode = 542114563;
		    svsif.debugLog(10, "UnknownHostException: ", ex);
		} catch (Exception ex) {
		    // Keeps a code that was set earlier, such as 22, and otherwise uses the fallback code.
		    if (0 == errcode) {
			errcode = 542114563;
		    }
		    try {
			svsif.logMessage(operation, 3, ex.getMessage());
		    } catch (Exception ex2) {
		    }
		    svsif.debugLog(10, "SVSThread Exception: ", ex);
		} catch (OutOfMemoryError ex) {
		    errcode = 542114563;
		    svsif.debugLog(10, "OutOfMemoryError: ", ex);
		} finally {
		    try {
			if (s != null) {
			    s.close();
			}
		    } catch (Exception ex) {
		    }
		    boolean interrupted = false;
		    while (1 == ndmpAbortSession(session_num, generation_num, abortFlag)) {
			try {
			    Thread.sleep(500);
			} catch (InterruptedException ex) {
			    interrupted = true;
			}
		    }
		    if (interrupted) {
			interrupt();
		    }
		    if (errcode != 0) { // if success, then we notified already
			try {
			    svsif.finished(operation,
					   errcode, rseq, 0, 0, 0, 0, 0);
			} catch (Exception ex) {
			}
		    }
		    resetThread();
		}
	    } catch (InterruptedException ex) {
		break;
	    }
	}
    }

    /**
     * For 104, 108 and 112 it aborts the transfer for the local host and secpath; for 107 it does
     * the same with reset_fs_info true. It then sets abortFlag and interrupts, which wakes wait()
     * or is seen at the loop checks.
     */
    protected void killThread() {
	switch (operation) {
	    case 104:
	    case 108:
	    case 112:
		// this should handle any data operations aborting
		svsstartaborttransfer(ONTAP.getLocalHostName(),
				      secpath, false, false);
		break;
	    case 107:
		svsstartaborttransfer(ONTAP.getLocalHostName(),
				      secpath, false, true);
		break;
	    default:
		break;
	}
	abortFlag = true;
	synchronized (this) {
	    interrupt();
	}
    }
}
