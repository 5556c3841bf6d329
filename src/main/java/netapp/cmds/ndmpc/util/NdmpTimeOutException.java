/*
 * Checked exception holding only the message handed to its constructor.
 */
package netapp.cmds.ndmpc.util;

public class NdmpTimeOutException extends Exception
{
	public NdmpTimeOutException(String thisMessageSaysIt)
	{
		super(thisMessageSaysIt);
	}
}
