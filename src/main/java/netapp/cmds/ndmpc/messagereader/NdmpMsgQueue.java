package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;

/**
 ** 
 **  class NdmpMsgQueue is the queue containing OUTSTANDING NDMP messages for
 ** a particular filer1/filer2
 */

public class NdmpMsgQueue {

	/** Current length of the queue */

	private int queueLen;

	/** Maximum allowed length of the queue */

	private int maxQueueLen;

	/** Initial threadlistcapacity */

	private int threadlistCapacity = 10;

	/** The head of the queue */

	private QNode head;

	/** the tail of the queue */

	private QNode tail;

	/**
	 ** The constructor for this class, initializes the queue with given maximum
	 ** queue size
	 */

	public NdmpMsgQueue(int maxLen) {
		queueLen = 0;
		maxQueueLen = maxLen;
		tail = null;
		head = null;

	}

	/**
	 ** Pops the NdmpMessage at the head of the MsgQueue, if no error
	 */
	public QNode getNoSleep() {
		QNode tmp = null;

		// Pop from the head of the queue (FIFO)
		synchronized(this) {

			if (head != null) {
				tmp = head;
				head = head.next;
				queueLen--;
				// When the last node leaves, tail and count are reset, so the next put starts a
				// new list.
				if (head == null) {
					tail = null;
					queueLen = 0;
				}
			}

		}
		return tmp;
	}

	/**
	 ** try to put an NDMP message into the message queue
	 ** The queue can gain the ownership of the QNode passed to it
	 */
	public boolean putNoSleep(QNode qNode) {
		// If queue is full, return error
		synchronized(this) {
			if (null == qNode) {
				return false;
			}
			// A put is still accepted while queueLen equals maxQueueLen, so up to maxQueueLen + 1
			// messages fit; with maxLen 2, that is 3.
			if (queueLen > maxQueueLen) {
				return false;
			}

			if (tail != null) {
				tail.next = qNode;
				tail = tail.next;
			}
			else {
				tail = qNode;
				head = qNode;
			}
			queueLen++;
		}
		return true;
	}

	/**
	 ** try to put a message into the message queue, 
	 ** returns true if the operation succeeded, else false.
	 */

	public boolean putNoSleep(NdmpMessage msg) {
		// If queue is full, return error
		synchronized(this) {
			if (null == msg) {
				return false;
			}
			// Same limit as above: maxQueueLen + 1 messages fit.
			if (queueLen > maxQueueLen) {
				return false;
			}
			QNode tmp = new QNode(msg);
			if (tail != null) {
				tail.next = tmp;
				tail = tail.next;
			}
			else {
				tail = tmp;
				head = tmp;
			}
			queueLen++;
		}
		return true;
	}

}
