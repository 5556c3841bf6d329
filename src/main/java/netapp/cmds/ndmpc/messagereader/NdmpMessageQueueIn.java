/*
 * Write side of NdmpMessageQueue: putNoSleep returns false on a full queue, while put waits and
 * retries until it times out.
 */
package netapp.cmds.ndmpc.messagereader;

import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.util.NdmpTimeOutException;

public interface NdmpMessageQueueIn {

	public boolean putNoSleep(QueueNode q);

	public void put(QueueNode q) throws NdmpTimeOutException;

	public void put(NdmpMessage msg, int filerIndex) throws NdmpTimeOutException;

}
