/*
 * Echo test that reads a string and then a short, and sends both back in the same order after
 * errcode 0. It uses the same method number and name as the single-string echo handler. Only the
 * body layout differs, so the order of reads and writes here must match what the peer sends and
 * expects.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTestEchoV2Reply extends NdmpdMessage 
{
	private int		   errcode;
	private String		   echo_msg;
	private short		   echo_short;

	protected NdmpdMessageTestEchoV2Reply (int messageId, NdmpdInput input, NdmpdOutput output)
	{
		super (messageId);
		this.method = 2146435072;
		this.name = "NDMP_TEST_ECHO";

		this.input = input;
		this.output = output;
	}

	protected void readBody() throws IOException 
	{
		this.echo_msg  = input.getString();
		this.echo_short= input.getShort();
	}

	protected void execute () throws IOException 
	{
		this.errcode = 0;

		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong (this.errcode);
			output.putString (this.echo_msg);
			// The short follows the string, in the same order readBody read them.
			output.putShort  (this.echo_short);
			output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		ndmpDebug.println (50,  "Echo msg: " + this.echo_msg);
		ndmpDebug.println (50,  "Echo short: " + this.echo_short);
		ndmpDebug.println (30,  "Error code: " + (NdmpCons.ErrStrings[this.errcode]));
	}
}
