package netapp.daemons.ndmpd;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import netapp.io.SnapCmd;
import netapp.io.waflException;
import netapp.util.ONTAP;

/**
 * The SCThread is responsible for snapshot operations:
 * create, delete, recover(backup), recover(restore).
 * Recover operations talk to an ndmp kernel thread over a local socket.
 * <p>
 * If something goes wrong during a recover operation, an
 * NdmpInternalException is raised internally and reported as an internal error.
 */
class SCThread extends Thread {

    private static final int DUMPPORT = 32243;
    /**
     * Marker word that opens the handshake and every later frame; any other value ends the recover
     * as an internal error.
     */
    private static final int VERIFY = 0xdeadbeef;
    private int session_num;
    private int generation_num;
    private int environentries;
    private String[] environkey;
    private String[] environval;
    private int[] environkeylen;
    private int[] environvallen;
    private int sessionid;
    /**
     * Operation code: 0 create, 1 recover backup, 2 recover restore, 3 delete. run picks its
     * branch from it.
     */
    private int operation;
    private Properties environ;
    private InputStream input;
    private OutputStream output;
    private SnapCmdIf scif = null;
    private String volname;
    private String snapname;
    private short extversion;
    private SCManager scm;
    private SCRecThread scrt;
    private SnapCmdStats stats = null;
    /**
     * Set by abort, cleared only in the finally block of a recover operation; the frame loop
     * checks it only between frames.
     */
    private boolean abortFlag;
    private boolean aborting;
    private boolean isSR;
    private boolean isVol;
    private String nlistFileID;

    // These are protocol defined.
    private static final int NDMP_SC_SEND_LOG = 4;
    private static final int NDMP_SEND_SEEK = 5;
    private static final int NDMP_SEND_FINISHED = 7;
    private static final int NDMP_SEND_SNAPSHOT_NOTIFICATION = 9;
    private static final int NDMP_BKPRCV_RES_SUCCESS = 0;
    private static final int NDMP_BKPRCV_RES_ABORTED = 1;
    private static final int NDMP_BKPRCV_RES_MEDIA_ERROR = 2;
    private static final int NDMP_BKPRCV_RES_IO_ERROR = 3;
    private static final int NDMP_BKPRCV_RES_INTERNAL_ERROR = 4;

    /**
     * Creates a thread for snapshot creation and deletion.
     * @param name thread name
     * @param sessionid ndmp session id
     * @param sc reference to SCManager
     * @see SCManager 
     */
    public SCThread(String name, int sessionid, SCManager sc) {
        super(name + sessionid);
        scm = sc;
        this.sessionid = sessionid;
        stats = new SnapCmdStats();
        abortFlag = false;
        isSR = false;
        isVol = false;
        aborting = false;
    }

    /**
     * Creates a thread for recover operations.
     * @param name thread name
     * @param sessionid ndmp session id
     * @param scrt reference to SCRecThread
     * @see SCRecThread
     */
    public SCThread(String name, int sessionid, SCRecThread scrt) {
        // scm stays null here. Create and delete call scm, so a thread built this way runs the
        // recover operations, which report through scrt.
        super(name + sessionid);
        this.scrt = scrt;
        this.sessionid = sessionid;
        stats = new SnapCmdStats();
        abortFlag = false;
        isSR = false;
        aborting = false;
    }

    /**
     * Starts a snapshot creation.
     * @param extversion snapshot extension version in use
     * @param volname volume name
     * @param snapname snapshot name
     * @param scif snapshot callback interface
     */
    protected int snapCreate(short extversion, String volname, String snapname, 
			     SnapCmdIf scif) {
        operation = 0;
        this.scif = scif;
        this.volname = volname;
        this.snapname = snapname;
	this.extversion = extversion;
        // Fields are set before start so run sees them. A second start on the same thread throws
        // IllegalThreadStateException.
        start();
	return 0;
    }

    /**
     * Starts a snapshot deletion.
     * @param volname volume name
     * @param snapname snapshot name
     * @param scif snapshot callback interface
     */
    protected int snapDelete(String volname, String snapname, SnapCmdIf scif) {
        operation = 3;
        this.scif = scif;
        this.volname = volname;
        this.snapname = snapname;
	start();
	return 0;
    }

