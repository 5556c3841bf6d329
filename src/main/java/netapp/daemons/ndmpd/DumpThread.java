/*
 * Runs one NDMP backup or restore on its own thread, driving a native dump session and relaying
 * that session's messages to the daemon interface. backup() or recover() records the operation,
 * environment and stream and then starts the thread. run() connects to a local dump process over a
 * loopback socket and reads a framed handshake. It then hands a tape or caller stream to the
 * native start call and loops over framed messages (file history, environment, log, seek, tape
 * change, finish, snapshot) until success, an error string or an abort. Status fields are shared
 * between that thread and callers of bytesProcessed(), bytesRemain() and abort(), which refresh
 * them through the native status call. On exit, run() closes the socket, waits for native
 * teardown, reports finished or aborted exactly once, and closes the stream with a code derived
 * from the dump result.
 */
package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import netapp.util.ONTAP;

/**
 * This class is the high-level dump/restore code; the session work itself
 * is done in native code.
 *
 * (Some form of) command and file history is built from file system
 * interaction.
 *
 * run() uses a try/finally so that the socket and the streams are cleaned up
 * even on errors.
 */
public class DumpThread extends Thread {

    /* The dump data port. */

    private static final int DUMPPORT = 32243;

    /* Size of the buffer header. */

    private static final int HEADERSIZE = 12;

    /* Buffer verification number. */

    private static final int VERIFY = 0xdeadbeef;

    /* IDs for the dump message types. */

    private static final int NDMP_SESSION_NUM = 0x0;
    /**
     * Each frame on the dump socket is the VERIFY int, a size int and one of these type ints,
     * followed by a type-specific body that run() reads field by field in wire order.
     */
    private static final int NDMP_FH_ADD_UNIX_DIR = 0x1;
    private static final int NDMP_FH_ADD_UNIX_NODE = 0x2;
    private static final int NDMP_DATA_ADD_ENV = 0x3;
    private static final int NDMP_LOG_LOG = 0x4;
    private static final int NDMP_SEND_SEEK = 0x5;
    private static final int NDMP_SEND_TAPE_CHANGE = 0x6;
    private static final int NDMP_SEND_FINISHED = 0x7;
    private static final int NDMP_END_OF_FLUSHED_FH_DATA = 0x8;
    private static final int NDMP_SEND_SNAPSHOT_NOTIFICATION = 0x9;


    /*
     * Dump result types (as sent with NDMP_SEND_FINISHED).
     */

    private static final int NDMP_BKPRCV_RES_SUCCESS = 0x0;
    /**
     * Only SUCCESS sets success. In run(), MEDIA_ERROR and IO_ERROR map to exit code 4 and ABORTED
     * to 2, and any other failing result, INTERNAL_ERROR included, ends with exit code 3. The same
     * values also pick the movelet close code in run()'s finally block.
     */
    private static final int NDMP_BKPRCV_RES_ABORTED = 0x1;
    private static final int NDMP_BKPRCV_RES_MEDIA_ERROR = 0x2;
    private static final int NDMP_BKPRCV_RES_IO_ERROR = 0x3;
    private static final int NDMP_BKPRCV_RES_INTERNAL_ERROR = 0x4;

    /* The NDMP daemon this dump takes place in. */

    private NdmpdServerIf ndmpdServerIf;

    /* Status variables sent by the dump thread. */

    private long processed_bytes;
    /**
     * Set by each status refresh and by the finished message; on a local backup it becomes the
     * movelet output position.
     */
    private long flushed_bytes;
    /**
     * Only refreshed while the session still runs, so after it ends bytesRemain() returns the last
     * cached value.
     */
    private long remain_bytes;
    private int remain_time;
    /**
     * Set by abort() from another thread and by run() when a movelet reports aborted, and checked
     * by the message loop. run()'s finally block clears it after native teardown, which is what
     * lets abort() stop waiting with true.
     */
    private boolean abortFlag;
    /**
     * Null while the session is healthy. Any non-null value ends the message loop, stops further
     * native status queries and becomes the message passed to iAborted.
     */
    private String errstring;
    /**
     * Set only when the finished message carries a success result; it then stops status refreshes
     * and the loop.
     */
    private boolean success;
    /**
     * Only abort(boolean) sets this; when true, abort() gives up waiting once more than 30 whole
     * seconds have passed.
     */
    private boolean timeout;

    /* The NDMP session ID. */

    private int session_num;

    /* The NDMP session generation number. */

    private int generation_num;

    /* The number of environment variables. */

    private int environentries;

    /* The strings that represent the various environment variables. */

    private String[] environkey;
    /**
     * Parallel arrays rebuilt in run() from environ, one slot per property name. The lengths are
     * byte counts from getBytes() in the platform default charset.
     */
    private String[] environval;
    private int[] environkeylen;
    private int[] environvallen;

    /* The dump record size. */

    private int recordSize;

    /* The current tape position. */

    private long moverPosition;

    /* The local mover stream used for restores. */

    private MoveletInputStream moveletin = null;

    /* The local mover stream used for backups. */

    private MoveletOutputStream moveletout = null;

    /* The current mover window offset. */

    private long windowOffset;

    /* The current mover window length. */

    private long windowLen;

    /* Is the current mover connection local? */

    private int local;

    /* The dump/restore operation type. */

    private int operation;

    /* The NDMP version in use. */

    private int version;

    /* Environment variables for this operation. */

    private Properties environ;

    /* The stream from which the data is read. */

    private InputStream input;

    /* The stream to which the data will be written. */

