package netapp.cmds.ndmpc.messagereader;

/**
 * Thrown when a message reader is built without a message queue.
 */
public class NdmpQueueException extends Exception {
	/**
	 **  creates an instance of NdmpQueueException class to represent the thrown
	 **  custom exception.
	 **/

	public NdmpQueueException(String msg) {
		super(msg);
	}
}
