/*
 * Runs one worker thread per session that carries out SnapMirror requests one at a time. The
 * request methods are called from other threads: under the object lock each returns 19 if an
 * operation is still pending, otherwise stores its arguments in fields, sets operation to a
 * non-zero code and calls notify to wake run. When nativeThread is false, run handles codes 54 and
 * 56 by calling native methods directly and reports through smif. Otherwise it connects to a local
 * port, reads a handshake giving a kernel session and generation, starts the native transfer for
 * code 48, 49 or 50, then reads framed log and finished messages until done or aborted. After each
 * operation resetThread sets operation back to 0 so the next request is accepted.
 */
package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import netapp.util.ONTAP;

class SMThread extends Thread {

    private static final int NDMPDPORT = 32243;

    /**
     * Marker expected as the first int of the handshake and of every message frame; a mismatch
     * raises an exception and ends the operation.
     */
    private static final int VERIFY = 0xdeadbeef;

    /**
     * Message type values in the stream; the handshake must carry NDMP_SM_SEND_LOG and then
     * NDMP_SM_SEND_FINISHED, in that order.
     */
    private static final int NDMP_SM_SEND_FINISHED = 0;

    private static final int NDMP_SM_SEND_LOG = 4;

    /**
     * A non-zero value makes run's finally block report it through smif.finished; it stays 0 when
     * the stream delivered its own finished message.
     */
    private int errcode;

    /**
     * Ends run's read loop; set by abort, by killThread and after a finished message, and passed
     * to ndmpAbortSession.
     */
    private boolean abortFlag;

    /**
     * Kernel session and generation read from the handshake; resetThread sets them to -1 and -2,
     * so ndmpAbortSession gets those values when the handshake was never read.
     */
    private int session_num;

    private int generation_num;

    private int environentries;

    private String[] environkey;

    private String[] environval;

    /**
     * Code of the pending request; 0 means idle and is the only state in which the request methods
     * accept work.
     */
    private int operation;

    private Properties environ;

    private int sessionid;

    private SnapMirrorIf smif;

    private boolean aborting;

    private String volname;

    private String src_snap;

    private String dst_snap;

    private String src_sys;

    private String dst_sys;

    private String src_path;

    private String dst_path;

    private int throttle;

    private int reltype;

    private int method;

    private int granularity;

    private int rsequence;

    private int sid;

    private int cpcnt;

    private int timeval;

    private boolean no_restart;

    private boolean mig_check;

    /**
     * Chooses run's path: true makes run use the kernel socket, false makes it call the quiesce or
     * migrate native directly. initialize, update and resync leave it as it was.
     */
    private boolean nativeThread;

    public SMThread(int sesid) throws Exception {
        super("SMThread-" + sesid);
        this.sessionid = sesid;
        // smif and the idle state are set up before start, so run sees them initialized when it
        // first waits.
        this.smif = (SnapMirrorIf) ExtIfFactory.getExtIf(this.sessionid,
                "SnapMirror");
        resetThread();
        start();
    }

    /**
     * Hands a property set to run as operation 48; like every request setter it returns 19 without
     * changing anything while another operation is pending, and notify wakes run's wait loop.
     */
    public synchronized int initialize(Properties pset) {
        if (operation != 0)
            return 19;
        operation = 48;
        environ = pset;
        notify();
        return 0;
    }

    /**
     * Same hand-off as initialize, posting operation 49.
     */
    public synchronized int update(Properties pset) {
        if (operation != 0)
            return 19;
        operation = 49;
        environ = pset;
        notify();
        return 0;
    }

    /**
     * Same hand-off as initialize, posting operation 50.
     */
    public synchronized int resync(Properties pset) {
        if (operation != 0)
            return 19;
        operation = 50;
        environ = pset;
        notify();
        return 0;
    }

    /**
     * Only the pending check holds the lock; abortFlag is tested by run between frames, so the
     * read loop stops at its next frame boundary rather than in the middle of a read.
     */
    public int abort() {
        synchronized (this) {
            if (operation == 0)
                return 19;
        }
        abortFlag = true;
        return 0;
    }

    /**
     * Stores every field that run passes to smstartrel, marks the request native and posts
     * operation 48; the writes happen under the lock before notify, so run reads them after it
     * wakes.
     */
    public synchronized int startrelationship(String dsys, String dpath,
            String ssys, String spath, int rtype, int thrott,
            String initsrcsmap, String initdstsmap, int sequence) {
        if (operation != 0)
            return 19;
        dst_sys = dsys;
        dst_path = dpath;
        src_sys = ssys;
        src_path = spath;
        reltype = rtype;
        throttle = thrott;
        src_snap = initsrcsmap;
        dst_snap = initdstsmap;
        nativeThread = true;
        rsequence = sequence;
        operation = 48;
        notify();
        return 0;
    }