    private OutputStream output;

    /* The file ID of the namelist file. */

    private String nlistFileID;

    /* Does the operation support checkpointing? */

    private boolean restartable = false;

    /* Is this a restart dump? */

    private boolean restartDump = false;

    /* Previous dump ID. */

    private int dumpId = -1;

    /* The restart inode number. */

    private long inodeNum = 0;

    /* Byte offset within restart inode stream. */

    private long inodeStartByteOffset = 0;

    /* Byte offset within restart data stream. */

    private long dataStartByteOffset = 0;

    /* Number of bytes dump moved so far. */

    private long bytesMoved = 0;

    /* Restart information. */

    private NdmpdRestartInfo restartInfo;

    /* Is the dump seeking? */

    private boolean seeking = false;

    /**
     * The constructor for the NDMP dump thread class.
     */

    DumpThread() {
        abortFlag = false;
        operation = 0;
        environ = null;
        input = null;
        output = null;
        remain_bytes = 0;
        processed_bytes = 0;
        remain_time = 0;
        // Stays -1 until the handshake supplies a session number, so a negative value after the
        // handshake means no dump thread answered.
        session_num = -1;
        generation_num = -2;
        timeout = false;
        seeking = false;
    }

    /**
     * Passes the on/off request to the native dump layer.
     *
     * @param onOff		the on/off value.
     */

    static void ndmpOnOff(int onOff) {
        ndmpOnOff0(onOff);
    }

    /*
     * The different states as returned by listThread0().
     */

    private static int NDMP_IDLE_STATE = 0;
    /**
     * Per-index states reported by listThread0; -1 marks the first index past the end of the
     * native thread table.
     */
    private static int NDMP_LISTENING_STATE = 1;
    private static int NDMP_PAUSED_STATE = 2;
    private static int NDMP_ACTIVE_STATE = 3;
    private static int NDMP_SM_ACTIVE_STATE = 4;
    private static int NDMP_SC_ACTIVE_STATE = 5;
    private static int NDMP_SV_ACTIVE_STATE = 6;
    private static int NDMP_NOTHREAD_STATE = -1;


    /**
     * Lists the status of the JNI dump threads.
     */

    static void listThread() {
        int tindex = 0;
        int allidle = 1;
        int status = 0;

        // Indexes are probed from 0 upward until NDMP_NOTHREAD_STATE. Idle threads are not
        // printed, and the summary line appears only if every probed thread was idle. For example,
        // states 0, 3, -1 print just "Thread 1: ACTIVE", while 0, 0, -1 print only the summary.
        while ((status = listThread0(tindex)) != NDMP_NOTHREAD_STATE) {
            if (status != NDMP_IDLE_STATE) {
                System.out.println("Thread " + tindex + ": " + ((status ==
                    NDMP_LISTENING_STATE) ? "LISTENING" :
                    ((status == NDMP_PAUSED_STATE) ?
                    "PAUSED" :
                    ((status == NDMP_ACTIVE_STATE) ?
                    "ACTIVE" :
                    ((status == NDMP_SM_ACTIVE_STATE) ?
                    "SM_ACTIVE" :
                    ((status == NDMP_SC_ACTIVE_STATE) ?
                    "SC_ACTIVE" :
                    ((status == NDMP_SV_ACTIVE_STATE) ?
                    "SV_ACTIVE": "UKNOWN")))))));
                allidle = 0;
            }
            tindex++;
        }
        if (allidle == 1) {
            System.out.println("\tAll threads are Idle");
        }
    }

    /**
     * Kills a thread.
     * @param index	the thread index.
     */

    static void killThread(int index) {
        killThread0(index);
    }

    /**
     * Sets the NDMP daemon interface reference.
     * @param ndmpdServerIf	the NDMP daemon interface reference.
     */

    void init(NdmpdServerIf ndmpdServerIf) {
        this.ndmpdServerIf = ndmpdServerIf;
    }

    /**
     * Gets the bytes read/written from tape
     */

    long bytesProcessed() {
        // Native status is queried only while the session still runs. Once it has finished,
        // aborted or failed, the last cached count is returned without touching the native
        // session.
        if (isAlive() && !abortFlag && (errstring == null) && !success) {
            ndmpGetStatusSession1();

            // For a local mover the fresh counts are pushed into the movelet: a backup takes
            // flushed_bytes as its position, and a restore takes the session's window offset held
            // in moverPosition.
            if (local == 1) {
                if ((operation == 1) && (moveletout != null)) {
                    moveletout.setPosition(flushed_bytes);
                } else if ((operation == 2) && (moveletin != null)) {
                    moveletin.setPosition(moverPosition);
                }
            }
        }
        return processed_bytes;
    }

    /**
     * Gets the bytes remaining to be read/written.
     */

    long bytesRemain() {
        // Same guard as bytesProcessed(), but the movelets are not updated here.
        if (isAlive() && !abortFlag && (errstring == null) && !success) {
            ndmpGetStatusSession1();
        }
        return remain_bytes;
    }

    /**
     * Gets the time remaining until the operation is completed.
     */

    int timeRemain() {
        // Cached only; it is refreshed by bytesProcessed(), bytesRemain() or the message loop in
        // run().
        return remain_time;
    }

    /**
     * Aborts the dump thread.
     */

