/*
 * Serves one NDMP control connection per thread. The constructor wraps the socket streams in
 * message input and output objects and builds Data, Mover, Tape and SCSI components around a
 * shared NdmpdServerIf. run() calls setVersion, which creates the version-specific reply handler
 * and hands it the components; it then sends a connected notification and loops, reading and
 * executing messages. An IOException or other fatal error ends the loop through cleanup(true),
 * which tears the components down once, guarded by the cleaned flag. newData and newMover swap in
 * fresh components mid-session and repoint every holder of the old one.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.net.Socket;

import netapp.onc.rpc.XDRRMException;
import netapp.util.ONTAP;

/**
 * Handle Implementation
 *			The class which handles the NDMP request and reply, 
 *			thread which serves the protocol
 */

class Ndmpd extends Thread {
	private Socket conn;
	private int sessionid;
	private NdmpDebug debugLog;
	private NdmpdInput input;
	private NdmpdOutput output;
	private NdmpdData ndmpdData;
	private NdmpdMover ndmpdMover;
	private NdmpdTape ndmpdTape;
	private NdmpdScsi ndmpdScsi;
	private NdmpdReplyHandlerV1 ndmpdReplyHandler;
	private NdmpdServerIf ndmpdServerIf;
	/**
	 * Protocol version of this session. setVersion replaces it only when the version is accepted.
	 */
	private short version;
	/**
	 * Set once cleanup finishes or cleanupJava starts. A cleanup that stops on a data failure
	 * leaves it false, so a later call runs again.
	 */
	private boolean cleaned;
	/**
	 * Starts at 1, and run resets it to 1 before the first message. Other callers advance it with
	 * setServerSequenceCounter.
	 */
	private int serverSequenceCounter;
	/**
	 * Static, so every session thread shares it. run sets it true only while logging a top-level
	 * IOException and clears it right after.
	 */
	private static boolean topLevelIOException=false;

	protected Ndmpd(ThreadGroup tg, NdmpDebug ndmpdDebug, int sessionid, Socket conn,
						short version) throws IOException {
		// Names the thread "Ndmpd" plus the session id, for example "Ndmpd7".
		super(tg, "Ndmpd" + sessionid);
		this.sessionid = sessionid;
		this.debugLog = ndmpdDebug;
		this.conn = conn;

		// instance NDMP message IO handlers for this session
		this.input = new NdmpdInput(this.debugLog, conn.getInputStream());
		this.output = new NdmpdOutput(this.debugLog, conn.getOutputStream());
		this.version = (short)version;

		// Create Data, Mover, Tape and SCSI interface handlers.
		ndmpdServerIf = new NdmpdServerIf(this.debugLog, this.output);
		// The server interface is built first because the Data and Mover constructors take it; it
		// is then given those two back through setNdmpdData and setNdmpdMover.
		this.ndmpdData = new NdmpdData(ndmpdServerIf, this.version);
		// The data component gets the address of the socket's local side.
		ndmpdData.setClientAddr(this.conn.getLocalAddress());
		this.ndmpdMover = new NdmpdMover(ndmpdServerIf, this.version);
		// Tape holds the mover, so newMover must repoint it.
		this.ndmpdTape = new NdmpdTape(ndmpdMover);
		this.ndmpdScsi = new NdmpdScsi();
		ndmpdServerIf.setNdmpdData(ndmpdData);
		ndmpdServerIf.setNdmpdMover(ndmpdMover);

		cleaned = false;
		serverSequenceCounter = 1;
	}
	
	protected Ndmpd() {
	}
	
	/**
	 * Advances the counter by one, despite the set prefix.
	 */
	protected void setServerSequenceCounter(){
		this.serverSequenceCounter++;
	}
	
	protected int getServerSequenceCounter(){
		return this.serverSequenceCounter;
	}
	
	protected void resetServerSequenceCounter(){
		this.serverSequenceCounter = 1;	
	}

