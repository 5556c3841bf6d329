package netapp.cmds.ndmpc.debuglog;

/**
 ** 
 ** This is the interface used by the debug log to print the messages
 **  to the output stream.
 ** 
 **/
public interface NdmpDebugLog {

	/**
	 * Forces buffered messages out, since the println variants may leave output buffered.
	 */
	public void flush();

	public void println(String msg);

	public void println(int level, String msg);

	public void println(Throwable t, String msg);

	public void println(int level, Throwable t, String msg);

}
