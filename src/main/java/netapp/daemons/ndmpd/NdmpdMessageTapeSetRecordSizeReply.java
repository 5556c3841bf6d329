/*
 * Validates a requested tape record size and stores it on the mover. A length outside 1 to 262144
 * gets errcode 9. A mover whose state is not 0 gets 19. Otherwise setRecordSize is called and the
 * reply is 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageTapeSetRecordSizeReply extends NdmpdMessage 
{
	private NdmpdMover ndmpdMover;
	private	int		  len;
	private	int        errcode;

	protected NdmpdMessageTapeSetRecordSizeReply(
		int messageId,
			NdmpdMover ndmpdMover,
		NdmpdInput input,
		NdmpdOutput output)
	{
		super (messageId);
                this.method = 774;
                this.name = "NDMP_TAPE_SET_RECORD_SIZE";

		this.ndmpdMover = ndmpdMover;
		this.input  = input;
		this.output = output;
	}

	protected void readBody() throws IOException 
	{
		this.len = input.getLong();
	}

	protected void execute() throws IOException 
	{
		// The range check comes before the state check, so a length of 262145 gets 9 whatever
		// state the mover is in.
		if ((this.len <= 0) || (this.len > 262144))
		{
			this.errcode = 9;
		}
		else if (ndmpdMover.getState() != 0) 
		{
			this.errcode = 19;
		} else {
			// store the tape record_size
			ndmpdMover.setRecordSize (this.len);
			this.errcode = 0;
		}
		synchronized (output) {
			output.markStartRec ();
			writeHeader();
			output.putLong (this.errcode);
			output.markEndRec ();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		ndmpDebug.println (30,  "Record size: " + this.len);
		ndmpDebug.println (30,  "Error code: " + (NdmpCons.ErrStrings[this.errcode]));
	}
}
