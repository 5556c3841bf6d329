package netapp.cmds.ndmpc.ndmpcopy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messagereader.NdmpMessageQueue;
import netapp.cmds.ndmpc.messagereader.NdmpMessageReader;
import netapp.cmds.ndmpc.messagereader.NdmpQueueException;
import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.messages.NdmpMessageFactory;
import netapp.cmds.ndmpc.messages.notify.NdmpMessageNotifyConnectedRequest;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;
import netapp.cmds.ndmpc.util.InvalidVersionException;
import netapp.cmds.ndmpc.util.NdmpFatalException;
import netapp.cmds.ndmpc.util.NdmpKillThreadException;

/**
 * A background thread that does the actual work of the Ndmpcopy command.
 */

public class NdmpCopyThread extends Thread
{
// Reference to the Ndmpcopy command instance
protected 	NdmpCopyOperation	copyOp;
protected	NdmpCopyData		copyData;
protected 	NdmpMessageQueue 	msgQueue;
/**
 * Moves only from ALIVE to DIE (in killIt) and to DEAD (at the end of cleanup). run checks it
 * between setup phases.
 */
private	int			threadState;
private static final int ALIVE = 0;
private static final int DIE = 1;
private static final int DEAD = 2;

public NdmpCopyThread(NdmpCopyData c)
    {
    super("ndmpcopythread");
    copyData=c;
    copyOp=null;
    threadState=ALIVE;
    // Must stay last. The new thread runs run() at once and reads copyData and threadState.
    this.start();
    }

/**
 * Constructs a NdmpCopyThread object without starting it.
 */

public NdmpCopyThread()
    {
    // copyData stays null here. It has to be set before the thread starts, because run and killIt
    // use it without a null check.
    super("ndmpcopythread");
    copyData		= null;
    copyOp		= null;
    threadState		= ALIVE;
    }

/**
 * True only after cleanup has finished, however run ended.
 */
public boolean isDone()
    {
    if (DEAD==threadState)
	return true;
    else
	return false;
    }

public void killIt()
    {
    // A second call, or a call after the thread has left ALIVE, does nothing.
    if (ALIVE!=threadState)
	return;

    // Set before the queue is invalidated, so the fatal error the thread then hits is reported as
    // a user abort by the NdmpFatalException handler in run.
    threadState=DIE;
    // Mark as invalid the queue from which the thread is reading
    // message so as to force it to return an exception or null
    // message.
    
    copyData.debugLog.println(10, "Abort request from user"); 
    copyData.out.println("Ndmpcopy: User requesting abort ...");

    if (null != msgQueue)
	msgQueue.invalidateQueue();

    // The interrupt does not matter unless the thread is waiting
    // as in a wait or a sleep. As it is, it should never wait
    // on the queue because it can be invalidated. The only places
    // it can be waiting are where it calls wait/notify on other
    // objects. 
    this.interrupt();
    }
    
/**
 * Connects to both filers, reads their NOTIFY_CONNECTED messages, negotiates a common NDMP
 * version, then runs the copy operation. Every exit path goes through cleanup.
 */
public void run()
    {
    try {
    try {
	NdmpInput		srcInput		= null;
	NdmpInput		dstInput		= null;
	NdmpOutput		srcOutput		= null;
	NdmpOutput		dstOutput		= null;
	NdmpDebugLog		debugLog		= copyData.debugLog;
	NdmpMessageReader	srcReader		= null;
	NdmpMessageReader	dstReader		= null;
	NdmpMessage		srcMessage  		= null;
	NdmpMessage		dstMessage   		= null;
	NdmpCopyCmdArgs		cmdArgs			= copyData.cmdArgs;
	
	if (ALIVE==threadState)
	    {
				
	    InetAddress dstAddress		= null;
	    InetAddress srcAddress		= null;
	    Socket srcSocket			= null;
	    Socket dstSocket			= null;
				
		//
		// Create all connections (index 0 is the source, 1 the destination)
		//
		// Hostname resolution for source
		try {
		    // abort always throws. A failed step therefore never falls through to use the null
		    // address, socket or stream it left behind.
		    srcAddress = InetAddress.getByName(
		    cmdArgs.filerInfo[0].filerName);
		} catch (UnknownHostException e) {
		    abort(e, "Hostname resolution for source " + 
		    cmdArgs.filerInfo[0].filerName
		    + " failed");
		}
				   
		// Connect to source on the NDMP port
		try {
		    srcSocket = new Socket(srcAddress,
			   		   10000);
		}
		catch (java.io.IOException e) {
		     System.out.println("Ndmpcopy: " +
			    "Socket connection to source " +
			    cmdArgs.filerInfo[0].filerName +
			    " failed");
		     abort(e, 
		  "Issue 'ndmpd on' on the source filer to enable NDMP request then retry the connection");
		}
				   
		// Cancellation checkpoint, repeated after each setup phase. killIt only changes
		// threadState, so these checks are what stop the thread between phases.
		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		    
		// Hostname resolution for destination
		try {
		    dstAddress = InetAddress.getByName(
		    cmdArgs.filerInfo[1].filerName);
		} catch (UnknownHostException e) {
		    abort(e, "Hostname resolution for destination " + 
		    cmdArgs.filerInfo[1].filerName
		    + " failed");
		}
		
		// Connect to destination on the NDMP port
		try {
		    dstSocket = new Socket(dstAddress,
			   		   10000);
		}
		catch (java.io.IOException e) {
		    System.out.println("Ndmpcopy: " +
			    "Socket connection to destination " +
			    cmdArgs.filerInfo[1].filerName +
			    " failed");

		     abort(e, 
		  "Issue 'ndmpd on' on the destination filer to enable NDMP request then retry the connection");
		}
		
		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		     
		// Setup streams and create message readers for source
		try {
		    srcInput = new NdmpInput(srcSocket.getInputStream());
	 	    srcOutput = new NdmpOutput(srcSocket.getOutputStream());
		} 
		catch (java.io.IOException e) {
		    debugLog.println(20, 
		    "IOException while setting up source streams");
		    abort(e, "Trouble during set up for source " +
		    cmdArgs.filerInfo[0].filerName);
		}
		
		// Setup streams and create message readers for destination
		try {
		    dstInput = new NdmpInput(dstSocket.getInputStream());
		    dstOutput = new NdmpOutput(dstSocket.getOutputStream());
		} 
		catch (java.io.IOException e) {
		    debugLog.println(20, 
		    "IOException while setting up destination streams");
		    abort(e, "Trouble during set up for destination " +
		     cmdArgs.filerInfo[1].filerName);
		}
		
		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		     
		//Store the IP addresses of the filers.
		cmdArgs.filerInfo[0].filerIP = srcAddress.getHostAddress();
		// Both lookups succeeded by now, otherwise abort would have thrown.
		cmdArgs.filerInfo[1].filerIP = dstAddress.getHostAddress();
		
		// Now that connections have been established with the 
		// source and destination filers, create message factories 
		// for the streams
		NdmpMessageFactory srcMsgFactory = 
		      NdmpMessageFactory.createMsgFactory(debugLog); 
		      
		NdmpMessageFactory dstMsgFactory = 
		      NdmpMessageFactory.createMsgFactory(debugLog);
		      
		// One queue with capacity 100 is shared by both readers. The trailing 0 or 1 passed to
		// each reader matches its filerInfo index.
		msgQueue = new NdmpMessageQueue(100);
		 
		// Create message readers for source filer
		try {
		    srcReader = new NdmpMessageReader(srcInput, srcMsgFactory,
		    		msgQueue, copyData.debugLog, 
				0);
		} catch(NdmpQueueException e) {
		    copyData.debugLog.println(20,
		    "Error while setting up source message reader");
		    abort(e, "Trouble during setup for source " +
		     cmdArgs.filerInfo[0].filerName);
		}
		
		// Create message readers for destination filer
		try {	
		    dstReader = new NdmpMessageReader(dstInput, dstMsgFactory,  
						msgQueue, copyData.debugLog, 
						1);
		} catch (NdmpQueueException e) {
		    copyData.debugLog.println (20,
		    "Error while setting up destination message reader");
		    abort(e, "Trouble during setup for destination " +
		     cmdArgs.filerInfo[1].filerName);
		}
		
		// Built before any message is read, so cleanupFiler finds both entries once setup gets
		// this far.
		copyData.filerData = new NdmpFilerData[2];
		
		copyData.filerData[0] = new NdmpFilerData(
				  		srcInput,    
                                                srcOutput,
                                                srcReader,
                                                srcMsgFactory);
       
       		copyData.filerData[1] = new NdmpFilerData(
				  		dstInput,    
                                                dstOutput,
                                                dstReader,
                                                dstMsgFactory);
                copyData.msgQueue = msgQueue;
		
		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		     
		//
		// Exchange notify messages
		//
		//======================================================
		//Read NotifyConnect message from the source
		//(give up if not able to read any NOTIFY_CONNECTED message)
		//======================================================
		try {
		    // The first message from each filer must be NOTIFY_CONNECTED. Any other message body
		    // fails the cast below and aborts.
		    srcMessage = srcReader.readMessage();
		} catch (java.io.IOException e) {
		    abort (e, "I/O error on socket to source " +
		     cmdArgs.filerInfo[0].filerName);
		}
				
		srcMessage.writeLog(copyData.debugLog);

		//=====================================================
		//		Read Notify from the destination
		//(give up if not able to read any NOTIFY_CONNECTED message)
		//=====================================================
		    
		try {
		    dstMessage = dstReader.readMessage();
		} catch (java.io.IOException e) {
		    abort(e, "I/O error on socket to destination " +
		     cmdArgs.filerInfo[1].filerName);
		}		
		dstMessage.writeLog(copyData.debugLog);
		    
		NdmpMessageNotifyConnectedRequest srcNotifyReq = null;
		NdmpMessageNotifyConnectedRequest dstNotifyReq = null;
		
		//=====================================================
		//Check the source message body is expected and the reason 
		//code contains a valid value (0 established, 2 refused,
		//1 shutdown)
		//=====================================================
		try {				    
		    srcNotifyReq = 
		    (NdmpMessageNotifyConnectedRequest) srcMessage.getMsgData();
		} catch (ClassCastException e) {
		    copyData.debugLog.println(20, e,
			  "Unexpected reply in "
			  + " response to "
			  + srcMessage.msgClassName()+" from source");
		    abort(null);  
		}
		// Reason codes: 0 is established, 1 is shutdown, 2 is refused.
		if (srcNotifyReq.reasoncode == 0) {
		     copyData.debugLog.println(50,"Connected to source");
			
		     copyData.out.println("Ndmpcopy: " +
			 cmdArgs.filerInfo[0].filerName +
			": Notify: Connection established");
		} 
		else if (srcNotifyReq.reasoncode == 2)
		{	  
		     abort(
		     "Connection refused by source " + 
		     cmdArgs.filerInfo[0].filerName);
				
				 
		} 
		else if (srcNotifyReq.reasoncode == 1)
		{
		     abort(
		     "Connection shutdown by source " + 
		     cmdArgs.filerInfo[0].filerName);
		}
		    
		//=====================================================
		//Check the destination message body is expected and the reason
		//code contains a valid value
		//=====================================================
		try {				    
		    dstNotifyReq = 
		     (NdmpMessageNotifyConnectedRequest) dstMessage.getMsgData();
		} catch (ClassCastException e) {
		    copyData.debugLog.println(20, e,
			  "Unexpected reply in "
			  + " response to "
			  + dstMessage.msgClassName()+" from destination");
		    abort(null);  
		}
		 
		if (dstNotifyReq.reasoncode == 0) {
		     copyData.debugLog.println(50,"Connected to destination");
			
		     copyData.out.println("Ndmpcopy: " +
			 cmdArgs.filerInfo[1].filerName +
			": Notify: Connection established");
		} 
		else if (dstNotifyReq.reasoncode == 2) {
		     abort(
		     "Connection refused by destination " + 
		     cmdArgs.filerInfo[1].filerName);
		} 
		else if (dstNotifyReq.reasoncode == 1) {
		     abort(
		     "Connection shutdown by destination " + 
		     cmdArgs.filerInfo[1].filerName);
		}
			
		//Negotiate NDMP version
		int  negotiatedVersion = 4;

		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		     		
		// The version is negotiated only after both filers have reported the versions they offer.
		try {
		    negotiatedVersion = findVersion(
						    srcNotifyReq.version,
						    dstNotifyReq.version); 
		    debugLog.println(20,
			    "Auto negotiated to version " + negotiatedVersion);
		} 
		catch (InvalidVersionException e) {
		    abort (e, null);   
		}
		catch (NdmpFatalException e) {
		    abort (e, null);
		}
		catch (IOException e) {
		    abort(e, "Failure during version auto negotiation");
		}
		
		// Now that negotiation is done, save the version
		copyData.version = negotiatedVersion;

		// Set the protocol version in the message factory stored in 
		// the NdmpFilerData class object	
                
                copyData.filerData[0].msgFactory = 
                	new NdmpMessageFactory(
                	    copyData.filerData[0].msgFactory,
			      		  negotiatedVersion,
					  debugLog);
                // Set the msg reader to use the new message factory
                srcReader.changeMsgFactory(
                    copyData.filerData[0].msgFactory);
                    
                // Each factory is rebuilt from the old one with the negotiated version and handed
                // to its reader, so later messages use that version.
                copyData.filerData[1].msgFactory = 
                	new NdmpMessageFactory(
                	    copyData.filerData[1].msgFactory,
			      		  negotiatedVersion,
					  debugLog);
                // Set the msg reader to use the new message factory
                dstReader.changeMsgFactory(
                    copyData.filerData[1].msgFactory);
                
                
		Thread.currentThread().yield();
		
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		
		
		// Using the copycmd arguments, create the appropriate command object.
		
		copyOp = NdmpCopyOperation.createCopyOp(copyData);
	
		// createCopyOp can take a while, so the state is checked again before the copy starts.
		if (ALIVE != threadState)
		     throw new NdmpKillThreadException("Received interrupt. Aborting ...");
		     
		     
		//
		// Now initiate the action.
		//
		
		copyOp.rocknRoll();
	    }
	else {
	    copyData.debugLog.println(20, "NdmpCopyThread state is not ALIVE");
	    copyData.out.println("Ndmpcopy: Fatal error");
	}
	} //end try
	catch (NdmpKillThreadException e) {
	// A kill exception carries its own user-facing text.
	if (null != e && null != e.getMessage()) {
	    copyData.out.println("Ndmpcopy: " + 
			e.getMessage());
	}
	}
	catch (NdmpFatalException e) {
		
		// Once killIt has run, the invalidated queue makes reads fail. The resulting fatal error
		// is shown as the user abort rather than as its own message.
		if (ALIVE != threadState) {
		     copyData.out.println("Ndmpcopy: " + 
		          "Received interrupt. Aborting ...");
		}
		else if (null != e && null != e.getMessage()) {
		     copyData.out.println("Ndmpcopy: " + 
			  e.getMessage());
		} 
		else {
		     copyData.out.println("Ndmpcopy: " + 
			  "Fatal error");
		}
	}
	}
	catch (Exception e) {
	// Any other exception, including a runtime one from setup, ends up here. cleanup still runs
	// below.
	if (null != e && null != e.getMessage()) {
	    copyData.debugLog.println(10, e, "Unexpected exception");
	}
	copyData.out.println("Ndmpcopy: " + "Fatal error");
	}	
	
	cleanup(); 
    }	

/**
 * The queue is invalidated first so no reader stays blocked. Then the copy operation is shut down,
 * then both filers' readers and streams.
 */
protected void cleanup()
    {
    copyData.debugLog.println(50, "Cleaning up");
    try {

	if (null != msgQueue)
	    msgQueue.invalidateQueue();
			  
	if (null != copyOp)
	    copyOp.shutdownCopyOp();
				      
        cleanupFiler(0);
        cleanupFiler(1);
                
	copyData.debugLog.println(50, "Finished cleaning up");
	} catch (Exception e) {
	copyData.debugLog.println(30, e, "Exception during cleanup");
	}
	
    // Set even if cleanup threw, so isDone never stays false after run returns.
    threadState=DEAD;
    }

protected void cleanupFiler(int i)
    {
	// The NullPointerException catch below covers a run that failed before filerData was built.
	if (null == copyData)
	    return;
    try {
	if (null != copyData.filerData[i].msgReader)
	    copyData.filerData[i].msgReader.killThread();
	if (null != copyData.filerData[i].input)
	    copyData.filerData[i].input.close();
	if (null != copyData.filerData[i].output)
	    copyData.filerData[i].output.close();
	} 
	catch (IOException e) {
	} 
	catch (NullPointerException e) {
	} 
	finally {
	if (null != copyData.filerData[i].msgReader)
	    copyData.filerData[i].msgReader = null;
	if (null != copyData.filerData[i].input)
	    copyData.filerData[i].input = null;
	if (null != copyData.filerData[i].output)
	    copyData.filerData[i].output = null;
	}
    }

