package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;

/**
 * A singly linked queue entry; next points to the entry behind it.
 */
public class QNode {
	public NdmpMessage msg;
	public QNode next;

	/** Constructor of this class, accepts a NdmpMessage object */
	public QNode(NdmpMessage msg) {
		this.msg = msg;
	}
}