	protected static boolean getTopLevelIOException(){
		return(Ndmpd.topLevelIOException);	
	}
	
	/**
	 * Port of the remote peer; getDstPort returns the local port.
	 */
	protected int getSrcPort() {
		return conn.getPort();
	}

	protected int getDstPort() {
		return conn.getLocalPort();
	}

	
	/**
	 * Runs its steps in order. It optionally notifies the peer, closes the output and logs, then
	 * cleans up the reply handler, mover, data, tape, SCSI and extension interfaces, flushes the
	 * debug log and removes the session from NdmpServer. If data cleanup fails it returns early
	 * with cleaned false, leaving tape, SCSI and the rest untouched, and a later call repeats the
	 * whole sequence from the start. It is synchronized so two threads cannot interleave it.
	 */
	protected synchronized void cleanup(boolean notifyPeer) {
		NdmpdMessage msg;
        
		// cleanup only once
		if(cleaned) return;

        debugLog.println(50, "Cleaning up connection");
        
        if (notifyPeer) {
			// notify the other side that the connection will be closed.
			try {
				// Sent with 1 and the shutdown text, where run sends 0 on connect. A send failure
				// is only logged, so cleanup continues.
				msg = new NdmpdMessageNotifyConnectedRequest(this.output, (int)1, this.version, "Connection shutdown");
				msg.execute();
				msg.writeLog(debugLog);
			}
			catch (IOException e) {
				debugLog.println(10, "Error sending notify shutdown message");
			}
        }

		try {
			// Close errors are logged and ignored so the component cleanup below still runs.
			output.close();
		}
		catch (Exception e) {
			debugLog.println(50, "Error closing control socket");
			debugLog.println(50, e, "Exception: ");
		}
		
		// Logs to syslog and the debug log only when the server's connect logging is on.
		if (NdmpServer.isConnectLogOn()) {
			ONTAP.syslog(-1, 
				"ndmpd session closed successfully for " + NdmpServer.getConnectInfo(this.sessionid, this.version, 
				this.conn.getPort(), this.conn.getLocalPort()));

			debugLog.println(30, 
				"ndmpd session closed successfully  for " + NdmpServer.getConnectInfo(this.sessionid, this.version, 
				this.conn.getPort(), this.conn.getLocalPort()));
		}

		//
		// cleanup reply handler
		//
		ndmpdReplyHandler.cleanup();
		
		//
		// cleanup mover
		//
    	ndmpdMover.cleanup(notifyPeer);

		//
		// cleanup data
		//
    	if(!ndmpdData.cleanup(notifyPeer)){
			ONTAP.syslog(4, "Ndmpd session " + this.sessionid + " could not be cleaned up.");
			debugLog.println(10, "Ndmpd session " + this.sessionid + " could not be cleaned up.");
			cleaned = false;
			return;
    	}

		//
		// cleanup tape
		//
    	ndmpdTape.cleanup(notifyPeer);
    	
		//
		// cleanup scsi
		//
    	ndmpdScsi.cleanup(notifyPeer);
    	
		//
		// cleanup EFP
		//
		ExtIfFactory.cleanup(sessionid);
		
		debugLog.println(10, "Ndmpd session closed successfully");
        debugLog.println(50, "Calling NdmpServer.kill");
		debugLog.flush();
		debugLog.cleanup();
		// Removing the session from the server comes last, after the debug log is flushed and
		// cleaned up; nothing here logs after it.
		NdmpServer.synckill(this.sessionid); 
		cleaned = true;
	}
	
