/*
 * Answers a data-stop request, which has no body: if ndmpdData accepts the move to state 0, the
 * session's newData is called, plus newMover for protocol version 1, and the reply carries 0;
 * otherwise it carries 19.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageDataStopReply extends NdmpdMessage
{
	private Ndmpd session;
	private NdmpdData ndmpdData;
	private int errcode;

	protected NdmpdMessageDataStopReply(int seq, Ndmpd session, NdmpdData ndmpdData, NdmpdInput input, NdmpdOutput output)
	{
		super(seq);
		method = 1031;
		name = "NDMP_DATA_STOP";
		this.session = session;
		this.ndmpdData = ndmpdData;
		this.input = input;
		this.output = output;
	}

	protected void readBody() throws IOException
	{
	}
  
	protected void execute() throws IOException
	{
		if (ndmpdData.setState(0)) {
			session.newData();
			if (version == 1)
				session.newMover();
			errcode = 0;
		}
		else errcode = 19;

		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.markEndRec();
		}
	}

	protected void writeLog(NdmpDebug debug)
	{
		debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	}
}
