/*
 * Read side of NdmpMessageQueue: getNoSleep returns null when empty, while get waits and then
 * times out. Without a filer index, the source queue is tried first.
 */
package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.util.NdmpTimeOutException;

public interface NdmpMessageQueueOut {

	public QueueNode getNoSleep();

	public NdmpMessage getNoSleep(int filerIndex);

	public QueueNode get() throws NdmpTimeOutException;

	public NdmpMessage get(int filerIndex) throws NdmpTimeOutException;

}
