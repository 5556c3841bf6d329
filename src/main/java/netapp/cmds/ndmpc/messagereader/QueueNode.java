package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;

/**
 ** Class QueueNode pairs a queued message with the ID of the filer it was
 ** read from. This object is passed through the message queue.
 **/

public class QueueNode  {

	/** The message is in QNode format */

	public QNode msg;

	/** ID of the filer this message was read from */

	public int readerID;

	public QueueNode(NdmpMessage msg, int beginReader) {
		this.msg = new QNode(msg);
		this.readerID = beginReader;
	}	

	/** Wraps an existing queue node */
	public QueueNode (QNode msg) {
		this.msg = msg;	
	}

	/**
	 ** Returns the message attribute of the QueueNode object
	 **/
	public NdmpMessage getMsg() {
		if (null == this.msg) {
			return null;
		}
		return this.msg.msg;
	}
}