    /**
     * Find version to use.
     * @exception InvalidVersionException
     * @exception NdmpFatalException
     * @exception IOException
     */
    
    public int findVersion(int srcVersion, int dstVersion)
    		throws InvalidVersionException, NdmpFatalException,
		IOException
		    {
		    //Begin negotiating with the maximum version
		    int v = 4;
		    
		    //check if both filers have the same max version and if so return that version
		    if ((v - dstVersion == 0) && (v == srcVersion)) {
			 // When both filers offer version 4, no CONNECT_OPEN exchange is needed.
			 return v;
		    }
		    
			int negotiatedVersion=v;
			
			//Execute the below loop till the negotiated version is stable.
			
			int lastNegotiatedVersion = dstVersion;
			int numIterations = 0;
			int i;
			// Alternates requests to source (0) and destination (1). The loop stops as soon as a
			// filer returns the version the other one last returned. Example with source 4 and
			// destination 3: the source accepts 4, the destination falls to 3, and the source then
			// accepts 3, giving 3.
			do  {
				
				for (i = 0; i < 2; i++) {
					negotiatedVersion = requestVersion(i,
									   negotiatedVersion);
					if (negotiatedVersion ==
							  lastNegotiatedVersion) {
						break;
					}
					lastNegotiatedVersion = negotiatedVersion;
				}
				
			} while (i > 1);
			
			return negotiatedVersion;
		}

