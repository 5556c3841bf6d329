/*
 * Checked exception holding only the message handed to its constructor.
 */
package netapp.cmds.ndmpc.util;

public class NdmpFatalException extends Exception
{
	public NdmpFatalException(String msg)
	{
		super(msg);
	}
}