	/**
	 * Performs a lighter shutdown. It marks the session cleaned at once, so a later cleanup
	 * returns immediately, then detaches the data and mover sockets, sends the shutdown
	 * notification and closes the socket, ignoring each IOException. It calls neither the
	 * component cleanup methods nor NdmpServer.synckill.
	 */
	protected synchronized void cleanupJava() {
		NdmpdMessage msg;
		
		if(cleaned){
			return;
		}
		
		cleaned = true;

		ndmpdData.setSocket(null);
		ndmpdMover.setSocket(null);
		msg = new NdmpdMessageNotifyConnectedRequest(this.output, (int)1, this.version, "Connection shutdown");
		try {
			msg.execute();
        }
		catch (IOException e) {
        }
	
		try {
			conn.close();
		}
		catch (IOException e) {
		}
	}
	
	/**
	 * The version must be 1 to 4 and not above NdmpServer.getVersion(); any other value returns 9
	 * and leaves the handler, components and this.version as they were. Version 4 also calls
	 * ExtIfFactory.setHashes for this session, which cleanup pairs with
	 * ExtIfFactory.cleanup(sessionid).
	 */
	protected int setVersion(short version) {
		//
		// Create reply handler for this session
		//
		// Returns 9 if the version is not supported,
		// 0 if the version is valid.
		//
		
		//
		// If the version is greater than what we support then exit right away
		//
		if(version > NdmpServer.getVersion()){
			return 9;
		}
				
		switch (version) {
			case 1:
				// Each handler receives this session object along with the streams and session id.
				ndmpdReplyHandler = new NdmpdReplyHandlerV1(this.input, this.output, this, sessionid);
				break;
			case 2:
				ndmpdReplyHandler = new NdmpdReplyHandlerV2(this.input, this.output, this, sessionid);
				break;	
			case 3: 
				ndmpdReplyHandler = new NdmpdReplyHandlerV3(this.input, this.output, this, sessionid);
				break;		
			case 4: 
				ndmpdReplyHandler = new NdmpdReplyHandlerV4(this.input, this.output, this, sessionid);
				ExtIfFactory.setHashes(this.debugLog, this.output, sessionid);
				break;	
			default:
				return 9;
		}
		
		//
		// Set the version for the components
		//
		this.ndmpdServerIf.setVersion(version);
		// Components get the version only after a handler has been built, so a rejected version
		// changes none of them.
		this.ndmpdData.setVersion(version);
		this.ndmpdMover.setVersion(version);
		
		//
		// Pass the componets to the reply handler
		//
        ndmpdReplyHandler.setNdmpdData (ndmpdData);
        // The handler receives the current components; newData and newMover repeat this when they
        // replace one.
        ndmpdReplyHandler.setNdmpdMover (ndmpdMover);
        ndmpdReplyHandler.setNdmpdTape (ndmpdTape);
        ndmpdReplyHandler.setNdmpdScsi (ndmpdScsi);
        ndmpdReplyHandler.setDebugLog (debugLog);

		this.version = version;
		return 0;
	}
	
	protected short getVersion() {
		return version;
	}

	/**
	 * Replaces the data component with a fresh one, carrying over the authentication flag,
	 * challenge, client address and snapshot-notification setting so they survive the swap. The
	 * handler and server interface are repointed before the old object is cleaned up without
	 * notifying the peer.
	 */
	protected void newData() {
		NdmpdData oldData;
		
		oldData = this.ndmpdData;
		
		this.ndmpdData = new NdmpdData(this.ndmpdServerIf, this.version);
		this.ndmpdData.setAuthenticated(oldData.getAuthenticated());
		this.ndmpdData.setChallenge(oldData.getChallenge());
		this.ndmpdData.setClientAddr(oldData.getClientAddr());
		this.ndmpdData.setSnapshotNotificationEnabled(oldData.getSnapshotNotificationEnabledStatus());
		
 		ndmpdReplyHandler.setNdmpdData(this.ndmpdData);
 		this.ndmpdServerIf.setNdmpdData(this.ndmpdData);
 		
 		oldData.cleanup(false);
	}

