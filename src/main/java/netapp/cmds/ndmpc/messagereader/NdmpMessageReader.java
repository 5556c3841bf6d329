package netapp.cmds.ndmpc.messagereader;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.messages.NdmpMessageFactory;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.util.NdmpTimeOutException;

/**
 ** Class NdmpMessageReader extends Thread implements methods to
 **	1. Read messages on the control connection from the filer
 ** 2. Pass them on to the Ndmp Message queue for further processing.
 */

public class NdmpMessageReader extends Thread {

	/* Filer Id, used for logging purposes.
	 *  eg. 0 -- for source, 1 -- for destination
	 */

	protected int readerID;

	/** The Message queue (Used in) to put the NdmpMessage read */

	protected NdmpMessageQueueIn msgQueue;

	/** Inputstream to reads the message from */

	protected NdmpInput input;

	/** debug log */

	protected NdmpDebugLog debugLog;

	/** The Message Factory for reading the messages */

	protected volatile NdmpMessageFactory msgFactory;

	/* ======================Thread State Info ===========================*/
	/** ThreadState Information */
	protected volatile int threadState;

	/** ThreadState Init state (Thread not yet started) */
	protected final static int InitState = 0;

	/** ThreadState Run state (Thread running properly) */
	protected final static int RunState = 1;

	/** Thread State Dead state (Thread is dead, killed) */
	protected final static int DeadState = 2;

	/* ====================================================================*/

	/**
	 ** Constructor for this class
	 */
	public NdmpMessageReader(NdmpInput input, NdmpMessageFactory msgFactory, 
			NdmpMessageQueueIn msgqueue, NdmpDebugLog dbg, int id) 
		throws NdmpQueueException {
		super ("ndmpmessagereader");
		if (null == msgqueue) {
			throw new NdmpQueueException("Null message queue");
		}
		this.msgQueue = msgqueue;
		this.threadState = InitState;
		this.input = input;
		this.msgFactory = msgFactory;
		this.debugLog = dbg;
		this.readerID = id;
	}

	/**
	 * The field is volatile, so the running thread uses the new factory from its next read.
	 */
	public void changeMsgFactory(NdmpMessageFactory msgFactory) {
		this.msgFactory = msgFactory;
	}

	/**
	 ** Method to initiate the Termination Sequence for this thread
	 */
	public void killThread() {
		// If this runs before run starts, the loop in run never executes and nothing is read.
		synchronized (this) {
			threadState = DeadState;
		}
		debugLog.println(50,
				"Killing message reader thread for " + 
				NdmpCopyCmdArgs.filer(this.readerID));
		// Jolt it outof its reverie
		this.interrupt();
	}

	/** Reads the message from the input stream */
	public synchronized NdmpMessage readMessage() throws IOException{

		// Synchronous reads are allowed only before run starts; once run switches to RunState they
		// throw.
		if (InitState != threadState) {
			debugLog.println(20, 
					"readMessage called with Invalid State" + 
					NdmpCopyCmdArgs.filer(this.readerID));
			throw new IOException("readMessage called with Invalid State");		
		}

		return readMessageReader();
	}

	/**
	 * reads from the stream
	 */
	protected NdmpMessage readMessageReader() throws IOException {
		NdmpMessage msg = null;
		msg = new NdmpMessage();
		this.input.resetStream();
		debugLog.println(50,
				"Waiting to read message from " +
				NdmpCopyCmdArgs.filer(readerID));
		msg.read(this.input, this.msgFactory);
		debugLog.println(50,
				"Successfully read message from " +
				NdmpCopyCmdArgs.filer(readerID));

		return msg;
	}

	/**
	 ** Thread begins execution, reading messages from the filer and
	 ** queueing them until the thread is killed.
	 ** Note: In following code, a read error or a queueing timeout marks the
	 ** thread dead and returns at once.
	 */
	public void run() {

		NdmpMessage msg = null;
		QueueNode qNode = null;
		boolean putDone = false;

		try {
			debugLog.println(50,
					"Message reader for " + NdmpCopyCmdArgs.filer(this.readerID)
					+ " started");

			/* Loop reading messages until the thread is killed */
			while (DeadState != this.threadState) {

				synchronized (this) {
					// Checked under the monitor, so the switch cannot interleave with readMessage
					// or killThread.
					if (InitState == threadState) {
						// No Error while initialization.
						threadState = RunState;
					}
				}

				/* Read the message from the inputstream into "msg" object */
				try {
					msg = readMessageReader();
				} catch (IOException re) {
					if (threadState != DeadState) {
						debugLog.println(20, re,
								"Exception while trying to read message from " +
								NdmpCopyCmdArgs.filer(this.readerID));
					}
					synchronized (this) {
						threadState = DeadState;
					}
					return;
				}

				if (null == msg) {
					continue;
				}

				qNode = new QueueNode(msg, this.readerID);

				// put to the queue now
				putDone = false;
				// If the thread is killed while the queue is full, the loop ends and this message
				// is dropped.
				while (RunState == this.threadState && false == putDone) {
					try {
						this.msgQueue.put(qNode);
						putDone = true;

						// Notify on the message queue.
						synchronized(this.msgQueue) {
							// Wakes threads waiting on the queue object's own monitor, which is
							// the one NdmpMessageQueue waits on.
							this.msgQueue.notifyAll();
						}
					}catch (NdmpTimeOutException te) {
						synchronized (this) {
							threadState = DeadState;
						}
						debugLog.println(20, te,
								"Timed out waiting to queue message received from " +
								NdmpCopyCmdArgs.filer(this.readerID));
						return;
					}
				}

			}  // MESSAGE READER LOOP ENDS
			debugLog.println(50,
					"Message reader for " +
					NdmpCopyCmdArgs.filer(this.readerID) + " done");
		} catch (Exception e) {
			debugLog.println(20, e, "Exception in " +
					"message reader for " + NdmpCopyCmdArgs.filer(this.readerID));
		}
	} // SRC/DST MESSAGE READER THREADS END HERE
} // MESSAGE READER CLASS ENDS HERE