    boolean abort() {
        long timebeginms = System.currentTimeMillis();
        // The loop in run() sees the flag at its next check; the start time anchors the optional
        // 30-second limit below.
        abortFlag = true;
        interrupt();
        // While a local restore is handling a seek message, its movelet input is also aborted
        // unless it already reports aborted. The seek handler then checks aborted() and sets
        // abortFlag itself.
        if ((local == 1) && (operation == 2) && seeking) {
            if (!moveletin.aborted()) {
                moveletin.abort(2, "connection closed.\n");
            }
        }
        /* Wait for the dump thread to finish. */
        while (abortFlag && isAlive()) {
            // Polls every 500 ms. The wait ends with true once run()'s finally block clears
            // abortFlag after native teardown, or once the thread has ended.
            if (timeout) {
                long timecurms = System.currentTimeMillis();
                long elapsedms = timecurms - timebeginms;

                /*
                 * If we've been waiting 30 seconds, let's not wait any longer.
                 */
                if ((elapsedms / 1000) > 30) {
                    // Integer division truncates the seconds, so the limit is crossed only at
                    // 31000 ms: 30999 ms gives 30 and waiting continues.
                    return false;
                }

            }
            /*
             * Stop waiting if the rsh session was interrupted.
             */
            if (ONTAP.checkRshInterrupted()) {
                // Returns false so the caller stops waiting; the dump thread is left to finish its
                // shutdown on its own.
                return false;
            }
            try {
                sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Aborts the dump thread.
     *
     * @param timeout		If true, stop waiting for the dump
     *				thread to finish after 30 seconds.
     */

    boolean abort(boolean timeout) {
        // The flag stays on the instance, so a later plain abort() keeps the same time limit.
        this.timeout = timeout;
        return abort();
    }

    /**
     * Dumps the specified volume(s) to a tape server.
     *
     * @param environ		The environment variables for this operation.
     * @param output		The backup output stream.
     * @param restartInfo	The restart information for this backup.
     */

    public void backup(Properties environ, OutputStream output,
        NdmpdRestartInfo restartInfo) {
        // Operation 1 marks a backup everywhere in run(). restartInfo is read by run() for
        // backups, so a null value ends run() through its general exception path. Thread.start may
        // run only once, so each instance performs at most one operation.
        operation = 1;
        this.environ = environ;
        this.output = output;
        this.restartInfo = restartInfo;
        start();
    }

    /**
     * Recovers the specified volume(s) from a tape server.
     *
     * @param environ		The environment variables for this operation.
     * @param input		The recovery input stream.
     * @param nlistFileID 	A String used to extract the namelist File
     *				from a JNI Interface.
     */

    public void recover(Properties environ, InputStream input,
        String nlistFileID) {
        // Operation 2 marks a restore; restart state is not read for restores.
        operation = 2;
        this.environ = environ;
        this.input = input;
        this.nlistFileID = nlistFileID;
        start();
    }

    /**
     * The call to notify the Object Server that this thread aborted.
     */

    public void iAborted(int exitCode, String exitMsg) {
        // Exceptions from the daemon interface are swallowed so that run()'s finally block still
        // reaches the stream close that follows this call.
        try {
            ndmpdServerIf.aborted(exitCode, exitMsg);
        } catch (Exception e) {
        }
    }

    /**
     * The call to notify the Object Server that this thread successfully
     * finished.
     */

    public void iFinished(String exitMsg) {
        try {
            ndmpdServerIf.finished(exitMsg);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the mover window for the currently running operation.
     *
     * @param windowOffset		The starting offset of the window.
     * @param windowLen 		The window length.
     */

    public int commitWindow(long windowOffset, long windowLen) {
        // Uses the native session selected by session_num, which is -1 until run() has read the
        // handshake.
        return commitWindow0(session_num, windowOffset, windowLen);
    }

    /**
     * Updates the status variables from the session data.
     */

    protected void updateSessionStatus(NdmpSessionData psd) {
        // Null session data leaves every cached value unchanged.
        if (null == psd) {
            return;
        }
        processed_bytes = psd.bytesProcessed;
        flushed_bytes = psd.bytesFlushed;
        remain_bytes = psd.bytesRemain;
        remain_time = psd.timeRemain;
        // The session's window offset is kept as the mover position, which a local restore then
        // copies into its movelet.
        moverPosition = psd.window_offset;
    }

    /*
     * Ask the native layer for status information about this session.
     */

    protected void ndmpGetStatusSession1() {
        // Failures are only logged at level 50; callers keep the previous cached values.
        NdmpSessionData psd = ndmpGetStatusSession(session_num);

        if (null == psd) {
            ndmpdServerIf.debugLog(50, "Failed to get the session data", null);
        } else {
            updateSessionStatus(psd);
        }
    }

    /*
     * Runs the dump/restore session and processes the messages sent by the
     * dump process until it finishes.
     */
    public void run() {
        int status;

        /* Backup exit code reported to ndmpd. */

        int exitcode = 0;

        // Stays -1 unless a finished message arrives, so the close logic in finally falls through
        // to a plain close.
        int backupres = -1;
        // Becomes 1 only on the finished message and is passed to ndmpAbortSession during
        // teardown.
        int operationFinished = 0;
        byte[] dumpData;
        // Declared outside the try so the finally block can close it even when setup fails
        // partway.
        Socket s = null;
        InputStream datastream;
        DataInputStream dis;

        try {

            /* Connect to the local dump process. */

            s = new Socket(InetAddress.getByName("127.0.0.1"), DUMPPORT);
            // Frames are read through a 1024-byte buffer wrapped in a DataInputStream, which reads
            // big-endian ints and longs.
            datastream = new BufferedInputStream(s.getInputStream(), 1024);
            dis = new DataInputStream(datastream);

            /* Read the session details. */

            errstring = null;
            // Reset before the handshake because status callers test these two fields to decide
            // whether the session still runs.
            success = false;

            /* Verify the dump message alignment. */

            status = dis.readInt();
            // The handshake is a single frame: VERIFY, size 4, type NDMP_SESSION_NUM, then session
            // and generation number ints. A mismatch only records an error; setup continues, and
            // the non-null errstring keeps the native session from starting and the loop from
            // running.
            if (status != VERIFY) {
                errstring = "Error contacting dump thread.\n";
            } else {

                /* Read the message size. */

                status = dis.readInt();
                if (status != 4) {
                    errstring = "Error contacting dump thread.\n";
                } else {

                    /* Read the data message type. */

                    status = dis.readInt();
                    if (status != NDMP_SESSION_NUM) {
                        errstring = "Error contacting dump thread.\n";
                    } else {

                        /* Get the data thread session ID. */

                        session_num = dis.readInt();

                        /* Get the data backup generation number. */

                        generation_num = dis.readInt();
                    }
                }
            }

            /* Check if there are any data threads available to handle this. */

            if (session_num < 0) {
                // A failed handshake leaves session_num at -1 from the constructor, so this
                // message then replaces the earlier one.
                errstring = "No dump thread available.\n";
            }

            // Shared scratch buffer that the handlers grow on demand and never shrink.
            dumpData = new byte[1024];

            /* Get the NDMP version to determine command parameters. */

            version = Integer.parseInt(environ.getProperty("NDMP_VERSION"));
            // The version parsed just above selects the file-history layout and the log call. A
            // missing or non-numeric NDMP_VERSION makes parseInt throw, ending in the general
            // exception path with exit code 3.
            local = 0;
            moveletin = null;
            moveletout = null;

            /* Begin the actual dump. */

            if (operation == 1) {
                // A MoveletOutputStream means a local mover; any other stream is treated as remote
                // and used directly.
                if (output instanceof MoveletOutputStream) {
                    local = 1;
                    if (((MoveletOutputStream) output).
                        getTapeOutputStream() == null) {
                        errstring = "Tape device not opened.\n";
                    } else {
                        moveletout = (MoveletOutputStream) output;

                        /* The window starts at offset zero. */

                        windowOffset = 0;
                        // Position and bytesMoved both start from the movelet's current position,
                        // not zero, while the window offset starts at zero.
                        windowLen = moveletout.getWindowLen();
                        recordSize = moveletout.getRecordSize();
                        moverPosition = moveletout.getPosition();
                        bytesMoved = moveletout.getPosition();
                    }
                }

                /* Set up restart state for restartable operations. */

                restartable = restartInfo.restartable;
                // Restart fields are copied for backups only; a restore leaves them at their
                // defaults.
                restartDump = restartInfo.restartDump;
                dumpId = restartInfo.dumpId;
                inodeNum = restartInfo.inodeNumber;
                inodeStartByteOffset = restartInfo.inodeStartByteOffset;
                dataStartByteOffset = restartInfo.dataStartByteOffset;
            } else if (operation == 2) {
                if (input instanceof MoveletInputStream) {
                    local = 1;
                    if (((MoveletInputStream) input).
                        getTapeInputStream() == null) {
                        errstring = "Tape device not opened.\n";
                    } else {
                        moveletin = (MoveletInputStream) input;
                        // Unlike a backup, a restore takes its window offset from the movelet.
                        windowOffset = moveletin.getWindowOffset();
                        windowLen = moveletin.getWindowLen();
                        recordSize = moveletin.getRecordSize();
                        moverPosition = moveletin.getPosition();
                    }
                }
            } else {
                // Reached when operation is neither 1 nor 2, that is when neither backup() nor
                // recover() set it; the exception is caught below as a general exception.
                throw new Exception("Unknown data operation");
            }

            // Tested only when no earlier error is recorded, so the first error message is kept. A
            // local mover needs a positive record size.
            if ((local == 1) && (recordSize <= 0) && (errstring == null)) {
                errstring = "Mover/Tape record size not set.  Maybe use " +
                    "63KB?\n";
            }

            /* Convert some properties to have more manageable variables. */

            Enumeration ee = environ.propertyNames();

            // Two passes over propertyNames() size the arrays exactly: one counts the names, the
            // next fills them. Both passes include any defaults of the Properties object, and
            // getProperty reads through those defaults too.
            environentries = 0;

            /* Calculate the total environment key entries. */

            while (ee.hasMoreElements()) {
                ee.nextElement();
                environentries++;
            }
            environkey = new String[environentries];
            environval = new String[environentries];
            environkeylen = new int[environentries];
            environvallen = new int[environentries];

            /* Fill in the environment keys and values. */

            ee = environ.propertyNames();

            int loop = 0;

            for (; loop < environentries; loop++) {
                environkey[loop] = (String) ee.nextElement();
                // Byte lengths use the platform default charset and can exceed the character count
                // for non-ASCII keys or values.
                environkeylen[loop] = environkey[loop].getBytes().length;
                environval[loop] = environ.getProperty(environkey[loop]);
                environvallen[loop] = environval[loop].getBytes().length;
            }

            /* Begin the dump process. */

            if (errstring == null) {
                InputStream filein = null;
                OutputStream fileout = null;

                // A local mover uses the tape stream behind whichever movelet was set. A remote
                // mover uses the caller's output when input is null, and the caller's input
                // otherwise.
                if (local == 1) {
                    if (moveletin == null) {
                        fileout = moveletout.
                            getTapeOutputStream();
                    } else {
                        filein = moveletin.
                            getTapeInputStream();
                    }
                } else {
                    if (input == null) {
                        fileout = output;
                    } else {
                        filein = input;
                    }
                }

                /* The stream handed to the native session. */

                Object stream = filein;

                /* Verify some streams are available. */

                if ((filein == null) && (fileout == null)) {
                    // Reached only for a remote mover whose caller stream for the chosen direction
                    // is null, since a local mover with a missing tape stream was already rejected
                    // above.
                    errstring = "Dump has no stream to read/write!\n";
                } else {
                    // A backup hands over the output stream. A restore hands over its input,
                    // unless an output was chosen instead, which happens only when input is null.
                    // A 0 result from either native start records an error and the loop never
                    // runs.
                    if (1 == operation) {
                        if (null == stream) {
                            stream = fileout;
                        }
                        if (0 == ndmpStartSessionBackup(stream)) {
                            errstring = "Error starting the dump session.\n";
                        }
                    } else if (2 == operation) {
                        if (null != fileout) {
                            stream = fileout;
                        }
                        if (0 == ndmpStartSessionRestore(stream)) {
                            errstring = "Error starting the restore " +
                                "session.\n";
                        }
                    }
                }
            }

            /* Process the dump message headers until we are finished. */

            while (!abortFlag && (errstring == null) && !success) {

                /* Verify the dump message alignment. */

                status = dis.readInt();
                // Every frame starts with VERIFY; a mismatch means frame boundaries were lost. The
                // continue re-tests the loop condition, which now sees errstring and ends the
                // loop.
                if (status != VERIFY) {
                    errstring = "Dump/Dumplet data stream misaligned.\n";
                    continue;
                }

                /* Refresh the session status. */

                ndmpGetStatusSession1();

                // Before each message the local movelet is synced. A backup's position follows
                // flushed bytes and its moved count follows the movelet's own data written; a
                // restore's position follows the mover window offset and its moved count follows
                // processed bytes.
                if (local == 1) {
                    if (operation == 1) {
                        moveletout.setPosition(flushed_bytes);
                        moveletout.setBytesMoved(moveletout.getDataWritten());
                    } else if (operation == 2) {
                        moveletin.setPosition(moverPosition);
                        moveletin.setBytesMoved(processed_bytes);
                    }
                }

                /* Read the message size. */

                status = dis.readInt();

                /* Dispatch on the message type. */

                switch (dis.readInt()) {

                /* File history: directory entries. */

                case NDMP_FH_ADD_UNIX_DIR: {
                        // The body holds a count, then the name sizes, then node and parent pairs,
                        // then the names, then a unicode flag with optional sizes and names.
                        // Fields are grouped by kind, so each pass must read every entry before
                        // the next pass starts.
                        int length = dis.readInt();

                        // Version 3 and up builds NdmpFhDir entries with node and parent ints
                        // widened to long; older versions build NdmpFhUnixDir entries with plain
                        // ints.
                        if (version > 2) {
                            NdmpFhDir[] dirs = new NdmpFhDir[length];
                            int[] size = new int[length];
                            int indx;

                            for (indx = 0; indx < length; indx++) {
                                size[indx] = dis.readInt();
                                // The buffer is grown to the largest name before any name is read,
                                // so every readFully below fits. For example, sizes 10, 2000 and 5
                                // grow it once from 1024 to 2000.
                                if (dumpData.length < size[indx]) {
                                    dumpData = new byte[size[indx]];
                                }
                            }
                            for (indx = 0; indx < length; indx++) {
                                dirs[indx] = new NdmpFhDir();
                                dirs[indx].addNode(
                                    new Integer(dis.readInt()).longValue());
                                dirs[indx].addParent(
                                    new Integer(dis.readInt()).longValue());
                            }
                            for (indx = 0; indx < length; indx++) {
                                dis.readFully(dumpData, 0, size[indx]);
                                // Names are decoded with the platform default charset; the first
                                // argument passed with each name is 0 and the last is an empty
                                // string.
                                dirs[indx].addName(0,
                                    new String(dumpData, 0, size[indx]), "");
                            }
                            if (dis.readInt() != 0) {

                                /* Unicode is turned on. */

                                int i;
                                byte[] unicode;

                                for (i = 0; i < length; i++) {
                                    size[i] = dis.readInt();
                                }
                                for (i = 0; i < length; i++) {
                                    // Each unicode name is read into its own exact-size array, so
                                    // this path leaves dumpData unchanged.
                                    unicode = new byte[size[i]];
                                    dis.readFully(unicode, 0, size[i]);
                                    dirs[i].addUnicodeName(unicode, size[i]);
                                }
                            }
                            ndmpdServerIf.fhAddDir(dirs);
                        } else {
                            NdmpFhUnixDir[] dirs = new NdmpFhUnixDir[length];
                            int[] size = new int[length];
                            int indx;

                            for (indx = 0; indx < length; indx++) {

                                /* Get the size of the name identifier. */

                                size[indx] = dis.readInt();
                                if (dumpData.length < size[indx]) {
                                    dumpData = new byte[size[indx]];
                                }
                            }
                            for (indx = 0; indx < length; indx++) {
                                dirs[indx] = new NdmpFhUnixDir();
                                dirs[indx].addNode(dis.readInt());
                                dirs[indx].addParent(dis.readInt());
                            }
                            for (indx = 0; indx < length; indx++) {
                                dis.readFully(dumpData, 0, size[indx]);
                                dirs[indx].addName(new String(dumpData, 0,
                                    size[indx]));
                            }
                            // Below version 3 the unicode block is still read, only to keep the
                            // stream aligned for the next frame's VERIFY check.
                            if (dis.readInt() != 0) {

                                /*
                                 * Unicode is turned on; the unicode names are
                                 * read and discarded.
                                 */

                                int i;

                                for (i = 0; i < length; i++) {
                                    size[i] = dis.readInt();
                                    if (dumpData.length < size[i]) {
                                        dumpData = new byte[size[i]];
                                    }
                                }
                                for (i = 0; i < length; i++) {
                                    dis.readFully(dumpData, 0, size[i]);
                                }
                            }
                            ndmpdServerIf.fhAddDir(dirs);
                        }
                    }
                    break;

                    /* File history: node entries. */

                case NDMP_FH_ADD_UNIX_NODE: {
                        // Node entries carry no size prefixes; the count alone fixes how many
                        // fixed-layout records follow.
                        int length = dis.readInt();

                        if (version > 2) {
                            NdmpFhNode[] nodes = new NdmpFhNode[length];
                            int indx;

                            for (indx = 0; indx < length; indx++) {
                                nodes[indx] = new NdmpFhNode();
                                // Java evaluates arguments left to right, so the order of reads in
                                // this call is the wire order: 7 ints, a long and an int. The two
                                // leading zeros are not read from the stream, and fh_info and the
                                // node number follow.
                                nodes[indx].addStat(0, 0, dis.readInt(),
                                    dis.readInt(), dis.readInt(), dis.readInt(),
                                    dis.readInt(), dis.readInt(), dis.readInt(),
                                    dis.readLong(), dis.readInt());
                                nodes[indx].addFhInfo(dis.readLong());
                                nodes[indx].addNode(
                                    new Integer(dis.readInt()).longValue());
                            }
                            ndmpdServerIf.fhAddNode(nodes);
                        } else {
                            NdmpFhUnixNode[] nodes = new NdmpFhUnixNode[length];
                            int indx;

                            for (indx = 0; indx < length; indx++) {
                                nodes[indx] = new NdmpFhUnixNode();
                                // Wire order for older versions is 7 ints, a long, an int and a
                                // long of stat data, then an int node number.
                                nodes[indx].addStat(dis.readInt(), dis.readInt(),
                                    dis.readInt(), dis.readInt(), dis.readInt(),
                                    dis.readInt(), dis.readInt(), dis.readLong(),
                                    dis.readInt(), dis.readLong());
                                nodes[indx].addNode(dis.readInt());
                            }
                            ndmpdServerIf.fhAddNode(nodes);
                        }
                    }
                    break;

                    /* Add a dump environment variable. */

                case NDMP_DATA_ADD_ENV: {
                        // The name and value sizes come first, followed by the two byte runs back
                        // to back.
                        int namesize = dis.readInt();
                        int valsize = dis.readInt();

                        // Together these checks make namesize plus valsize fit; for example, 1000
                        // and 100 grow the buffer from 1024 to 1100.
                        if (namesize > dumpData.length) {
                            dumpData = new byte[namesize];
                        }
                        /* Name and value are read into the buffer back to back. */
                        if (namesize + valsize > dumpData.length) {
                            dumpData = new byte[namesize + valsize];
                        }
                        dis.readFully(dumpData, 0, namesize);
                        dis.readFully(dumpData, namesize, valsize);
                        // Entries sent by the dump process are added to the caller's Properties
                        // after the environment arrays were built, so they appear in environ but
                        // not in those arrays.
                        environ.put(new String(dumpData, 0, namesize),
                            new String(dumpData, namesize, valsize));
                    }
                    break;

                    /* Write dump log entries to the user. */

                case NDMP_LOG_LOG: {
                        // The log text length is the frame's size field read before the switch,
                        // not a separate body field.
                        if (status > dumpData.length) {
                            dumpData = new byte[status];
                        }
                        dis.readFully(dumpData, 0, status);
                        // Versions below 3 use logLog; later versions use logMessage with two zero
                        // arguments ahead of the text.
                        if (version < 3) {
                            ndmpdServerIf.logLog(new String(dumpData,
                                0, status));
                        } else {
                            ndmpdServerIf.logMessage(0, 0,
                                new String(dumpData, 0, status));
                        }
                    }
                    break;

                case NDMP_SEND_SEEK: {

                        /* Seek offset, length and the new mover position. */

                        long offset = dis.readLong();
                        long length = dis.readLong();
                        long position = dis.readLong();

                        // Stays true while this seek is handled so that abort() can abort the
                        // movelet input. It is cleared only when the handler runs to its end; any
                        // continue below leaves it set.
                        seeking = true;
                        ndmpdServerIf.seek(offset, length);
                        if (local == 1) {
                            // Each continue re-enters the while loop, whose condition then sees
                            // errstring or abortFlag and ends it.
                            if (operation != 2) {
                                errstring = "Backup should not be seeking.\n";
                                continue;
                            }
                            moveletin.setPosition(position);
                            moveletin.setReadOffset(offset);
                            moveletin.setReadLen(length);
                            moveletin.checkReadLen(1);
                            if (moveletin.getTapeInputStream() == null) {
                                errstring = "Tape device closed.\n";
                                continue;
                            }

                            if (moveletin.aborted()) {
                                abortFlag = true;
                                continue;
                            }

                            // The new window starts at the movelet's position and shrinks by how
                            // far that position lies past the old window start. For example,
                            // window offset 0, length 1000 and position 300 give offset 300 and
                            // length 700.
                            windowOffset = moveletin.getPosition();
                            windowLen = moveletin.getWindowLen();
                            windowLen -= (moveletin.getPosition() -
                                          moveletin.getWindowOffset());

                            // The native session is restarted on the movelet's tape input once the
                            // seek has been applied.
                            ndmpRestartSession(moveletin.
                                getTapeInputStream(), null,
                                session_num, operation);
                        } else {
                            // For a remote mover the window comes straight from the seek request,
                            // and the session restarts on the caller's input stream.
                            windowOffset = offset;
                            windowLen = length;
                            ndmpRestartSession(input,
                                null, session_num, operation);
                        }
                        seeking = false;
                    }
                    break;

                case NDMP_SEND_TAPE_CHANGE: {
                        int type;

                        // A value of 1 maps to pause type 5 and anything else to 1; that type is
                        // only passed to a backup's movelet.
                        status = dis.readInt();
                        if (status == 1) {
                            type = 5;
                        } else {
                            type = 1;
                        }

                        // Only a local mover can serve a tape change, since the movelet must pause
                        // and the native session must restart on its tape stream.
                        if (local != 1) {
                            errstring = "Dump requested a tape change for" +
                                "a remote mover!\n";
                            continue;
                        }

                        if (operation == 1) {

                            /* Update this process as to the operation. */

                            moveletout.streamPaused(type);

                            if (moveletout.aborted()) {
                                abortFlag = true;
                                continue;
                            }

                            if (moveletout.getTapeOutputStream() == null) {
                                errstring = "Tape device closed.\n";
                                continue;
                            }

                            // Same window arithmetic as the seek path: start at the current
                            // position and subtract the part of the old window already passed.
                            windowOffset = moveletout.getPosition();
                            windowLen = moveletout.getWindowLen();
                            windowLen -= (moveletout.getPosition() -
                                moveletout.getWindowOffset());

                            ndmpRestartSession(null, moveletout.getTapeOutputStream(), session_num,
                                operation);
                        } else {

                            // A restore pauses with 1 at end of media and with 2 otherwise,
                            // whatever value the message carried.
                            if (moveletin.getEomStatus()) {
                                moveletin.streamPaused(1);
                            } else {
                                moveletin.streamPaused(2);
                            }

                            if (moveletin.aborted()) {
                                abortFlag = true;
                                continue;
                            }
                            if (moveletin.getTapeInputStream() == null) {
                                errstring = "Tape device closed.\n";
                                continue;
                            }

                            windowOffset = moveletin.getPosition();
                            windowLen = moveletin.getWindowLen();
                            windowLen -= (moveletin.getPosition() -
                                moveletin.getWindowOffset());

                            ndmpRestartSession(moveletin.getTapeInputStream(), null,
                                session_num, operation);
                        }

                    }
                    break;

                case NDMP_SEND_FINISHED: {

                        /*
                         * Get the dump result and set the completion
                         * status of the backup thread.
                         */

                        backupres = dis.readInt();
                        if (backupres == NDMP_BKPRCV_RES_SUCCESS) {
                            success = true;
                        } else {
                            errstring = "Dump aborted.\n";
                        }

                        // Final processed bytes, flushed bytes and mover position follow and
                        // overwrite the cached status. Later bytesProcessed() calls no longer
                        // query native code and return these values.
                        operationFinished = 1;

                        /* Final byte counts and mover position. */

                        processed_bytes = dis.readLong();
                        flushed_bytes = dis.readLong();
                        moverPosition = dis.readLong();

                        if (local == 1) {
                            if (operation == 1) {

                                moveletout.setPosition(flushed_bytes);
                            } else if (operation == 2) {

                                moveletin.setPosition(moverPosition);
                            }
                        }
                    }
                    break;

                case NDMP_END_OF_FLUSHED_FH_DATA: {
                        // No body follows; the daemon is told that pending file history has been
                        // flushed.
                        ndmpdServerIf.clearFHFlushPending();
                    }
                    break;

                case NDMP_SEND_SNAPSHOT_NOTIFICATION: {
                        // A flag of 1 reports a snapshot error with no further body. Otherwise an
                        // id, a flag byte, a time, a size and a length-prefixed name follow.
                        if (dis.readInt() == 1) {
                            ndmpdServerIf.sendSnapshotError();
                        } else {
                            int id;
                            byte flags;
                            int time;
                            int size;
                            String name;

                            id = dis.readInt();
                            flags = dis.readByte();
                            time = dis.readInt();
                            size = dis.readInt();

                            int len = dis.readInt();

                            if (len > dumpData.length) {
                                dumpData = new byte[len];
                            }
                            dis.readFully(dumpData, 0, len);
                            name = new String(dumpData, 0, len);
                            ndmpdServerIf.sendSnapshotNotification(name, id,
                                flags, time, size);
                        }
                    }
                    break;
                }
            }

            /* Encountered an abort or IO error or whatnot, report. */

            if (abortFlag) {
                // An abort overrides any result the dump sent, including success.
                exitcode = 2;
                errstring = "Aborted by client.\n";
            } else {
                if (success) {
                    // Success keeps exit code 0, and this text is not passed on because iFinished
                    // sends its own message.
                    errstring = "Dump successful.\n";

                } else if ((backupres == NDMP_BKPRCV_RES_MEDIA_ERROR) ||
                    (backupres == NDMP_BKPRCV_RES_IO_ERROR)) {
                    exitcode = 4;
                    errstring = "Connection or IO Error.\n";

                } else if (backupres == NDMP_BKPRCV_RES_ABORTED) {
                    exitcode = 2;
                    errstring = "Aborted by client.\n";
                } else {

                    /* Encountered something internally. */

                    if (errstring != null) {
                        // Reaching here without abort or success means the loop ended on a
                        // non-null errstring, so an unrecognized or internal result reports exit
                        // code 3.
                        exitcode = 3;
                    }
                }
            }

        } catch (UnknownHostException e) {
            exitcode = 3;
            errstring = "Cannot connect to dump thread.\n";
        } catch (Exception e) {
            // Any exception raised while abortFlag is set is reported as a client abort rather
            // than as a general error.
            if (abortFlag) {
                exitcode = 2;
                errstring = "Aborted by client.\n";
            } else {
                exitcode = 3;
                errstring = "General Exception: " +
                    e.getMessage();
                ndmpdServerIf.debugLog(10, "DumpThread Exception: ", e);
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch;
            // any other Error still runs the finally block and then propagates.
            exitcode = 3;
            errstring = "Out of memory error: " + e.getMessage();
            ndmpdServerIf.debugLog(10, "OutOfMemoryError: ", e);
        } finally {
            try {
                if (s != null) {
                    // Closing the socket ends the frame stream before native teardown; a close
                    // failure is ignored.
                    s.close();
                }
            } catch (Exception se) {
            }

            // Teardown pauses, polling every 500 ms, while NdmpServer.console_hang is set.
            while (NdmpServer.console_hang) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
            }

            /* Wait until the native session has been torn down. */

            while (1 == ndmpAbortSession(operationFinished, session_num,
                generation_num)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
            }
            // ndmpAbortSession is polled every 500 ms while it returns 1. Clearing abortFlag only
            // after that lets a waiting abort() return true once the native session is gone.
            abortFlag = false;

            // Success takes precedence over any errstring, and the daemon receives exactly one of
            // finished or aborted.
            if (success) {
                iFinished("Dump successful.\n");
            } else {
                iAborted(exitcode, errstring);
            }

            try {

                /* Close the stream. */

                if (operation == 1) {
                    // For a local backup the close code follows the dump result. A media error
                    // closes with 5 from version 4 up and with 3 below. Aborted closes with 2, and
                    // IO or internal errors with 3. Anything else, including no result at all,
                    // closes normally.
                    if (local == 1) {
                        if ((backupres == NDMP_BKPRCV_RES_MEDIA_ERROR) &&
                            (version > 3)) {
                            ((MoveletOutputStream) output).
                                close(5, "Move" +
                                "letOutput: Media Error.\n");
                        } else if (backupres == NDMP_BKPRCV_RES_MEDIA_ERROR) {
                            ((MoveletOutputStream) output).
                                close(3, "Move" +
                                "letOutput: Media Error.\n");
                        } else if (backupres == NDMP_BKPRCV_RES_ABORTED) {
                            ((MoveletOutputStream) output).
                                close(2, "Move" +
                                "letOutput: Aborted.\n");
                        } else if ((backupres == NDMP_BKPRCV_RES_IO_ERROR) ||
                            (backupres == NDMP_BKPRCV_RES_INTERNAL_ERROR)) {
                            ((MoveletOutputStream) output).
                                close(3, "Move" +
                                "letOutput: Internal Error.\n");
                        } else {
                            output.close();
                        }
                    } else {
                        output.close();
                    }
                } else if (operation == 2) {
                    // A local restore maps dump results to close codes exactly as a backup does.
                    if (local == 1) {
                        if ((backupres == NDMP_BKPRCV_RES_MEDIA_ERROR) &&
                            (version > 3)) {
                            ((MoveletInputStream) input).
                                close(5, "Move" +
                                "letInput: Media Error.\n");
                        } else if (backupres == NDMP_BKPRCV_RES_MEDIA_ERROR) {
                            ((MoveletInputStream) input).
                                close(3, "Move" +
                                "letInput: Media Error.\n");
                        } else if (backupres == NDMP_BKPRCV_RES_ABORTED) {
                            ((MoveletInputStream) input).
                                close(2, "Move" +
                                "letInput: Aborted.\n");
                        } else if ((backupres == NDMP_BKPRCV_RES_IO_ERROR) ||
                            (backupres == NDMP_BKPRCV_RES_INTERNAL_ERROR)) {
                            ((MoveletInputStream) input).
                                close(3, "Move" +
                                "letInput: Internal Error.\n");
                        } else {
                            input.close();
                        }
                    } else {
                        input.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * run() treats a 0 result from either start call as a failure to start the session.
     */
    private native int ndmpStartSessionBackup(Object stream);

    private native int ndmpStartSessionRestore(Object stream);

    private native void ndmpRestartSession(InputStream dis,
        OutputStream dos, int session_num, int op);

    /**
     * run() keeps calling this every 500 ms while it returns 1.
     */
    private native int ndmpAbortSession(int finished, int session_num,
        int generation_num);

    /**
     * May return null; ndmpGetStatusSession1 logs that case and keeps the cached values.
     */
    private native NdmpSessionData ndmpGetStatusSession(int session_num);

    private native int commitWindow0(int session_num,
        long windowOffset, long windowLen);

    private static native void ndmpOnOff0(int onOff);

    /**
     * listThread() treats -1 as the end of the thread table.
     */
    private static native int listThread0(int tindx);

    private static native void killThread0(int tindx);
}
