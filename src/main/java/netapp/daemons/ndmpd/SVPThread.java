/*
 * Runs one worker thread per session that carries out one requested operation at a time. The
 * public svp* methods are called from other threads under the object's lock. Each refuses with 19
 * while an operation is pending, checks permissions natively, stores its parameters and an
 * operation code, then notifies the worker. run waits until that code is nonzero, then takes one
 * of two paths: codes 97 and 99 go through a direct native call, while codes 96 and 98 open a
 * loopback socket, start the native operation and relay log and finished messages to SnapVaultPIf.
 * resetThread sets the code back to 0 after each operation, and killThread ends the loop.
 */
package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import netapp.util.ONTAP;

/** This class handles per-session SVP threads.
  */
class SVPThread extends Thread {
    /**
     * Loopback port that the socket path connects to for codes 96 and 98.
     */
    private static final int NDMPDPORT = 32243;
    /**
     * Marker word that must open the handshake and every message header; any other value aborts
     * the operation.
     */
    private static final int VERIFY = 0xdeadbeef;
    /**
     * Message type whose payload is six ints, ending the data loop.
     */
    private static final int   NDMP_SVP_SEND_FINISHED      = 0x00000000;
    /**
     * Message type carrying a log code, a length and that many bytes; the handshake also expects
     * it as its second int.
     */
    private static final int   NDMP_SVP_SEND_LOG           = 0x00000004;


    /**
     * A nonzero value left here when the socket path ends makes run's finally send a finished
     * report with it.
     */
    private int          errcode;
    /**
     * Ends the data loop; it is set by a finished message or by killThread and passed to
     * ndmpAbortSession.
     */
    private boolean      abortFlag;
    /**
     * Stays -1 until the handshake supplies a value; a negative value from the handshake means no
     * native session is available.
     */
    private int          session_num;
    private int          generation_num;
    /**
     * 0 means idle and makes run wait; a nonzero code means a request is queued, so every svp*
     * method returns 19 until resetThread clears it.
     */
    private int          operation;
    private int          sessionid;
    /**
     * Receives every log line and finished report produced by run.
     */
    private SnapVaultPIf svpif;

    // parameters of the pending operation
    private String      volname;
    private String      snapname;
    private String      srcsys;
    private String      srcpath;
    private String      dstsys;
    private String      dstpath;
    private int         throttle;
    private int         method;
    private int         granularity;
    private int         rseq;
    private int         sid;
    private int		cpcnt;
    private int		timeval;
    private boolean     no_restart;
    /**
     * Selects the path in run: true for the socket path, false for the direct native call.
     */
    private boolean     nativeThread;
    /**
     * Written from the last finished message; resetThread leaves it untouched, so it keeps its
     * value after the operation ends.
     */
    private int         fsid;
    private int         extVersion;


    /* constructor: bring up session specific info */
    public SVPThread (int sessionid) throws Exception {
        super ("SVPThread-" + sessionid);
        this.sessionid = sessionid;
        // The returned object is cast, so an object of another type fails the constructor before
        // the thread starts.
        svpif = (SnapVaultPIf) ExtIfFactory.getExtIf (this.sessionid, "SnapVaultP");

        // reset our state to 'uninit'
        resetThread ();

        // start thread
        start ();
    }


    public synchronized int getFsid() {
		return fsid;
    }

    public synchronized void setExtVersion(int version){
	extVersion = version;
    }

    public synchronized int getExtVersion(){
        return extVersion;
    }


    /**
     * Queues code 96 for the socket path; it returns 0 when queued, 19 when busy, or the nonzero
     * checkPerm result unchanged.
     */
    public synchronized int svpcreatesnap (String volname, String snapname,
        int rseq, int extVersion) {

        // already busy with an operation
        if (operation != 0)
        {
            return 19;
        }

        // check permissions
        int errcode;
        // A nonzero result leaves the thread idle, with no fields changed.
        if( 0 != ( errcode = checkPerm(true, true) ) ) return errcode;

        operation = 96;
        this.volname = volname;
        this.snapname = snapname;
        this.rseq = rseq;
        this.setExtVersion(extVersion);
        nativeThread = true;
        // The lock is held here, so the waiting worker resumes only after this method returns.
        notify ();
        return 0;
    }


    /* Mark abort operation and wake up thread */
    public synchronized int svpaborttransfer (String dstsys, String dstpath,
        boolean no_restart, int rseq) {

        // Queues code 97, which run handles by a direct native call, not the socket path.
        if (operation != 0) {
            return 19;
        }

        // check permissions
        int errcode;
        if( 0 != ( errcode = checkPerm(true, false) ) ) return errcode;

        operation = 97;

        this.dstsys = dstsys;
        this.dstpath = dstpath;
        this.no_restart = no_restart;
        this.rseq = rseq;
        // Routes this request to the direct path in run.
        nativeThread = false;
        notify ();
        return 0;
    }


