package netapp.daemons.ndmpd;

import java.io.IOException;

/** This class provides the state of the SCSI subsystem.  It's used to tell 
 * whether or not the device is opened and ready or not.
 */
class NdmpdMessageScsiGetStateReply extends NdmpdMessage {

	private NdmpdScsi ndmpdScsi;
	private int errcode;
	private short targetcontroller; 
	private short targetid;
	private short targetlun;

	/** Constructor taking message id and other objects.
	 * @param id Message id.
	 * @param ndmpdScsi NdmpdScsi.
	 * @param input NdmpdInput.
	 * @param output NdmpdOutput.
	 */
	protected NdmpdMessageScsiGetStateReply( int id, NdmpdScsi ndmpdScsi, 
			NdmpdInput input, NdmpdOutput output ) {
		super( id );
		method = 514;
		name = "NDMP_SCSI_GET_STATE";
		this.ndmpdScsi = ndmpdScsi;
		this.input = input;
		this.output = output;
	}
	
	/** Read message body. It MUST be overridden.
	 * Otherwise the default readBody() method in parent class will be called.
	 */
	protected void readBody()
		throws IOException {
	}

	/** Execute the requested command. It MUST be overridden. 
	 * Otherwise the default execute() method in parent class will be called.
	 */
	protected void execute()
		throws IOException {
		// -1 in all three fields marks no target. These are sent unchanged when no device is
		// opened, so the reply always holds the same three shorts.
		targetlun = -1;
		targetid = -1;
		targetcontroller = -1;

		if (! ndmpdScsi.opened()) {
			errcode = 6;
		} else {

			targetcontroller= ndmpdScsi.getHostAdapter();
			targetid = ndmpdScsi.getTargetId();
			targetlun = ndmpdScsi.getTargetLun();
			errcode = 0;

		}
		// begin busy section.  Multiple threads can call this method.
		// So synchronize on the output queue.
		synchronized (output) {
			// The body is errcode followed by controller, id and lun, each written as a short.
			output.markStartRec();
			writeHeader();

			// write message body
			output.putLong(errcode);
			output.putShort(targetcontroller);
			output.putShort(targetid);
			output.putShort(targetlun);
			output.markEndRec();
		}
		// end busy section.

	}
	
	/** Write formatted log information.
	 * @param debug NdmpDebug.
	 */
	protected void writeLog(NdmpDebug debug) {
		// This is used only in debugging
		debug.println(30,"Error code: " + NdmpCons.ErrStrings[errcode]);
		debug.println(30,"Target adapater: " + targetcontroller);
		debug.println(30,"Target id: " + targetid);
		debug.println(30,"Target lun: " + targetlun);
	}
}