	/**
	 * Makes a request to a filer for a specific version.
	 * @exception InvalidVersionException
	 * @exception NdmpFatalException
	 * @exception IOException
	 * @return the version that was accepted by the data server
	 */
	public int requestVersion(int fNum, int v) throws InvalidVersionException,
											  NdmpFatalException, IOException {
			/*As we call requestVersion for all the filers within a for loop 
			to handle cases where a error reply occurs,just dividing fnum
			by two and obtaining the remainder to index the filerdata array*/
			int fileNum = fNum % 2;
			// Versions above 4 are rejected before anything is sent.
			if (4 < v)
			{
			     throw new InvalidVersionException(
						  "Version " + v + " greater than maximum " +
			      		  "supported version " + 4);
			}
		    // Tries v, then each lower version down to 3. Versions below 3 are never offered.
		    for (; v >= 3; --v) {
		    //Create a connect open message with the version
			NdmpMessage msg = copyData.filerData[fileNum].msgFactory.
				createConnectOpenMsg((short)v);
				
				//write the message on the stream
				try {
					msg.write(copyData.filerData[fileNum].output);
					msg.writeLog(copyData.debugLog);
				} 
				catch (IOException e) {
				    copyData.debugLog.println(30, 
				    "IOException while sending ConnectOpenRequest to " +
				    NdmpCopyCmdArgs.filer(fileNum));
				    // A failed write aborts at once instead of trying a lower version.
				    abort(null);
				}
				
				//read the reply back from the stream 
				NdmpMessage reply =
						 copyData.filerData[fileNum].
						  msgReader.readMessage();
				// The reply is read through the filer's own reader, which takes it from the shared
				// queue.
				reply.writeLog(copyData.debugLog);
				
				//obtain the reply code from the message data
				if (reply.isHeaderError()) {
					NdmpMessageDataReply data = null;
					try {
					    data = 
					    (NdmpMessageDataReply)reply.getMsgData();
					} catch (ClassCastException e) {
					    copyData.debugLog.println(30, e,
					    	  "Unexpected reply in "
			  + " response to "
			  + msg.msgClassName()+" from "
			   +NdmpCopyCmdArgs.filer(fileNum));
					}
					// The first version whose reply passes both checks is returned. Any other
					// reply is logged and the next lower version is tried.
					if (data.isError(0))
						return v;
					else
					{
					    copyData.debugLog.println(30,
						"Body error "+data.msgBodyError()+
							" in reply message " +
						  	reply.msgClassName() +
						  	" from " + 
						  	NdmpCopyCmdArgs.filer(fileNum));
			  
					}
				}
				else
				{
					copyData.debugLog.println(30,
					"Header error "
					  + reply.msgError() +
					  " in reply message "
					  + reply.msgClassName()
					  + " from "
					  + NdmpCopyCmdArgs.filer(fileNum));
				}
			}
			// Reached when no version from v down to 3 was accepted.
			throw new InvalidVersionException("Server does not support " + "ndmp version 3 or higher");
}	

    /**
     * Always throws. A null message becomes "Fatal error".
     */
    public void abort(String msg) throws NdmpFatalException
    {
	if (null == msg) {
	    msg = "Fatal error";
	}
	copyData.debugLog.println(10, msg); 
	throw new NdmpFatalException(msg);
    }

    /**
     * Always throws. A non-null msg replaces the exception's own message, and "Fatal error" is
     * used when neither gives text.
     */
    public void abort(Exception e, String msg) throws NdmpFatalException
    {
	String text = null;
	if (null != e) {
	    text = e.getMessage();
	}
	if (null != msg) {
	    text = msg;
	}
	if (null == text) {
	    text = "Fatal error";
	}
	
	copyData.debugLog.println(10, e, text); 
	throw new NdmpFatalException(text);
    }
    
}