    /* Mark operation and wake up thread */
    public synchronized int svprecoverbackup(String srcsys, String srcpath,
        String dstpath, String snapname, int throttle, int method,
        int granularity, int rseq) {

        // Queues code 98 for the socket path; this is the only code that killThread aborts
        // natively.
        if (operation != 0)
        {
            return 19;
        }

        // check permissions
        int errcode;
        if( 0 != ( errcode = checkPerm(true, true) ) ) return errcode;


        operation = 98;
        this.srcsys = srcsys;
        this.srcpath = srcpath;
        this.dstpath = dstpath;
        this.snapname = snapname;
        this.throttle = throttle;
        this.method = method;
        this.granularity = granularity;
        this.rseq = rseq;
        nativeThread = true;
        notify ();
        return 0;
    }

    /* Mark operation and wake up thread */
    public synchronized int svpreleaserel(String srcpath, String dstsys,
        String dstpath, int rseq) {

        // Queues code 99, which run handles by a direct native call with srcpath, dstsys and
        // dstpath.
        if (operation != 0)
        {
            return 19;
        }

        // check permissions
        int errcode;
        if( 0 != ( errcode = checkPerm(true, true) ) ) return errcode;

        operation = 99;
        this.srcpath = srcpath;
        this.dstsys = dstsys;
        this.dstpath = dstpath;
        this.rseq = rseq;
        nativeThread = false;
        notify ();
        return 0;
    }


    /* helper routine to reset thread contents */
    private void resetThread () {
        // Clearing operation to 0 reopens the thread for requests; parameter fields, fsid and
        // extVersion keep their old values.
        abortFlag = false;
        errcode = 0;
        session_num = -1;
        generation_num = -2;
        nativeThread = true;
        rseq = 0;
        operation = 0;
    }