	/**
	 * Does the same swap for the mover, keeping only the record size, and version 4 also
	 * reinitializes the new mover. Tape is repointed and its movelet streams are rebuilt against
	 * the new mover before the old one is cleaned up without notifying the peer.
	 */
	protected void newMover() {
		NdmpdMover oldMover;
		
		oldMover = this.ndmpdMover;

		// Re init the Mover componet
		this.ndmpdMover = new NdmpdMover(this.ndmpdServerIf, this.version);
		this.ndmpdMover.setRecordSize(oldMover.getRecordSize());

		// Re - Initialization is used for V4.
		if (this.version ==  4)	this.ndmpdMover.reInitializeV4();
		
		// Pass the new mover to reply handler
        ndmpdReplyHandler.setNdmpdMover (ndmpdMover);

		// Pass the new mover to tape
		ndmpdTape.setMover (this.ndmpdMover);
		ndmpdTape.setMoveletStreams();	

		this.ndmpdServerIf.setNdmpdMover(this.ndmpdMover);

		// cleanup old stuff
		oldMover.cleanup(false);	
	}

	/**
	 * Prints the session state to standard output, then each component's own probe output in SCSI,
	 * tape, mover and data order. The verbose branch shows Local or Partner from ONTAP and the
	 * client address from the socket's remote side.
	 */
	protected void probe(boolean verbose) {
		// print command probe output here
		System.out.println("Session: " + sessionid);
		if (verbose) {		
			System.out.println("  isActive:               " + "TRUE");	
			System.out.println("  protocol version:       " + version);
			System.out.println("  effHost:                " + (ONTAP.isCfLocalHost() ? "Local" : "Partner"));
			System.out.println("  authorized:             " + (ndmpdData.getAuthenticated() ? "TRUE" : "FALSE"));
			System.out.println("  client addr:            " + conn.getInetAddress().getHostAddress() + ":" + conn.getPort());
		}	
		else {
			System.out.println("  Active");	
			System.out.println("  version:                " + version);
			System.out.println("  Operating on behalf of primary host.");	
		}
		
		ndmpdData.getBytesProcessed();
		
		ndmpdScsi.probe(verbose);
		ndmpdTape.probe(verbose);
		ndmpdMover.probe(verbose);
		ndmpdData.probe(verbose);
	}

