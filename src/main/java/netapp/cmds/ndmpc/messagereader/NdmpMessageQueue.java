package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.util.NdmpTimeOutException;

/**
 ** 
 ** Holds the messages read from the source and destination filers, one
 ** bounded queue per filer. Readers and writers block with a timeout when
 ** the queues are empty or full.
 */

public class NdmpMessageQueue implements NdmpMessageQueueIn, NdmpMessageQueueOut {
	
	/** The message queues, 
	 *  index 0 for the source filer
	 *  index 1 for the destination filer
	 */

	private NdmpMsgQueue [] msgQueue = new NdmpMsgQueue [2];

	/**
	 *  Am I in a valid state ?
	 */

	private volatile int qState;

	private final static int INVALID = 0;
	private final static int VALID   = 1;

	/**
	 * Passed to wait as milliseconds, so one wait lasts at most 1,000,000 ms unless a notify comes
	 * first.
	 */
	private final static int QTIME_OUT = 1000000;

	/**
	 ** Constructor, Initializes the queues and state
	 */
	public NdmpMessageQueue(int qlen) {

		// Initialise the source and destination queues
		int i;
		for (i =0; i < 2; i++) {
			msgQueue[i] = new NdmpMsgQueue(qlen);
		}

		this.qState = VALID;
	}
	/**
	 ** Removes the NdmpMessage and and the filerIndex from  the head of the
	 ** queue and returns it. If no other process has put anything on the queue, 
	 ** then it returns immediately with a null object.
	 */
	public QueueNode getNoSleep() {
		int filerId;
		QNode curptr = null;
		filerId = 0;
		// Try src filer first
		curptr = readNoSleep(filerId);
		// The source queue is always read first; the destination is read only while the source is
		// empty.
		if (null == curptr) {
			// try dst filer now
			filerId = 1;
			curptr = readNoSleep(filerId);
		}
		if (null != curptr && null != curptr.msg) {
			QueueNode qNode = new QueueNode(curptr.msg, filerId);
			// now notify all the blocked writers
			synchronized (this) {
				notifyAll();
			}
			return qNode;
		}
		return null;
	}
	/**
	 ** Removes the NdmpMessage from the head of the queue and returns it. 
	 ** If no other process has put anything on the queue, then it returns 
	 ** immediately with a null object.
	 ** @param filerIndex
	 */
	public NdmpMessage getNoSleep(int filerIndex) {
		QNode qNode = readNoSleep(filerIndex);
		if (null == qNode) {
			return null;
		}

		NdmpMessage msg = qNode.msg;

		// now notify all the blocked writers
		synchronized (this){
			notifyAll();
		}

		return msg;
	}

	/**
	 ** Removes the NdmpMessage from the head of the queue and returns it. 
	 ** If no other process has put anything on the queue, then it returns 
	 ** immediately with a null object.
	 ** @param filerIndex
	 */
	protected QNode readNoSleep(int filerIndex) {
		QNode qNode = msgQueue[filerIndex].getNoSleep();
		if (null == qNode) {
			return null;
		}
		return qNode;
	}

	/**
	 ** puts a NdmpMessage at the tail of the queue.  
	 ** If the queue is full, then it returns immediately with a false.
	 */
	public boolean putNoSleep(QueueNode qNode) {
		// readerID selects the queue, so it must be 0 or 1 or the array access fails.
		if (! msgQueue[qNode.readerID].putNoSleep(qNode.msg)) {
			return false;
		}
		// notify the blocked threads
		synchronized (this) {
			notifyAll();
		}

		return true;

	}

	/**
	 ** puts a NdmpMessage at the tail of the queue.  
	 ** If the queue is full, then it returns immediately with a false.
	 */

	public boolean putNoSleep(NdmpMessage msg, int filerIndex) {

		if (! msgQueue[filerIndex].putNoSleep(msg)) {
			return false;
		}

		// notify the blocked threads
		synchronized (this) {
			notifyAll();
		}

		return true;

	}
	/**
	 ** Gets the message from the queue
	 ** Tries to read the Queue, waits and retries until it times out
	 */

	public QueueNode get() throws NdmpTimeOutException {

		QueueNode qNode = null;
		int i = 0;

		/* If valid and Message object is empty, then wait for processor signal */
		while ((VALID == this.qState) && (null == (qNode = getNoSleep()))) {
			synchronized (this) {
				// Rechecking under the monitor closes the gap before wait. Producers notify while
				// holding it, so a message queued after the first check cannot be missed.
				if (null != (qNode = getNoSleep())) {
					break;
				}
				try  {
					wait(QTIME_OUT);
				} catch (InterruptedException e) {
					/* Do nothing */
				}
			}
			// Every wakeup counts, including notifies from unrelated puts and gets, so the limit
			// is 50 wakeups rather than a fixed time.
			if(++i >= 50)
				throw new NdmpTimeOutException(" No response from server, timed out"+
						" (Empty Queue)");
		}

		return qNode;
	}

	/**
	 ** Tries to read the Queue, waits and retries until it times out
	 */

	public NdmpMessage get(int filerIndex) throws NdmpTimeOutException {

		NdmpMessage msg = null;
		// Here the limit is wall-clock time: 50 × 1,000,000 ms from entry.
		long deadline = System.currentTimeMillis() + 50L * QTIME_OUT;

		/* If valid and Message object is empty, then wait for processor signal */
		while ((VALID == this.qState) && (null == (msg = getNoSleep(filerIndex)))) {
			synchronized (this) {
				if (null != (msg = getNoSleep(filerIndex))) {
					break;
				}
				try  {
					wait(QTIME_OUT);
				} catch (InterruptedException e) {
					/* Do nothing */
				}
			}
			if (System.currentTimeMillis() >= deadline)
				throw new NdmpTimeOutException(" No response from server, timed out"+
						" (Empty Queue)");
		}

		return msg;
	}

	/**
	 ** Puts a message in the queue. If the queue is full, then it "waits" for
	 ** some more time and tries again.
	 */

	public void put(QueueNode qNode) throws NdmpTimeOutException {


		int i = 0;
		if (null == qNode) {
			return;
		}

		/* If valid and queue is full wait for Processor signal */
		while ((VALID == this.qState) && (false == putNoSleep(qNode))) {
			synchronized(this) {
				try {
					wait(QTIME_OUT);
				} catch (InterruptedException e){
					/* Do nothing */
				}
			}
			if (++i >= 50)
				throw new NdmpTimeOutException(" No response from server, time out");
		}
	}

	/**
	 ** Puts a message in the queue. If the queue is full, then it "waits" for
	 ** some more time and tries again.
	 */

	public void put(NdmpMessage msg, int filerIndex) throws NdmpTimeOutException {

		int i = 0;
		// Null messages and unknown filer IDs are ignored without an exception.
		if (null == msg || 
				! NdmpCopyCmdArgs.isValidFilerID(filerIndex)) {
			return;
		}

		/* If valid and queue is full wait for Processor signal */
		while ((VALID == this.qState) && (false == putNoSleep(msg, filerIndex))) {
			synchronized(this) {
				try {
					wait(QTIME_OUT);
				} catch (InterruptedException e){
					/* Do nothing */
				}
			}
			if (++i >= 50)
				throw new NdmpTimeOutException(" No response from server, time out");
		}
	}

	public void invalidateQueue() {
		// Blocked gets then return null, and blocked puts return without queueing.
		this.qState = INVALID;
		// wake the blocked threads so they see the new state
		synchronized (this) {
			notifyAll();
		}
	}
}
