/*
 * Replies to a get-session request with errcode 0 followed by the session id. The id comes from
 * the constructor, and readBody reads nothing from the request. writeLog names the code through
 * UtilExtCons.ErrStrings instead of the NdmpCons table.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageUtilGetSessionReply extends NdmpdMessage 
{
	/**
	 * Fixed when the object is built and never read from the request.
	 */
	private int		   session_id;
	private int		   errcode;
	private String		   echo_msg;

	protected NdmpdMessageUtilGetSessionReply(int messageId, NdmpdInput input, NdmpdOutput output, int session_id)
	{
		super (messageId);
		this.method = 542178560;
		this.name = "NDMP_UTIL_GET_SESSION";

		this.input = input;
		this.output = output;
		this.session_id = session_id;
	}

	protected void readBody() throws IOException 
	{
	}

	protected void execute() throws IOException 
	{
		this.errcode = 0;

		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong (this.errcode);
			this.output.putLong  (this.session_id);
			this.output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		ndmpDebug.println (30,  "Error code: " + UtilExtCons.ErrStrings(this.errcode));
		ndmpDebug.println (50,  "Session number: " + this.session_id);
	}
}
