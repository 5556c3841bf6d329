/*
 * Handles a window-setting request for the mover. readBody takes a 64-bit offset and length from
 * the input. execute checks the mover's record-size flag, the message version and the mover state,
 * stores the window on the mover and commits it through the data object. It then writes a reply
 * that holds only an error code, and writeLog reports the stored values, the mover's resulting
 * record number and whether the commit returned 1.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageMoverSetWindowReply extends NdmpdMessage {
	private NdmpdMover ndmpdMover;
	private NdmpdData ndmpdData;
	private long windowOffset;
	private long windowLen;
	private int errcode;
	private int retval;

	protected NdmpdMessageMoverSetWindowReply(int msgseq, NdmpdMover mover, NdmpdData data, NdmpdInput nin, NdmpdOutput nout) {
		super(msgseq);
		
		method = 2565;
		name = "NDMP_MOVER_SET_WINDOW";

		ndmpdMover = mover;
		ndmpdData = data;
		input = nin;
		output = nout;
	}

	protected void readBody() throws java.io.IOException {
		// Each 64-bit value arrives as two successive input words joined by NdmpCons.toLong in the
		// order read, and the offset comes before the length.
		windowOffset = NdmpCons.toLong(input.getLong(), input.getLong());
		windowLen = NdmpCons.toLong(input.getLong(), input.getLong());
	}
	
	protected void execute() throws java.io.IOException {
		// Above version 3 the mover's record-size flag must already be set; otherwise the reply
		// carries error 26 and no window is stored.
		if((ndmpdMover.getSetRecordSizeFlag() == false) && (version > 3)) {
            errcode = 26;
		}else if((version > 3) && (ndmpdMover.getState() == 0 || ndmpdMover.getState() == 3))
		{
			ndmpdMover.setWindowOffset(windowOffset);
			ndmpdMover.setWindowLen(windowLen);
			retval = ndmpdData.commitWindow(windowOffset, windowLen);
			// The record number is the offset in whole records, truncated: an offset of 65536 with
			// a record size of 10240 gives 6.
			ndmpdMover.setRecordNumber((int)(windowOffset / ndmpdMover.getRecordSize()));
			errcode = 0;
			ndmpdMover.setSetWindowFlag(true);
		}else if((ndmpdMover.getState() == 1) || (ndmpdMover.getState() == 3))
		{
			// Reached for state 1 or 3 at version 3 or below, and for state 1 above version 3; it
			// stores and commits like the branch above but leaves the set-window flag unchanged.
			ndmpdMover.setWindowOffset(windowOffset);
			ndmpdMover.setWindowLen(windowLen);
			retval = ndmpdData.commitWindow(windowOffset, windowLen);
			ndmpdMover.setRecordNumber((int)(windowOffset / ndmpdMover.getRecordSize()));
			errcode = 0;
		}else{
			// Any other state, at any version, gets error 19 and leaves the mover untouched.
			errcode = 19;
		}
		// Holding the output lock for the whole record keeps the start mark, header, body and end
		// mark together when other messages write to the same stream.
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Window offset: " + windowOffset);
		debug.println(30, "Window length: " + windowLen);
		debug.println(30, "Record Number: " + ndmpdMover.getRecordNumber());
		debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
		debug.println(50, "Window commit: " + (retval==1? "true" : "false"));
	}
	
}