    /**
     * Like startrelationship but for smtransferupdate with operation 49; dst_sys is not touched
     * and keeps any earlier value.
     */
    public synchronized int updatetransfer(String dpath, String ssys,
            String spath, int rtype, int thrott, String lastsrcsmap,
            String lastdstsmap, int sequence) {
        if (operation != 0)
            return 19;
        dst_path = dpath;
        src_sys = ssys;
        src_path = spath;
        src_snap = lastsrcsmap;
        dst_snap = lastdstsmap;
        reltype = rtype;
        throttle = thrott;
        nativeThread = true;
        rsequence = sequence;
        operation = 49;
        notify();
        return 0;
    }

    /**
     * Posts operation 50; src_snap and dst_snap are left as earlier calls set them.
     */
    public synchronized int restartrelationship(String dpath, String ssys,
            String spath, int rtype, int thrott, int sequence) {
        if (operation != 0)
            return 19;
        dst_path = dpath;
        src_sys = ssys;
        src_path = spath;
        reltype = rtype;
        throttle = thrott;
        nativeThread = true;
        rsequence = sequence;
        operation = 50;
        notify();
        return 0;
    }

    /**
     * Posts operation 56 on the non-native path; run passes mig_check to smmigraterel as its
     * dryrun argument.
     */
    public synchronized int migrate(String ssys, String spath, String dsys,
            String dpath, int rtype, int thrott, boolean mcheck, int sequence) {
        if (operation != 0)
            return 19;
        dst_sys = dsys;
        dst_path = dpath;
        src_sys = ssys;
        src_path = spath;
        reltype = rtype;
        throttle = thrott;
        mig_check = mcheck;
        nativeThread = false;
        rsequence = sequence;
        operation = 56;
        notify();
        return 0;
    }

    /**
     * Posts operation 54 on the non-native path, using only dst_path and reltype.
     */
    public synchronized int quiesce(String dpath, int rtype, int sequence) {
        if (operation != 0)
            return 19;
        dst_path = dpath;
        reltype = rtype;
        nativeThread = false;
        rsequence = sequence;
        operation = 54;
        notify();
        return 0;
    }

    /**
     * Returns an SMStatus built from -19 when idle. Otherwise it copies the names under the lock
     * and calls smstatus outside it, so the native call does not block the request setters. With a
     * property set the values come from the keys SRCFILER, SRCPATH and DSTPATH; without one they
     * come from the fields set by the relationship methods.
     */
    public SMStatus status() {
        String dst = null;
        String srcpath;
        String dstpath;

        synchronized (this) {
            if (operation == 0)
                return (new SMStatus(-19));
            Properties env = environ;
            if (env == null) {
                dst = src_sys;
                srcpath = src_path;
                dstpath = dst_path;
            } else {
                if (env.containsKey("SRCFILER")) {
                    dst = (String) env.get("SRCFILER");
                }
                srcpath = (String) env.get("SRCPATH");
                dstpath = (String) env.get("DSTPATH");
            }
        }
        return (smstatus(dst, srcpath, null, dstpath));
    }

    /**
     * Forwards to smstatus without reading or changing the thread state, so it also answers while
     * idle.
     */
    public SMStatus relstatus(String dstsys, String dstpath,
            String srcsys, String srcpath) {
        return (smstatus(dstsys, dstpath, srcsys, srcpath));
    }

    /**
     * Returns to idle: operation 0 lets the request methods accept work again, and abortFlag and
     * errcode are cleared for the next request. Relationship fields and nativeThread are left as
     * they are.
     */
    private synchronized void resetThread() {
        abortFlag = false;
        aborting = false;
        environ = null;
        errcode = 0;
        session_num = -1;
        generation_num = -2;
        operation = 0;
    }