    /** Starts a snapshot recover operation.
     *  @param scif snapshot callback inteface
     *  @param snapname name of snapshot
     *  @param nlistFileID name of nlist file
     *  @param isSR whether this is a single-file recover
     *  @param isVol whether a whole volume is recovered
     */
    protected int snapRecover(SnapCmdIf scif, String snapname, String nlistFileID, boolean isSR, boolean isVol) {
        // Restore with an empty environment and no streams; run passes null as the stream to
        // scStartRestore0 in this case.
        this.operation = 2;
        this.scif = scif;
        this.snapname = snapname;
        this.isVol = isVol;
        this.isSR = isSR;
        this.environ = new Properties();
        this.nlistFileID = nlistFileID;
        start();
        return 0;
    }

    /** Starts a snapshot recover restore operation.
     *  @param scif snapshot callback inteface
     *  @param snapname name of snapshot
     *  @param environ NDMP environment variables and values.
     *  @param input input stream
     *  @param nlistFileID name of nlist file
     */
    protected int snapRecoverRestore(SnapCmdIf scif, String snapname, Properties environ, InputStream input, String nlistFileID) {
        this.operation = 2;
        this.scif = scif;
        this.snapname = snapname;
        this.environ = environ;
        this.input = input;
        this.nlistFileID = nlistFileID;
        start();
        return 0;
    }

    /** Starts a snapshot recover backup operation.
     *  @param scif snapshot callback inteface
     *  @param snapname name of snapshot
     *  @param environ NDMP environment variables and values.
     *  @param output output stream
     */
    protected int snapRecoverBackup(SnapCmdIf scif, String snapname, Properties environ, OutputStream output) {
        this.operation = 1;
        this.scif = scif;
        this.snapname = snapname;
        this.environ = environ;
        this.output = output;
        start();
        return 0;
    }

    /**
     * Signals the thread to terminate and waits until it has ended.
     */
    void abort() {
      
        abortFlag = true;
	// Interrupting does not end a blocked socket read, so the recover loop sees abortFlag only
	// after the next frame arrives or the read fails.
	interrupt();

        // Polls every 500 ms until the recover finally block clears abortFlag or the thread ends.
        // Create and delete never clear the flag, so there only thread end releases the wait.
        while (abortFlag && isAlive()) {
	    try {
	        Thread.sleep(500);
	    } catch (Exception exc) {}     
	}
    }

    /**
     * Returns the statistics of the snapshot operation.
     * @return SnapCmdStats snapshot statistics
     */
    protected SnapCmdStats getStats() {

        // Recover statistics are read from the native session on each call; create and delete
        // return what run stored.
        if (2 == operation ||
            1 == operation)
	    stats = getRecoverStats(session_num);
            
        return stats;
    }

    /**
     * Aborts the thread and drops its statistics.
     */

    protected void killThread() {
        abort();
        // After this, getStats returns null for create and delete.
        stats = null;
    }

    private int getCurrDate() {
      // Seconds since the epoch cut to int, e.g. 1,234,567,890,123 ms gives 1,234,567,890.
      long d = (new Date()).getTime()/(long)1000;
      return((int)d);
    } 

    private void parseLogMessage(byte[] messageData, int dataLen)
                                                 throws IOException {

        // Decoded with the platform default charset. The checks are independent, so one message
        // can produce several log lines.
        String str = new String(messageData, 0, dataLen);

        if (str.startsWith("SNAP RECOVER:")) {
            scif.logMessage(str);
        }

        if (-1 != str.indexOf("No space left on device")) {
            scif.logMessage("SNAP RECOVER: No space left on device.\n");
        }
        if (-1 != str.indexOf("DUMP: cannot open /vol/")) {
            scif.logMessage("SNAP RECOVER: Snapshot "
                            + snapname
                            + "cannot be accessed.\n");
        }
        int index = -1;
        if ((index = str.indexOf("Undefined error")) != -1) {
            // Logs from the match to the end of the message.
            scif.logMessage("SNAP RECOVER: " + str.substring(index));
        }
    }


