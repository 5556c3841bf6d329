package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.device.DeviceBusyException;
import netapp.device.DeviceNotFoundException;
import netapp.device.DeviceReservationConflictException;

/** This class opens the SCSI subsystem.
 */
class NdmpdMessageScsiOpenReply extends NdmpdMessage {

	private NdmpdScsi ndmpdScsi;
	private NdmpdTape ndmpdTape;
	private String devicename;
	private int errcode;
	private Exception exception;
	private String logMessage;

	/** Constructor taking message id and other objects.
	 * @param id Message id.
	 * @param ndmpdScsi NdmpdScsi.
	 * @param ndmpdTape NdmpdTape.
	 * @param input NdmpdInput.
	 * @param output NdmpdOutput.
	 */
	protected NdmpdMessageScsiOpenReply( int id, NdmpdScsi ndmpdScsi, 
			NdmpdTape ndmpdTape, NdmpdInput input, NdmpdOutput output ) {
		super( id );
		method = 512;
		name = "NDMP_SCSI_OPEN";
		this.ndmpdScsi = ndmpdScsi;
		this.ndmpdTape = ndmpdTape;
		this.input = input;
		this.output = output;
	}
	
	/** Read message body. It MUST be overridden.
	 * Otherwise the default readBody() method in parent class will be called.
	 */
	protected void readBody()
		throws IOException {
		devicename = input.getString();
	}

	/** Execute the requested command. It MUST be overridden. 
	 * Otherwise the default execute() method in parent class will be called.
	 */
	protected void execute()
		throws IOException {

			// Cleared so writeLog reports only an exception thrown by this call.
			exception = null;
			try {
				// Device names starting with "mc" or "spt" get a /dev/ prefix.
				if (devicename.substring(0,2).equals("mc")) {
					// For example, "mc0" becomes "/dev/mc0". Other names are passed to open
					// unchanged.
					devicename = "/dev/" + devicename;
				} else if (devicename.substring(0,3).equals("spt")) {
					devicename = "/dev/" + devicename;
				}

			  	// Only one SCSI or tape device may be open at a time, so an open tape device also
			  	// blocks this.
			  	if (!ndmpdScsi.opened() && !ndmpdTape.opened()) {
					if (! ndmpdScsi.open(devicename)) {
						// cannot open ndmpdScsi.
						errcode = 2;
					} else {
						errcode = 0;
					}
				} else {
					// A SCSI or tape device is already opened, cannot reopen.
					errcode = 3;
				}
			} catch (DeviceNotFoundException e) {
				// Busy and reservation conflict map to the same code as a failed open. Not found
				// and any other exception map to 16.
				errcode = 16;
				exception = e;
					
			} catch (DeviceBusyException e) {
				errcode = 2;
				exception = e;
				
			} catch (DeviceReservationConflictException e) {
				errcode = 2;
				exception = e;
				// Kept for getLogString so the conflict text reaches the log.
				logMessage = e.getMessage();
				
			} catch (Exception e) {
				errcode = 16;
				exception = e;
				
			} finally {
				// begin busy section.  Multiple threads can call this method.
				// So synchronize on the output queue.
				synchronized (output) {
					// Written in finally so every request gets a reply holding only errcode,
					// whatever was thrown above.
					output.markStartRec();
					writeHeader();

					// write message body
					output.putLong(errcode);
					output.markEndRec();
				}
				// end busy section.
			}
	}

	/** Get logString.
	 * @return logString.
	 */
	protected String getLogString() {
		return logMessage;
	}

	/** Write formatted log information.
	 * @param debug NdmpDebug.
	 */
	protected void writeLog(NdmpDebug debug) {
		debug.println(30,"Error code: " + NdmpCons.ErrStrings[errcode]);
		debug.println(30,"Device name: " + devicename);
		if (ndmpdScsi.openedWithoutReservation()) {
			debug.println(50, "The Device does not support persistent reservation. Opened the device without reservation.");
		}
		if (exception != null) {
			debug.println(50, exception, "Exception: ");
		}

	}
}
