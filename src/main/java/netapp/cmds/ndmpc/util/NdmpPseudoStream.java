/*
 * Gathers lines in one string and later writes them all to a PrintStream in one call, then empties
 * the buffer.
 */
package netapp.cmds.ndmpc.util;

import java.io.PrintStream;

public class NdmpPseudoStream
{
	public String buffer = null;
	public NdmpPseudoStream()
	{
	}

	public synchronized void println(String in)
	{
		if (null == in)
		{
			return;
		}
		// A newline is added only when missing, so each call ends exactly one line.
		if (!in.endsWith("\n"))
		{
			in = in + "\n";
		}
		if (null == buffer || buffer.length() < 1)
		{
			buffer = in;
		}
		else
		{
			buffer = buffer + in;
		}
	}
	public synchronized void printToStream(PrintStream output)
	{
		if (null == buffer)
		{
			return;
		}
		output.print(buffer);
		buffer = null;
	}
}