    public void run() {
        int errcode 	  = 0;	
        int returnStatus  = 0;	

        // Perform the correct operation.
        // The last parameter is a byte array which may contain additional
        // information if the operation was a successful snapshot create.
        //
        // The snapshot create additional information is:
        //     length             4 bytes
        //     chunkCount         4 bytes
        //     snapid             4 bytes
        //     snapcreate time    4 bytes
        //     fsid               4 bytes
        //
        // create a snapshot and get the relevant stats
        if (operation == 0) {

	    // Only the first 20 bytes carry fields; the rest stay zero.
	    byte[] addinfo = new byte[64];
            int rc = 0;

            try {
                SnapCmd.create(volname, snapname);
		// This Hashtable is scoped to the try block; the stats used after it is the SnapCmdStats
		// field.
		Hashtable stats = SnapCmd.getSnapInfo(volname, snapname);

		int chunkCount = ((Integer)stats.get("CpCount")).intValue();
		int snapid = ((Integer)stats.get("SnapID")).intValue();
		int snaptime = ((Integer)stats.get("Date")).intValue();

		int fsid = ONTAP.getFSid(volname);
		// A zero fsid sets error 9, but addinfo is still filled and sent.
		if (0 == fsid)
		    errcode = 9;

		// Format the additional information
		addinfo[0] = (byte)0x00;
		addinfo[1] = (byte)0x00;
		addinfo[2] = (byte)0x00;
		addinfo[3] = (byte)0x40;
		addinfo[4] = (byte)((chunkCount >> 24) & 0xff);
		addinfo[5] = (byte)((chunkCount >> 16) & 0xff);
		addinfo[6] = (byte)((chunkCount >> 8) & 0xff);
		addinfo[7] = (byte)(chunkCount & 0xff);
		addinfo[8] = (byte)((snapid >> 24) & 0xff);
		addinfo[9] = (byte)((snapid >> 16) & 0xff);
		addinfo[10] = (byte)((snapid >> 8) & 0xff);
		addinfo[11] = (byte)(snapid & 0xff);
		addinfo[12] = (byte)((snaptime >> 24) & 0xff);
		addinfo[13] = (byte)((snaptime >> 16) & 0xff);
		addinfo[14] = (byte)((snaptime >> 8) & 0xff);
		addinfo[15] = (byte)(snaptime & 0xff);
		addinfo[16] = (byte)((fsid >> 24) & 0xff);
		addinfo[17] = (byte)((fsid >> 16) & 0xff);
		addinfo[18] = (byte)((fsid >> 8) & 0xff);
		addinfo[19] = (byte)(fsid & 0xff);

            } catch (waflException e) {
                // addinfo is still passed to finished with the failure status.
                errcode = SnapCmdExtCons.getErrcode(e.getError());
                try {
		    String msg = SnapCmdExtCons.getSnapLogMsg(e.getError());
		    scif.logMessage(msg);
		} catch (Exception x) {
                   //ignore
                }
            } catch (NumberFormatException e) {
                errcode = 9;
            }

            // Get the date the snaphot was created...
            try {
                // On failure stats.date keeps its previous value.
                stats.date = (int)SnapCmd.getDate(volname, snapname);       
	    } catch (Exception error) {
                //Do nothing
            }

	    // Store the new stats..
            scm.setStats(operation, stats);
        
            // Tell the dispatcher the creating operation has ended...
            try {
                // Second argument 1 reports success, 3 failure; errcode carries the detail.
                if (0 == errcode) 
                    scif.finished(operation, 
				  1,
				  errcode,
				  addinfo);
                else 
                    scif.finished(operation, 
				  3, 
				  errcode, 
				  addinfo);
            } catch (Exception error) {
                scif.debugLog(10, "SCThread Exception: ", error);
            }

	    // For create the active flag is cleared after finished is reported; delete clears it
	    // before.
	    scm.unsetActiveFlag(operation);
        
        }// end if snapshot creation

        // 
        // Delete a snapshot.
        //
        if (operation == 3) {

	    // delete the snapshot...
            try {
		SnapCmd.delete(volname, snapname);
                // Delete records the time of deletion, and only on success.
                stats.date = getCurrDate();
	    } catch (waflException e) {
                errcode = SnapCmdExtCons.getErrcode(e.getError());
                try {
		    String msg = SnapCmdExtCons.getSnapLogMsg(e.getError());
		    scif.logMessage(msg);
		} catch (Exception x) {
                   //ignore
                }
            }

            // Store the new stats...
            scm.setStats(operation, stats);

	    scm.unsetActiveFlag(operation);

            // tell the dispatcher the deleting operation is finished.
            try {
                if (0 == errcode) 
                    scif.finished(operation, 
				  1,
				  errcode,
				  null);
		else
                    scif.finished(operation, 
				  3, 
				  errcode, 
				  null);
            } catch (Exception error) {
                scif.debugLog(10, "SCThread Exception: ", error);
            }
	}

        // 
        // Recover a snapshot (2 = restore, 1 = backup).
        //
        if (operation == 2
            || operation == 1) {

            Socket s = null;
            BufferedInputStream i = null;
            DataInputStream dataStream = null;
	    InputStream recoverInput = null;
	    OutputStream recoverOutput = null;
            boolean endOfOperation = false;
	    int	msgType = 0;
	    int length = 0;
    
            try {
                // Loopback connection to the ndmp kernel thread; any failure here ends as status
                // 4.
                s = new Socket(InetAddress.getByName("127.0.0.1"), DUMPPORT);

                i = new BufferedInputStream(s.getInputStream(), 1024);
                dataStream = new DataInputStream(i);

		// Handshake: VERIFY, a SEND_LOG type, zero errno, then session and generation numbers.
		int verify = dataStream.readInt();
		if (verify != VERIFY) {
                    throw new NdmpInternalException("Error contacting ndmp kernel thread");
		}

		msgType = dataStream.readInt();
		if (msgType != NDMP_SC_SEND_LOG) {
                    throw new NdmpInternalException("Error contacting dump thread");
		}

		int errno = dataStream.readInt();
		if (errno != 0) {
                    throw new NdmpInternalException("Error contacting dump thread");
		}

		session_num = dataStream.readInt();
		generation_num = dataStream.readInt();

		// A negative session number means no kernel thread is free.
		if (session_num < 0)
                    throw new NdmpInternalException("No ndmp kernel thread available");

                byte[] messageData = new byte[1024];

                // Create the input and environment variables 
		// to be passed to the kernel
                if (!isSR) {
		    // Enumerated twice, once to count and once to fill, so the arrays match the count.
		    Enumeration keystore = environ.propertyNames();

		    // Pass on the environment variables from 
		    // the properties hash table
		    environentries = 0;
		    while (keystore.hasMoreElements()) {
			keystore.nextElement();  // count
			environentries++;
		    }

		    // Allocate the key and value tables
		    environkey    = new String[environentries];
		    environval    = new String[environentries];
		    environkeylen = new int[environentries];
		    environvallen = new int[environentries];

		    keystore = environ.propertyNames();

		    for (int k = 0; k < environentries; ++k) {
			environkey[k] = (String)keystore.nextElement();
			// Lengths are byte counts in the default charset, which differ from String.length for
			// non-ASCII text.
			environkeylen[k] = environkey[k].getBytes().length;
			
			// Get the String 
			environval[k] = environ.getProperty(environkey[k]);

			environvallen[k] = environval[k].getBytes().length;
		    }
                }
		// Initialize values based on operation
		recoverInput = null;
		recoverOutput = null;

		Object readerOrWriter = null;
		// With input set, restore reads from it; otherwise output is used. Single-file recover
		// skips this, leaving both null.
		if (!isSR) {
		    if (input == null) {
			recoverOutput = output;
		    } else {
			recoverInput = input;
		    }
		    readerOrWriter = recoverInput;
		}
                if (1 == operation) {
		    // Back up a snapshot
                    if (null == readerOrWriter) {
			readerOrWriter = recoverOutput;
		    }
                    // The native start returns 0 on failure.
                    if (0 == scStartBackup(snapname, readerOrWriter)) {
			throw new NdmpInternalException("Snap recover operation could not start");
		    }
                } else if (2 == operation) {
		    // Recover a snapshot
                    if (null != recoverOutput) {
			// Restore prefers output when it is set.
			readerOrWriter = recoverOutput;
		    }
                    if (0 == scStartRestore0(snapname, readerOrWriter, isSR, isVol)) {
			throw new NdmpInternalException("Snap recover operation could not start");
		    }
                }
	
                // Pass data back from the ndmp kernel thread	
                while (!endOfOperation && abortFlag != true) {
		    // Each frame is VERIFY, payload length, message type, then type-specific fields. Every
		    // field of a frame must be consumed or the next VERIFY check fails.
		    int verify2 = dataStream.readInt();
		    if (verify2 != VERIFY) {
                        throw new NdmpInternalException("SCThread data stream misaligned");
                    }  

		    length = dataStream.readInt();
		    msgType = dataStream.readInt();
		    switch (msgType) {

                    case NDMP_SEND_FINISHED:

			// The kernel thread reports the result of the operation
			int rc = dataStream.readInt();
			if (!isSR) {
			    // Only a non single-file finish carries these three longs; they are read and
			    // discarded.
			    dataStream.readLong();
			    dataStream.readLong();
			    dataStream.readLong();
			}
			
			// An aborted operation reports status 1 whatever rc says.
			if (rc == 0 || abortFlag) {
			    returnStatus = 1;
			} else {
			    returnStatus = 3;
			}			    

			// End the while loop..
			endOfOperation = true;
			
			break;
			
		    case NDMP_SC_SEND_LOG:

                        // Get the message.
                        if (length > messageData.length) {
			    // The buffer only grows and is reused; exactly length bytes are read.
			    messageData = new byte[length];
			}
			dataStream.readFully(messageData, 0, length);

                        parseLogMessage(messageData, length);

                        // Dispatch the message. 
                        scif.debugLog(150,
				      new String(messageData, 0, length),
				      null);

			break;

                    case NDMP_SEND_SEEK:

			// Skip the seek parameters and restart the session
			dataStream.readLong();
			// Seek parameters are discarded; the session restarts on the input stream.
			dataStream.readLong();
			dataStream.readLong();

			ndmpRestartSession(input, 
					   null,
					   session_num,
					   operation);
			
			break;
			
                    case NDMP_SEND_SNAPSHOT_NOTIFICATION:

                        int status = dataStream.readInt();
			// A status 1 notification carries no further fields.
			if (status == 1)
			    break;

                        // Read only to keep the stream aligned; the values are discarded.
                        int clientid = dataStream.readInt();
                        byte virt = dataStream.readByte();
                        int snapid = dataStream.readInt();
                        
                        int fsid = dataStream.readInt();
                        int messageLength = dataStream.readInt();

                        // Get the message.
			if (messageLength > messageData.length)
			    messageData = new byte[messageLength];

                        dataStream.readFully(messageData, 0, messageLength);

			break;

                    default:

			break;

                    }
                    
                }

            } catch (UnknownHostException e) {
                returnStatus = 4;
                scif.debugLog(10, "UnknownHostException: ", e);
                
            } catch (Exception e) {
                // Every failure maps to status 4, the value of NDMP_BKPRCV_RES_INTERNAL_ERROR.
                returnStatus = 4;
                scif.debugLog(10, "SCThread Exception: ", e);
            } catch (OutOfMemoryError memoryError) {
		// Set the error status and debug
		// Let the dispatcher clean up.
		returnStatus = 4;
		// OutOfMemoryError is not an Exception, so it needs its own catch.
		scif.debugLog(10, "OutOfMemoryError: ", memoryError);
    
            } finally {
                // abort the ndmp session
		try {
		    // The socket is closed first, then the session abort is retried every 500 ms while it
		    // returns 1.
		    if (null != s)
			s.close();
		} catch (Exception error) {
		    // Ignore
		}

		while (1 == ndmpAbortSession(session_num, generation_num)) {
		    try {
			Thread.sleep(500);
		    } catch (InterruptedException error2) {}  
		}

		// Releases a waiting abort, which may return before stats and completion are reported
		// below.
		abortFlag = false;

                // Close the streams
		if (!isSR) {
		    // The thread closes the stream it was given: output for backup, input for restore.
		    if (operation == 1) {
			try {
			    output.close();
			} catch (Exception error) {
			    // Ignore
			}
		    } else if (operation == 2) {
			try {
			    input.close();
			} catch (Exception error) {
			    // Ignore
			}
		    }
		}

                // Fresh native stats replace the field, dated at completion.
                stats = getRecoverStats(session_num);

                stats.date = getCurrDate();

	        // Stats reach scrt before completion is reported.
	        scrt.setStats(operation, stats);

                 // Notify the reciever that this operation is finished.
		 scrt.setOpCompleted(operation, returnStatus, isSR); 
            }
        } // End 'recover' operation
    }

    /**
     * Native hooks into the ndmp kernel threads: start a recover, restart
     * or abort a session, and read the session statistics.
     */
    private native int scStartRestore(String snapname, Object input, boolean isSR);
    private native int scStartRestore0(String snapname, Object input, boolean isSR, boolean isVol);
    private native int scStartBackup(String snapname, Object output);
    private native void ndmpRestartSession(InputStream restoreIn,
                                           OutputStream restoreOut,
                                           int session,
                                           int operation);
    /**
     * run retries this while it returns 1.
     */
    private native int ndmpAbortSession(int session, int generation);
    private native SnapCmdStats getRecoverStats(int session);
}
