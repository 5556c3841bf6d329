/*
 * Subclass of NdmpFatalException, so any handler for that type catches it too.
 */
package netapp.cmds.ndmpc.util;

public class NdmpKillThreadException extends NdmpFatalException
{
	public NdmpKillThreadException(String msg)
	{
		super(msg);
	}
}
