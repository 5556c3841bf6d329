package netapp.daemons.ndmpd;

import java.io.IOException;

/** This is not currently implemented.
 */
class NdmpdMessageScsiResetBusReply extends NdmpdMessage {

	private NdmpdScsi ndmpdScsi;
	private int errcode;

	protected NdmpdMessageScsiResetBusReply( int id, NdmpdScsi ndmpdScsi, 
			NdmpdInput input, NdmpdOutput output ) {
		super( id );
		method = 517;
		name = "NDMP_SCSI_RESET_BUS";
		this.ndmpdScsi = ndmpdScsi;
		this.input = input;
		this.output = output;
	}
	
	/**
	 * The request has no body to read.
	 */
	protected void readBody()
		throws IOException {
	}

	protected void execute()
		throws IOException {

		// The device is never touched. The reply is 1 when a device is opened and 6 when none is.
		if (! ndmpdScsi.opened()) {
			errcode = 6;
		} else {
			errcode = 1;
		}

		// begin busy section.  Multiple threads can call this method.
		// So synchronize on the output queue.
		synchronized (output) {
			output.markStartRec();
			writeHeader();

			// write message body
			output.putLong(errcode);
			output.markEndRec();
		}
		// end busy section.
	}
	
	protected void writeLog(NdmpDebug debug) {
		// This is used only in debugging
		debug.println(30,"Error code: " + NdmpCons.ErrStrings[errcode]);
	}
}
