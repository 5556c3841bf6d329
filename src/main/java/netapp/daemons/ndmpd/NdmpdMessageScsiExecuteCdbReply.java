package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.device.ScsiCcb;

/**
 * An NDMP message used to send a SCSI CDB command to the opened SCSI device.
 */
class NdmpdMessageScsiExecuteCdbReply extends NdmpdMessage {

	private NdmpdScsi ndmpdScsi;
	private int flags;
	private int timeout;
	private int datainlen;
	private byte[] cdb;
	private byte[] dataout;
	private int errcode;
	private byte status;
	private int dataoutlen;
	private byte[] datain;
	private byte[] extsense;
	private int extsenselen;
	private String errmsg = null;
	private Exception exception;

	/** Constructor taking message id and other objects.
	 * @param id Message id.
	 * @param ndmpdScsi NdmpdScsi.
	 * @param input NdmpdInput.
	 * @param output NdmpdOutput.
	 */
	protected NdmpdMessageScsiExecuteCdbReply( int id, NdmpdScsi ndmpdScsi, NdmpdInput input, NdmpdOutput output ) {
		super( id );
		method = 518;
		name = "NDMP_SCSI_EXECUTE_CDB";
		this.ndmpdScsi = ndmpdScsi;
		this.input = input;
		this.output = output;
	}


	/** Read message body. It MUST be overridden.
	 * Otherwise the default readBody() method in parent class will be called.
	 */
	protected void readBody()
		throws IOException {
			flags	 = input.getLong();
			timeout	 = input.getLong();
			datainlen	 = input.getLong();
			cdb	 = input.getBytes();
			dataout	 = input.getBytes();
	}
		
	/** Execute the requested command. It MUST be overridden. 
	 * Otherwise the default execute() method in parent class will be called.
	 */
	protected void execute() 
		throws IOException {

		ScsiCcb ccb = new ScsiCcb();

		// Set up sense data in extsense[]
		extsenselen = 256;
		extsense = new byte[extsenselen];

		datain = new byte [0];

		errcode = 0;

		// validate the variables
		if (!ndmpdScsi.opened()) {
			// If scsi device has not been opened, return an error
			ccb.sense_len = 0;
			datainlen = 0;
			dataoutlen = 0;
			errcode = 6;
		} else {

			ccb.flags = flags;

			// timeout is in milli-seconds, but the SCSI API takes seconds
			// and won't accept a time less than 1 second.

			if ( (timeout > 0) && (timeout < 1000) ) {
				// Round a sub-second timeout up to 1 second.
				timeout = 1;
			} else if (0 == timeout) {
				// Timeout value not set, so default to 15 minutes
				timeout = 15 * 60;
			} else {
				// Otherwise, convert milli-seconds to seconds.
				timeout = timeout / 1000;
			}

			ccb.timeout = timeout;

			// Setup the cdb of the ccb
			ccb.cdb = cdb;
			ccb.cdb_len = cdb.length;

			// make sure sense field is already setup
			ccb.sense = extsense;
			ccb.sense_len = extsenselen;

			if (  ((flags == 1) && (datainlen == 0))
				|| ((flags == 2) && (dataout.length == 0))
			)   {
				// Clients may request data-in or data-out without giving
				// any data length; treat that as no data transfer.
				ccb.flags = 0;
				// and modify the flags value so we'll return what was set
				flags = 0;
			}

			if ((flags == 1) && (datainlen < 0)) {
				// a data-in length below 0 (or past 2^31) is no length
				datainlen = 0;
				errcode = 9;
			} else if (flags == 1) {
				// Expect some data in from the SCSI device, at most a record. Create datain array
				// appropriately.
				datain = new byte[Math.min(datainlen, NdmpdMessageTapeReadReply.MAX_RECORD_SIZE)];
				dataoutlen = 0;

				ccb.data = datain;
				ccb.data_len = datain.length;

			} else if (flags == 2) {
				// Send some data out to the SCSI device.
				datainlen = 0;

				ccb.data = dataout;
				ccb.data_len = dataout.length;
	
			} else {
				// data transfer is not required.
				dataout = null;
				dataoutlen = 0;
	
				datain = null;
				datainlen = 0;

				ccb.data = null;
				ccb.data_len = 0;

				if (flags != 0) {
					// some invalid 'flags' field parameter
					errcode = 9;
				}

			}
		}

		if (errcode == 0) {

			try {
				ndmpdScsi.execute (ccb);

				// we get data-in if flags was set to data-in
				if (flags == 1) {
					// copy the data_in buffer from scsi device into the datain byte buffer
					// to be returned in the response message.
					datain = ccb.data;
					datainlen = ccb.data_len;
					dataoutlen = 0;
				} else if (flags == 2) {
					// we return the length of the data written out to the device
					dataoutlen = ccb.data_len;
					datain = null;
					datainlen = 0;
				}

			} catch (IOException e) {
				// Must be able to catch the exception and continue on.  Failures to get good
				// ccb.status and sense data will be returned by the code below.
				exception = e;
				errcode = 7;
			}

		} else {
			ccb.sense_len = 0;
			ccb.data_len = 0;
			ccb.status = 0;
		}



		// Status byte has different meaning here than the status used above
		// from SCSI Execute CCB. Translate.
		if (ccb.status == 3) {
		  ccb.status = 0;
		} else if (ccb.status == 1) {
		  ccb.status = 2;
		}

		status = ccb.status;

		extsenselen = ccb.sense_len;
		

		// begin busy section.  Multiple threads can call this method.
		// So synchronize on the output queue.
		synchronized (output) {
			output.markStartRec();
			writeHeader();

			// write message body
			// the reply can contain a failure errcode along with other stuff set above.
			output.putLong(errcode);
			output.putByte(ccb.status);
			output.putLong(dataoutlen);
			output.putBytes(datain, datainlen);
			output.putBytes(ccb.sense, ccb.sense_len);
			output.markEndRec();
		}
		// end busy section.
	}


	/** Write formatted log information.
	 * @param debug NdmpDebug.
	 */
	protected void writeLog(NdmpDebug debug) {
		debug.println(30,"Error code: " + NdmpCons.ErrStrings[errcode]);
		debug.println(30,"Flags: " + flags);
		debug.println(30,"Timeout: " + timeout + " Secs.");
		debug.println(30,"Status: " + status);
		debug.println(70,"CDB: ");
			hexDump(debug, cdb, cdb.length, 70);
		debug.println(30,"Datainlen: " + datainlen);
		if (datain != null) {
			int len = 
				(datain.length > 64)?64:datain.length;
			debug.println(70,"Data In: " );
			hexDump(debug, datain, len, 70);
		}
		debug.println(30,"Dataoutlen: " + dataoutlen);
		if (dataout != null) {
			int len = 
				(dataout.length > 64)?64:dataout.length;
			debug.println(70,"Data Out: " );
			hexDump(debug, dataout, len, 70);
		}

		debug.println(30,"Senselen: " + extsenselen);
		if (extsense != null) {
			int len;
			len = (extsenselen > 32)?32:extsenselen;

			debug.println(70," Sense Data: ");
			hexDump(debug, extsense, len, 70);
		} 
		if (exception != null) {
			debug.println(50, exception, "Exception: ");
		}
		if (null != errmsg) {
			debug.println(50, errmsg);
		}
	}
}
