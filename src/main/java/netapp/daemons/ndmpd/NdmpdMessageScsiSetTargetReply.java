package netapp.daemons.ndmpd;

import java.io.IOException;

/** This class set's the SCSI target for the subsystem.
 */
class NdmpdMessageScsiSetTargetReply extends NdmpdMessage {

	private NdmpdScsi ndmpdScsi;
	private short targetcontroller;
	private short targetid;
	private short targetlun;
	private int errcode;
	
	/** Constructor taking message id and other objects.
	 * @param id Message id.
	 * @param ndmpdScsi NdmpdScsi.
	 * @param input NdmpdInput.
	 * @param output NdmpdOutput.
	 */
	protected NdmpdMessageScsiSetTargetReply( int id, NdmpdScsi ndmpdScsi, 
			NdmpdInput input, NdmpdOutput output ) {
		super( id );
		method = 515;
		name = "NDMP_SCSI_SET_TARGET";
		this.ndmpdScsi = ndmpdScsi;
		this.input = input;
		this.output = output;
	}
	
	/** Read message body. It MUST be overridden.
	 * Otherwise the default readBody() method in parent class will be called.
	 */
	protected void readBody()
		throws IOException {
		// The name must still be read so the three shorts after it are taken from the right
		// position.
		input.getString();		// device name - Not used.
		targetcontroller = input.getShort();
		targetid = input.getShort();
		targetlun = input.getShort();
	}

	/** Execute the requested command. It MUST be overridden. 
	 * Otherwise the default execute() method in parent class will be called.
	 */
	protected void execute()
		throws IOException {
		// The target is applied only to an opened device. Otherwise the values are kept just for
		// the log, and errcode is 6.
		if (ndmpdScsi.opened()) {
			ndmpdScsi.setTarget(targetcontroller,targetid,targetlun);
			errcode = 0;
		} else {
			errcode = 6;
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

	/** Write formatted log information.
	 * @param debug NdmpDebug.
	 */
	protected void writeLog(NdmpDebug debug) {
		// This is used only in debugging
		debug.println(30,"Error code: " + NdmpCons.ErrStrings[errcode]);
		debug.println(30,"Target controller: " + targetcontroller);
		debug.println(30,"Target id: " + targetid);
		debug.println(30,"Target lun: " + targetlun);
	}
}
