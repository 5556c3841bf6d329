/*
 * Writes one buffer sent by the client to the open tape, and replies with an errcode and the
 * number of bytes written. execute first checks that the tape is open. For versions above 3 it
 * also checks that the tape mode is not 0, the mover is not in state 1 or 2, the unit is ready and
 * the tape is not write-protected. The first check that fails sets the code, and the stream is
 * fetched and written only if all of them pass.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.OutputStream;

import netapp.device.EOMException;

class NdmpdMessageTapeWriteReply extends NdmpdMessage 
{
	private NdmpdTape ndmpdTape;
	private NdmpdMover ndmpdMover;

	private byte[] buf;
	private int		errcode;

	private Exception exception;

	protected NdmpdMessageTapeWriteReply (int messageId, NdmpdTape ndmpdTape, NdmpdInput input, NdmpdOutput output)
	{
		super (messageId);
		this.method = 772;
		this.name = "NDMP_TAPE_WRITE";

		this.ndmpdTape	= ndmpdTape;
		this.input	= input;
		this.output	= output;
	}

	protected NdmpdMessageTapeWriteReply (int messageId, NdmpdTape ndmpdTape, NdmpdMover ndmpdMover, NdmpdInput input, NdmpdOutput output)
	{
		this(messageId, ndmpdTape, input, output);
		this.ndmpdMover=ndmpdMover;
	}

	protected void readBody() throws IOException 
	{
		this.buf=input.getBytes();
	}

	protected void execute() throws IOException 
	{
		int bufsize = 0;

		// Reset here because the write step runs only while errcode is still 0.
		this.errcode = 0;

		if (this.version > 3) {
			ndmpdTape.setTapeCloseFailedFlag(false);
		}	

		if (!ndmpdTape.opened())
		{
			this.errcode = 6;
		}
		else if (this.version > 3)
		{
			// These checks call ndmpdMover, so versions above 3 need the constructor that takes an
			// NdmpdMover.
			if (ndmpdTape.getTapeMode() == 0)
			{
				this.errcode = 5;
			}
			else if ((ndmpdMover.getState() == 1) ||
					(ndmpdMover.getState() == 2)) {
				this.errcode = 2;
			}
			else if (!ndmpdTape.getTURStatus() ) {
				this.errcode = 10;
			}
			else if (ndmpdTape.isWriteProtected()) {
				this.errcode = 11;
			}
		}

		if (this.errcode == 0) {
			OutputStream opstream = ndmpdTape.getOutputStream();
			if (opstream == null){
				this.errcode = 6;
			}
			else if( null == this.buf ) {
				this.errcode=9;
			}
			else {
				try
				{
					if (this.version > 3) {
						// Both flags are set before the write call, so they change even when the
						// write throws.
						ndmpdTape.setImplicitFileMarkFlag(true);
					}

					ndmpdTape.setCloseTapeWithoutFilemarkFlag(false);

					opstream.write ( this.buf  );
					// bufsize is set only after write returns, so every failure reports 0 bytes
					// and a success reports the whole buffer length.
					bufsize=this.buf.length;
					this.errcode = 0;
				}
				catch (EOMException e)
				{
					this.exception = e;
					this.errcode = 13;
				}
				catch (IOException e)
				{
					this.exception = e;
					this.errcode = 7;
				}
			}
		}

		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong (this.errcode );
			output.putLong (bufsize);
			output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		ndmpDebug.println (30,  "Error code: " + (NdmpCons.ErrStrings[this.errcode]));
		// buf is null when the request carried no bytes, and that case already ended with errcode
		// 9.
		if (this.buf != null) {
			ndmpDebug.println (30,  "Buffer size: " + this.buf.length);
		}

		if (this.exception != null) {
			ndmpDebug.println (50, this.exception, "IOException: ");
		}
	}
}