    /* the thread: sit and wait for work, abort work, or die. */
    public void run() {
        // Declared outside the loop so the outer finally can close the most recent socket.
        Socket        s = null;
        DataInputStream sin = null;
        BufferedInputStream bin = null;
        // Reused for every log message and grown only when one is longer.
        byte[] log_str_bytes = new byte[1024];

        try {
            // Waiting throws InterruptedException on interrupt, which reaches the outer catch and
            // ends the thread.
            while( !isInterrupted() ) {

                /* Wait for next task */
                synchronized(this) {
                   // The loop repeats after spurious wakeups; only an svp* call or resetThread
                   // changes operation, always under the lock.
                   while( operation == 0 )
                       wait();
                }

                // Non-native operations are handled by a direct native call;
                // native operations report back over a local socket.

                if (!nativeThread)
                {
                    // A null result is reported as failure code 542114563.
                    SVReturnType svrt = null;
                    try
                    {
                        switch (operation)
                        {
                        case 97:
                            svrt = svpstartaborttransfer(dstsys, dstpath,
                                no_restart, true, false);
                            break;
                        case 99:
                            svrt = svpstartreleaserel(srcpath, dstsys, dstpath);
                            break;
                        default:
                            throw new Exception("Unknown data operation");
                        }
                        if( null != svrt )
                        {
                            if( null != svrt.logString )
                            {
                                svpif.logMessage(0, svrt.logtype,
                                    svrt.logString);
                            }
                            // The direct path has no sid, count or time values, so zeros are sent.
                            svpif.finished (operation, svrt.errcode, rseq, 0,
                                0, 0);
                        }
                        else
                        {
                            svpif.finished( operation, 542114563, rseq, 0, 0, 0);
                        }
                    }
                    catch (Exception e)
                    {
                        // ignore failures while reporting
                    }

                    // reset state to unused
                    resetThread();
                    // Skips the socket block, so ndmpAbortSession and the finally report are not
                    // run for this path.
                    continue;
                }

                try {

                    /* Contact ndmpd jni thread */
                    s = new Socket( InetAddress.getByName( "127.0.0.1" ), NDMPDPORT );
                    bin = new BufferedInputStream(s.getInputStream(), 1024 );
                    sin = new DataInputStream( bin );

                    /* Get session and generation numbers */
                    if( sin.readInt() != VERIFY )
                        throw new NdmpInternalException( "Error contacting ndmp kernel thread" );
                    if( sin.readInt() != NDMP_SVP_SEND_LOG )
                        throw new NdmpInternalException( "Error contacting dump thread" );
                    if( sin.readInt() != 0x0 )
                        throw new NdmpInternalException( "Error contacting dump thread" );
                    session_num = sin.readInt();
                    generation_num = sin.readInt();
                    if( session_num < 0 ) {
                        errcode = 22;
                        throw new NdmpInternalException( "No ndmp kernel thread available." );
                    }

                    /* Get to work */
                    switch(operation) {
                        case 96:
                            // The native start must return exactly 1; any other value is treated
                            // as failure.
                            if( 1 != svpstartsnapcreate (operation,session_num,
                                volname,snapname,rseq) ) {
                                    throw new NdmpInternalException(
                                        "Snapvault operation could not start" );
                            }
                            break;
                        case 98:
                            if( 1 != svpstartrecoverbackup (operation,session_num,
                                srcsys,srcpath,dstpath,snapname,throttle,method,
                                granularity,rseq) ) {
                                    throw new NdmpInternalException(
                                        "Snapvault operation could not start");
                            }
                                break;
                        default:
                            throw new Exception("Unknown data operation");
                    }

                    /* Loop on data socket */
                    while( !abortFlag && !isInterrupted() ) {

                        /* Read message header */
                        if( sin.readInt() != VERIFY )
                            throw new NdmpInternalException( "SVPThread data stream misaligned" );
                        // A header is VERIFY, a tag and a type, in that order.
                        sin.readInt(); // message tag, unused

                        // Other types read no payload, so the next header read starts on whatever
                        // bytes follow.
                        switch( sin.readInt() ) {
                            case NDMP_SVP_SEND_FINISHED:
                                // Payload order: error code, rseq, sid, cpcnt, timeval, fsid; the
                                // rseq read here replaces the queued one.
                                int finish_errcode = sin.readInt();
                                rseq = sin.readInt();
                                sid = sin.readInt();
				cpcnt = sin.readInt();
				timeval = sin.readInt();
                                fsid = sin.readInt();
                                svpif.finished (operation, finish_errcode, rseq, sid,
                                    cpcnt, timeval);
                                // Ends the data loop and is passed to ndmpAbortSession as true.
                                abortFlag = true;
                                break;
                            case NDMP_SVP_SEND_LOG:
                                int log_errcode = sin.readInt();
                                // With n = 1500 the buffer grows from 1024 to 1500; a later n =
                                // 200 reuses it.
                                int n = sin.readInt();

                                // reallocate read buffer
                                if( n > log_str_bytes.length )
                                    log_str_bytes = new byte[n];

                                // read log message
                                sin.readFully(log_str_bytes,0,n);
                                svpif.logMessage(operation, log_errcode, 
                                    new String(log_str_bytes,0,n) );
                                break;
                        }
                    }

                /* couldn't find jni thread */
                } catch( UnknownHostException e ) {
                    // Raised when the loopback address cannot be resolved.
                    errcode = 542114563;
                    svpif.debugLog(10, "UnknownHostException: ", e);

                /* caught a generic exception */
                } catch (Exception e) {
                    if( 0 == errcode ) errcode = 542114563;
                    // post the error message to the listeners
                    try { svpif.logMessage(operation, 0x3, e.getMessage()); }
                        catch(Exception f) { }
                    errcode = 542114563;
                    svpif.debugLog(10, "SVPThread Exception: ", e);


                /* Ouch, caught OutOfMemoryError */
                } catch( OutOfMemoryError e ) {
                    errcode = 542114563;
                    svpif.debugLog(10, "OutOfMemoryError: ", e);

                /* make sure we return to a clean state */
                } finally {
                    try { if(s!=null) s.close(); } catch(Exception e){}
                    // Retries every 500 ms while the native call returns 1; an interrupt during
                    // the sleep is swallowed, so the retry continues.
                    while (1 == ndmpAbortSession(session_num,generation_num,abortFlag))
                        try {  Thread.sleep(500); } catch (InterruptedException ie) {}
                    // After a successful finished message errcode is still 0, so no second report
                    // is sent.
                    if( errcode != 0 )
                        try { svpif.finished (operation,errcode,rseq,0,0,0); }
                        catch( Exception dropped ) { }
                    resetThread();
                }

            } // end while

        /* interrupted without kill */
        } catch( InterruptedException e ) {

        /* cleanup */
        } finally {
            // Runs when the thread ends, closing the last socket opened.
            try { if(s!=null) s.close(); } catch(Exception e){}
        }
    }


    /**
     * For code 98 it first asks native code to abort the transfer to dstpath on the local host,
     * with forceAbort true; it then sets abortFlag and interrupts the worker, which stops a wait
     * or ends the data loop at its next check.
     */
    protected void killThread() {
        switch (operation) {
            case 98:
                svpstartaborttransfer (ONTAP.getLocalHostName(),dstpath,
                    false,false,true);
                break;
                
            case 96:
            default:
                break;
        }
        abortFlag = true;
        synchronized (this) {
            interrupt();
        }
    }


    /* JNI interface routines */
    private native int svpstartsnapcreate(int operation, int session_num,
        String volname, String snapname, int rseq);
    /**
     * run treats only a return of 1 as a started operation.
     */
    private native int svpstartrecoverbackup(int operation, int session_num,
        String srcsys, String srcpath, String dstpath, String snapname,
        int throttle, int method, int granularity, int rseq);
    /**
     * A null return is reported by run as failure.
     */
    private native SVReturnType svpstartreleaserel(String srcpath, String dstsys,
        String dstpath);
    private native SVReturnType svpstartaborttransfer(String dstsys,
        String dstpath, boolean no_restart, boolean abortOnly,
        boolean forceAbort);




    /**
     * run keeps calling this while it returns 1.
     */
    private native int ndmpAbortSession(int session_num, int generation_num,
        boolean abortflag);
    /**
     * Returns 0 when permitted; the svp* methods pass any other value back to their callers.
     */
    private native int checkPerm(boolean ro, boolean override);

}