    public void run() {

        Socket socketfromkernel = null;
        BufferedInputStream bis = null;
        DataInputStream datain = null;

        // Reusable buffer for log text; it grows to the largest message length seen and never
        // shrinks.
        byte[] buf = new byte[1024];

        try {
            while (!isInterrupted()) {
                synchronized (this) {
                    // Blocks until a request setter stores a non-zero operation and calls notify;
                    // the loop also guards against spurious wakeups.
                    while (operation == 0)
                        wait();
                }

                if (!nativeThread) {
                    SMReturnType rs = null;
                    try {
                        switch (operation) {
                        case 54:
                            rs = smquiescerel(operation, session_num, dst_path,
                                    reltype);
                            break;
                        case 56:
                            rs = smmigraterel(operation, session_num, src_sys,
                                    src_path, dst_sys, dst_path, reltype,
                                    throttle, mig_check);
                            break;
                        default:
                            throw new Exception("Unknown data operation");

                        }
                        // A null result from the native call is reported as code 542114307, the
                        // same code used when the call throws.
                        if (null != rs) {
                            if (null != rs.logString)
                                smif.logMessage(0,
                                        rs.logtype, rs.logString);
                            smif.finished(operation, rs.errcode,
                                    rsequence);
                        } else {
                            smif.finished(operation, 542114307,
                                    rsequence);
                        }
                    } catch (Exception ee) {
                        smif.debugLog(10,
                                "SMThread Exception: ", ee);
                        try {
                            smif.finished(operation, 542114307,
                                    rsequence);
                        } catch (Exception e2) {
                        }
                    }
                    // resetThread runs whether the native call returned or threw, so the thread
                    // goes back to waiting either way.
                    resetThread();
                    continue;
                }

                try {
                    // Each socket-path operation opens its own connection; the finally block below
                    // closes it.
                    socketfromkernel = new Socket(InetAddress
                            .getByName("127.0.0.1"), NDMPDPORT);
                    bis = new BufferedInputStream(socketfromkernel
                            .getInputStream(), 1024);
                    datain = new DataInputStream(bis);

                    // Handshake layout: VERIFY, NDMP_SM_SEND_LOG and NDMP_SM_SEND_FINISHED in
                    // order, then the session and generation numbers.
                    if (datain.readInt() != VERIFY)
                        throw new netapp.daemons.ndmpd.NdmpInternalException(
                                "Error contacting ndmp kernel thread");

                    if (datain.readInt() != NDMP_SM_SEND_LOG)
                        throw new netapp.daemons.ndmpd.NdmpInternalException(
                                "Error contacting dump thread");

                    if (datain.readInt() != NDMP_SM_SEND_FINISHED)
                        throw new netapp.daemons.ndmpd.NdmpInternalException(
                                "Error contacting dump thread");
                    session_num = datain.readInt();
                    generation_num = datain.readInt();
                    // A negative session number means no kernel session was assigned; errcode 22
                    // survives because the generic handler below only fills errcode when it is
                    // still 0.
                    if (session_num < 0) {
                        errcode = 22;
                        throw new netapp.daemons.ndmpd.NdmpInternalException(
                                "No ndmp kernel thread available.");
                    }

                    // The native start routines signal success by returning 1; any other value
                    // raises an exception and takes the error path.
                    switch (operation) {
                    case 48:
                        if (1 != smstartrel(operation, session_num, dst_sys,
                                dst_path, src_sys, src_path, reltype, throttle,
                                src_snap, dst_snap, rsequence))
                            throw new netapp.daemons.ndmpd.NdmpInternalException(
                                    "Snapmirror operation could not start");
                        break;
                    case 49:
                        if (1 != smtransferupdate(operation, session_num,
                                dst_path, src_sys, src_path, reltype, throttle,
                                src_snap, dst_snap, rsequence))
                            throw new netapp.daemons.ndmpd.NdmpInternalException(
                                    "Snapmirror operation could not start");
                        break;
                    case 50:
                        if (1 != smrestartrel(operation, session_num, dst_path,
                                src_sys, src_path, reltype, throttle, rsequence))
                            throw new netapp.daemons.ndmpd.NdmpInternalException(
                                    "Snapmirror operation could not start");
                        break;
                    default:
                        throw new Exception("Unknown data operation");

                    }

                    // Frame layout: VERIFY, an ignored int, a type int, then for FINISHED a result
                    // int, and for LOG a message int, a length and that many bytes. Other type
                    // values consume only the three header ints.
                    while (!abortFlag && !isInterrupted()) {
                        if (datain.readInt() != VERIFY)
                            throw new netapp.daemons.ndmpd.NdmpInternalException(
                                    "SMThread data stream misaligned");
                        datain.readInt(); // unused header field
                        switch (datain.readInt()) {
                        case NDMP_SM_SEND_FINISHED:
                            int result = datain.readInt();
                            smif.finished(operation, result, rsequence);
                            // A finished message ends the loop; errcode stays 0, so the finally
                            // block does not report a second finish.
                            abortFlag = true;
                            break;
                        case NDMP_SM_SEND_LOG:
                            int logmsg = datain.readInt();
                            int length = datain.readInt();
                            // Example: a 3000-byte log message replaces the 1024-byte buffer with
                            // a 3000-byte one, which later smaller messages reuse.
                            if (length > buf.length)
                                buf = new byte[length];
                            datain.readFully(buf, 0, length);
                            smif.logMessage(operation, logmsg, new String(
                                    buf, 0, length));
                            break;
                        default:
                            break;
                        }
                    }
                } catch (UnknownHostException e) {
                    errcode = 542114307;
                    smif.debugLog(10,
                            "UnknownHostException: ", e);
                } catch (Exception e) {
                    // Keeps a more specific code that was already set, such as 22 from the session
                    // check.
                    if (0 == errcode)
                        errcode = 542114307;
                    try {
                        smif.logMessage(operation, 3, e
                                .getMessage());
                    } catch (Exception ee) {
                    }
                    smif.debugLog(10,
                            "SMThread Exception: ", e);
                } catch (OutOfMemoryError e) {
                    errcode = 542114307;
                    smif.debugLog(10,
                            "OutOfMemoryError: ", e);
                } finally {
                    // Runs on success and on failure. It closes the socket and then repeats
                    // ndmpAbortSession every 500 ms for as long as the call returns 1.
                    try {
                        if (socketfromkernel != null)
                            socketfromkernel.close();
                    } catch (Exception e) {
                    }
                    // keep retrying while the session abort reports 1
                    while (1 == ndmpAbortSession(session_num, generation_num,
                            abortFlag))
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt status that the exception cleared, so the
                            // outer while condition sees it and the thread exits after this
                            // operation.
                            interrupt();
                            break;
                        }
                    // Reports a finish only when an error path set errcode; a successful stream
                    // already reported one through its FINISHED message.
                    if (errcode != 0)
                        try {
                            smif.finished(operation, errcode, rsequence);
                        } catch (Exception ee) {
                        }
                    resetThread();
                }
            } // while(!isInterrupted())
        } catch (InterruptedException ex) {
            // thread interrupted
        } finally {
            // Closes the last socket again for the case where the loop ended through the
            // InterruptedException from wait; closing an already closed socket has no effect.
            try {
                if (socketfromkernel != null)
                    socketfromkernel.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Stops the thread for good. If an operation is pending, it asks abortThread to abort the
     * transfer, using the local host name when dst_sys is null or empty, or logs that it could not
     * when no abort thread is given. It then marks the thread idle, sets abortFlag and interrupts,
     * which ends a wait in run or the outer loop.
     */
    protected void killThread(SMAbortThread abortThread) {
        if (operation != 0) {
            if (abortThread != null) {
                if (dst_sys == null)
                    dst_sys = ONTAP.getLocalHostName();

                if (dst_sys.equals(""))
                    dst_sys = ONTAP.getLocalHostName();

                abortThread.smaborttransfer(dst_sys, dst_path, reltype, false,
                        rsequence);
            } else if (smif != null)
                try {
                    smif.logMessage(operation, 2,
                            "Ongoing transfer operation could not be aborted.\n");
                } catch (Exception ee) {
                }
        }
        operation = 0;
        abortFlag = true;
        synchronized (this) {
            interrupt();
        }
    }

    // entry function calls for calling the jni code
    private native int smstartop(int operation, int sessionid,
            java.lang.String[] envkeys, java.lang.String[] envval);

    private native void smabort(java.lang.String volname, String dstpath);

    private native SMStatus smstatus(java.lang.String srcsys,
            java.lang.String srcpath, java.lang.String dstsys,
            java.lang.String dstpath);

    /**
     * run treats a return of 1 as "retry" and calls again after a 500 ms sleep.
     */
    private native int ndmpAbortSession(int sessid, int gennum,
            boolean abortflag);

    /**
     * run treats only a return of 1 as a started transfer; the same holds for smtransferupdate and
     * smrestartrel.
     */
    private native int smstartrel(int operation, int sessionid,
            java.lang.String dstsys, java.lang.String dstpath,
            java.lang.String srcsys, java.lang.String srcpath, int reltype,
            int throttle, java.lang.String initialsmap,
            java.lang.String lastsmapsrc, int rsequence);

    private native int smtransferupdate(int operation, int sessionid,
            java.lang.String dstpath, java.lang.String srcsys,
            java.lang.String srcpath, int reltype, int throttle,
            java.lang.String initialsmap, java.lang.String lastsmapsrc,
            int rsequence);

    private native int smrestartrel(int operation, int sessionid,
            java.lang.String dstpath, java.lang.String srcsys,
            java.lang.String srcpath, int reltype, int throttle, int rsequence);

    /**
     * The returned SMReturnType carries the errcode and optional log text that run forwards to
     * smif; a null result counts as failure.
     */
    private native SMReturnType smquiescerel(int operation, int sessionid,
            java.lang.String dstpath, int reltype);

    private native SMReturnType smmigraterel(int operation, int sessionid,
            String srcsys, String srcpath, String dstsys, String dstpath,
            int reltype, int throttle, boolean dryrun);
}