	public void run() {
		NdmpdMessage msg = null;
		NdmpdMessage msg1 = null;
		String str = null;

		debugLog.println(10, "Created an NDMP server connection");
		
		// Set the verions correctly.
		setVersion(this.version);
		
		// Send connect message.
		if(this.version > 3){
			// Versions above 3 send empty text and older versions send "Connection successful";
			// both use 0, where cleanup uses 1.
			msg = new NdmpdMessageNotifyConnectedRequest(this.output, (int)0, this.version, "");
		}
		else{
			msg = new NdmpdMessageNotifyConnectedRequest(this.output, (int)0, this.version, "Connection successful");
		}
		
		// The sequence counter restarts at 1 before the first server message.
		resetServerSequenceCounter();		
		// A send failure is ignored here; a broken connection then shows up as an IOException on
		// the first read and goes through cleanup.
		try {
			msg.execute();
		}
		catch (IOException e) {
		}
		msg.writeLog(debugLog);	

		while (true) {
			try {
				msg1 = null;
				// msg1 is cleared first so a read that throws leaves no stale message. A null read
				// is logged and the loop reads again.
				msg1 = ndmpdReplyHandler.readMessage();

				if (msg1 == null) {
					debugLog.println(10, "NDMP message type: None");
					continue;
				}

				debugLog.println(20, "NDMP message type: " + msg1.getName());
				debugLog.println(20, "NDMP message replysequence: " + msg1.getReplysequence());
				msg1.printHeader(debugLog);
				msg1.execute();
				msg1.writeLog(debugLog);
				// A message may carry log text for the peer. A failure to send it is only logged
				// and the loop continues.
				if ((str = msg1.getLogString()) != null) {
					try {
						ndmpdReplyHandler.sendLogMessage(msg1.getLogType(), str);
					}
					catch (IOException e) {
						debugLog.println(30, "Failed to send log message ");
					}
				}

				//
				// An error reply has already been sent for an invalid
				// header or body; raise it so the XDR record gets dumped.
				// 
				if (msg1 instanceof NdmpdMessageInvalidHeaderMessageReply) {
					throw new NdmpInternalException("Unsupported message method type " + 
					"0x" + Integer.toHexString(msg1.getMethod()) + " received");
				}
				else if (msg1 instanceof NdmpdMessageInvalidBodyMessageReply) {
					throw new NdmpInternalException("Incorrectly formatted message " +
					"0x" + Integer.toHexString(msg1.getMethod()) + " body received");
				}
			}
			catch (XDRRMException e) {
				// protocol error: log it and keep reading
				debugLog.println("Unexpected XDRRMException error");
			}
			catch (NdmpInternalException e) {
				// Dumps up to 32 rows of four values from the remaining input for debugging, after
				// which the loop resumes reading messages.
				int count=0;
				int[] buf = new int[4];
				
				debugLog.println(0, "NdmpInternalException: " + e.getMessage());
				debugLog.println(5, "NdmpInternalException: Begin XDR record dump.");
				
				try {
					for( count=0;count<32;count++) {
						// Zeroed for each row, so a row cut short by an IOException prints zeros
						// for the values not yet read.
						buf[3] = (buf[2] = (buf[1] = (buf[0] = 0)));
						
						// Each getLong result is cast to int, keeping its low 32 bits.
						buf[0] = (int)input.getLong();
						buf[1] = (int)input.getLong();
						buf[2] = (int)input.getLong();
						buf[3] = (int)input.getLong();
						
						debugLog.println(5, "row " + 
									count + " bytes left: " +
						 			Integer.toHexString(buf[0]) + " " +
									Integer.toHexString(buf[1]) + " " +
									Integer.toHexString(buf[2]) + " " +
									Integer.toHexString(buf[3])); 
					}
				}
				catch (IOException ee) {
					debugLog.println(5, "row " + 
									count + " bytes left: " +
						 			Integer.toHexString(buf[0]) + " " +
									Integer.toHexString(buf[1]) + " " +
									Integer.toHexString(buf[2]) + " " +
									Integer.toHexString(buf[3])); 
				}
				debugLog.println(5, "End  XDR record dump");
			}
			catch (IOException e) {
				// broken connection 
				Ndmpd.topLevelIOException = true ;
				debugLog.println(30, "Top level IOException");
				debugLog.println(30, e, "IO exception: ");
				// The static flag is cleared again before cleanup, so getTopLevelIOException is
				// true only during the logging above.
				Ndmpd.topLevelIOException = false;

    			if(e.getMessage() != null){
					debugLog.println(30, e.getMessage());
				}				

				// Notifies the peer, tears down the session and ends the thread.
				cleanup(true);
				return;
			}
			catch (Exception e) {
				debugLog.println("Fatal top level Exception");
				debugLog.println(e, "General Exception: ");		

				cleanup(true);
				return;
			}
			catch (OutOfMemoryError e) {
				// Caught separately because OutOfMemoryError is an Error, not an Exception; it
				// still attempts a full cleanup.
				debugLog.println("Out of memory");
				debugLog.println(e, "Out of memory error");		

				cleanup(true);
				return;
			}
		}
	}

	public int getSessionID() {
		return sessionid;
	}

    // 
    // Return the current data operation for this session
    // or 0 if the data state is not active
    //
    protected int getDataOperation() {
		// Returns the operation only while the data state equals 1, and 0 otherwise.
		if (this.ndmpdData.getState() == 1)
			return (this.ndmpdData.getOperation());
		else
			return 0;
    }

    // 
    // Return if this session has a tape open 
    // (return tape status)
    //
    public boolean getTapeStatus() {
		// Reports whether the tape component has a tape open.
		return (ndmpdTape.opened()) ;
    }
}
