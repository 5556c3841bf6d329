/*
 * Handles a tape read request. It takes a requested byte count, checks the tape and, for protocol
 * versions above 3, the mover state, then reads at most one capped buffer from the tape's input
 * stream. Finally it writes a reply holding an error code, the actual byte count and the data.
 * readBody must run before execute, because execute reads count.
 */
package netapp.daemons.ndmpd;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import netapp.device.EOMException;

class NdmpdMessageTapeReadReply extends NdmpdMessage 
{
	/**
	 * Caps the read buffer: a request for 1,000,000 bytes gets a 262,144-byte buffer, so the reply
	 * count can be smaller than requested.
	 */
	static final int	MAX_RECORD_SIZE = 262144;

	private NdmpdTape 		ndmpdTape;
	private NdmpdMover 		ndmpdMover;

	private int		 count;

	private int		 errcode;

	private Exception exception;
	private String logMessage;

	protected NdmpdMessageTapeReadReply(
		int messageId,
		NdmpdTape ndmpdTape,
		NdmpdInput input,
		NdmpdOutput output)
	{
		super (messageId);
		this.method = 773;
		this.name = "NDMP_TAPE_READ";

		this.ndmpdTape = ndmpdTape;
		this.input  = input;
		this.output = output;
	}

	protected NdmpdMessageTapeReadReply(
		int messageId,
		NdmpdTape ndmpdTape,
		NdmpdMover ndmpdMover,
		NdmpdInput input,
		NdmpdOutput output)
	{
		this(messageId, ndmpdTape, input, output);
		// Only this constructor sets the mover, which execute consults for version-above-3
		// requests with a positive count.
		this.ndmpdMover = ndmpdMover;
	}

	protected void readBody() throws IOException 
	{
		// A request above 2^31-1 arrives here as a negative int, which execute rejects.
		this.count = input.getLong();
	}

	protected void execute() throws IOException 
	{
		InputStream ipstream = null;
		byte[] data = null;
		boolean blanktape = false;

		if (this.version > 3) {
			ndmpdTape.setTapeCloseFailedFlag(false);
		}

		if (!ndmpdTape.opened())
		{
			this.errcode = 6;
			this.count = 0;
		}
		else if (( (0 >= this.count) ) && (this.version <= 3))
		{
			this.errcode = 9;
			this.count = 0;
		}
		else if ((0 == this.count) && (this.version > 3)) {
			// For versions above 3 a zero count is not an error; data stays unallocated and the
			// reply carries zero bytes.
			this.errcode=0;
		}
		else if ((0 > this.count) && (this.version > 3)) {
			this.errcode=9;
			this.count = 0;
			this.logMessage = "The max TAPE_READ count size supported is 2^31.\n";
		}
		else if((this.version > 3) && ((ndmpdMover.getState() == 1) ||
				(ndmpdMover.getState() == 2))) {
			this.errcode = 2;
			this.count = 0;
		}
		else if ((this.version > 3) && !ndmpdTape.getTURStatus()) {
			this.errcode = 10;
			this.count = 0;
		}
		else {
			ipstream = ndmpdTape.getInputStream();

			if (ipstream == null) {
				this.errcode = 6;
				this.count = 0;
			}
			else {
				try
				{
					this.errcode = 0;
					data = new byte[Math.min(this.count, MAX_RECORD_SIZE)];
					// count becomes the number of bytes actually read, and a negative return is
					// handled like end of file.
					this.count = ipstream.read (data);
					if (this.count >= 0) {
						// we got some read
						if (this.version > 3) {
						}
					}
					else {
						this.errcode = 12;
						this.count = 0;
					}
				}
				catch (EOFException e)
				{
					this.exception = e;
					this.errcode = 12;
					this.count = 0;
				}
				catch (EOMException e)
				{
					this.exception = e;
					this.errcode = 13;
					this.count = 0;
				}
				catch (BlankTapeException e)
				{
					this.exception = e;
					this.errcode = 12;
					// This flag keeps the filemark step-back below from running on a blank tape.
					blanktape = true;
					this.count = 0;
				}
				catch (IOException e)
				{
					this.exception = e;
					this.errcode = 7;
					this.count = 0;
				}
			}
		}
		// On a filemark hit, step back over it so the tape stays before the filemark
		if ((this.version > 3) && (this.errcode == 12) &&
			(blanktape == false)) {
			// The step-back is skipped at file zero, and any failure of it is ignored.
			if(ndmpdTape.getFileno() != 0) {
				try {
					((Integer)ndmpdTape.mtio("bsf", new Integer(1))).intValue();
				}
				catch (IOException e) {
				}
			}
		}
		// The lock keeps this reply record from interleaving with other writes on the shared
		// output.
		synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong (this.errcode);
			output.putLong (this.count);
			output.putFixedLenBytes (data, this.count);
			output.markEndRec();
		}
	}

	protected String getLogString() {
		return this.logMessage;
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		// errcode serves as an index into the error string table.
		ndmpDebug.println (30,  "Error code: " + (NdmpCons.ErrStrings[this.errcode]));
		ndmpDebug.println (30,  "Count: " + this.count);
		if (this.exception != null) {
			ndmpDebug.println (50, this.exception, "IOException: ");
		}
	}
}
