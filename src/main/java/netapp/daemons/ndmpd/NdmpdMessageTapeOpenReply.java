/*
 * Handles a tape-open request and replies with a single errcode. readBody reads a device name and
 * a mode, and for protocol versions above 3 it sets errcode 9 when the mode is not 0, 1, 2 or
 * Integer.MAX_VALUE. execute tries the open only while errcode is still 0, so readBody must run
 * first. Each device exception maps to its own errcode. writeLog and getLogString report the
 * outcome afterwards.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.device.DeviceBusyException;
import netapp.device.DeviceNotFoundException;
import netapp.device.DeviceReservationConflictException;
import netapp.device.DeviceWriteProtectedException;

class NdmpdMessageTapeOpenReply extends NdmpdMessage 
{
	private NdmpdTape ndmpdTape;
	private NdmpdScsi ndmpdScsi;

	private String		devicename;
	private int		mode;

	/**
	 * Zero means nothing has failed yet, and execute uses that to decide whether to touch the
	 * device at all.
	 */
	private int		errcode = 0;

	private Exception exception;
	private String logMessage;

	protected NdmpdMessageTapeOpenReply (int id, NdmpdTape ndmpdTape,  NdmpdScsi ndmpdScsi,
				NdmpdInput input, NdmpdOutput output)
	{
		super (id);
		method = 768;
		name   = "NDMP_TAPE_OPEN";

		this.ndmpdTape	= ndmpdTape;
		this.ndmpdScsi	= ndmpdScsi;

		this.input	= input;
		this.output	= output;
		logMessage	= null;
	}

	protected void readBody () throws IOException 
	{
		devicename	= input.getString();
		mode	= input.getLong();

		// Versions 3 and below skip this check, and any mode is passed to ndmpdTape.open except
		// the wildcard, which execute rewrites.
		if (this.version > 3) {
			if ((0 != mode) &&
				( 1 != mode) &&
				( 2 != mode) &&
				( Integer.MAX_VALUE != mode)) {
				logMessage = "Invalid mode for tape open.\n";
				errcode = 9;
			}					
		}
	}

	protected void execute () throws IOException 
	{
		if (0 == errcode){
			// If either the tape handler or the SCSI handler already has a device open, the reply
			// is errcode 3 and no open is attempted.
			if(ndmpdTape.opened() || ndmpdScsi.opened()) {
				errcode = 3;
			} else {
				try {
					// Older protocol versions treat the wildcard mode as read/write
					if ((this.version <= 3) && (mode == Integer.MAX_VALUE)) mode = 2;
					ndmpdTape.open (devicename, mode);
					errcode = 0;
				} catch (DeviceBusyException e) {
					this.exception = e;
					// Every catch branch calls cleanup(true) before it sets its errcode.
					ndmpdTape.cleanup (true);
					errcode = 2;
				} catch (DeviceNotFoundException e) {
					this.exception = e;
					ndmpdTape.cleanup (true);
					errcode = 16;
                } catch (DeviceWriteProtectedException e) {
					this.exception = e;
					ndmpdTape.cleanup (true);
					errcode = 11;
                } catch (DeviceReservationConflictException e) {
					this.exception = e;
					ndmpdTape.cleanup (true);
					errcode = 2;
					// Both busy and reservation conflict give errcode 2, but only the conflict
					// keeps its message for getLogString.
					logMessage = e.getMessage();
				} catch (EIOException e) {
					this.exception = e;
					ndmpdTape.cleanup (true);
					errcode = 7;
					// Reopen read/write to check whether a tape is loaded at all
					if (mode != 2) {
						// Failures of the probe are swallowed, which leaves errcode 7. For
						// example, a mode 0 open throws EIOException, the reopen with 2 succeeds,
						// and getTURStatus returns false, so the reply becomes 10.
						try {
							ndmpdTape.open (devicename, 2);
							if (!ndmpdTape.getTURStatus()) {
								errcode = 10;
							}
							ndmpdTape.cleanup(true);
						} catch (Exception ex) {
						}
					}
                } catch (IOException e) {
					this.exception = e;
					ndmpdTape.cleanup (true);
					errcode = 7;
                }
			}
		}
		// Holding the output lock from markStartRec to markEndRec keeps the record whole when
		// other threads write to the same output.
		synchronized (output) {
			output.markStartRec ();
			writeHeader ();
			output.putLong (errcode);
			output.markEndRec ();
		}
	}

	protected String getLogString() {
		return logMessage;
	}

	protected void writeLog (NdmpDebug ndmpDebug) 
	{
		// errcode indexes NdmpCons.ErrStrings directly, so every code set above must be a valid
		// index into that array.
		ndmpDebug.println (30,  "Error code: " + (NdmpCons.ErrStrings[errcode]));
		ndmpDebug.println (30,  "Device name: " + devicename);
		ndmpDebug.println (30,  "Mode: " + mode);
        if (!ndmpdTape.isReservationSupported()) {
            ndmpDebug.println(50, "Device Reservation not supported. Opened device without persistent reservation.");
        }
		if (exception != null) {
			ndmpDebug.println (50, exception, "IOException: ");
		}
	}
}
