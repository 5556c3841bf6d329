/*
 * Handles an NDMP_TAPE_EXECUTE_CDB request. readBody reads the flags, timeout, requested data-in
 * length, CDB and outgoing data, and execute uses them to build a ScsiCcb, run it on ndmpdTape and
 * write the reply record. The flags pick the direction: 1 reads into a buffer, 2 sends dataout, 0
 * moves no data, and other values are rejected. writeLog reads the fields as execute left them, so
 * it logs the converted timeout.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.device.ScsiCcb;

class NdmpdMessageTapeExecuteCdbReply extends NdmpdMessage {
    private NdmpdTape ndmpdTape;
    private int flags;
    private int timeout;
    private int datainlen;
    private byte cdb[];
    private byte dataout[];
    private int errcode;
    private byte  status;
    private int dataoutlen;
    private byte datain[];
    private byte extsense[];
    private int extsenselen;
    private String errmsg = null;
    private Exception exception;

    protected NdmpdMessageTapeExecuteCdbReply(
			int sequence,
			NdmpdTape ndmpdTape,
			NdmpdInput input, NdmpdOutput output) {
	super(sequence);
	method = 0x307;
	name = "NDMP_TAPE_EXECUTE_CDB";
	this.ndmpdTape = ndmpdTape;
	this.input = input;
	this.output = output;
    }

    /**
     * The fields arrive in this fixed order. Each long is narrowed to int, so a value past 2^31
     * turns negative, which the data-in check in execute catches.
     */
    protected void readBody() throws IOException {
        flags = (int) input.getLong();
        timeout = (int)input.getLong();
        datainlen = (int)input.getLong();
        cdb = input.getBytes();
	dataout = input.getBytes();
    }

    protected void execute() throws IOException {

	ScsiCcb ccb = new ScsiCcb();

        // The sense buffer is allocated before any branch, so writeLog never sees a null extsense.
        extsenselen = 256;
	extsense = new byte[extsenselen];
        datain = new byte[0];

	if (version > 3) {
	    ndmpdTape.setTapeCloseFailedFlag(false);
	}

	errcode = 0;

        // A closed tape gets an error reply and no device call, and the zeroed lengths leave the
        // reply without a payload.
        if (!ndmpdTape.opened()) {
	    ccb.sense_len = 0;
	    datainlen = 0;
	    dataoutlen = 0;
	    errcode = 6;
	}
        else {
	    // ccb.timeout first holds the raw millisecond value so the warning can quote it. For
	    // example, 2500 ms becomes 2 s, while 500 ms divides to 0 and becomes 900.
	    ccb.flags = flags;
	    ccb.timeout = timeout;
	    //The time-out is defined in milliseconds by the NDMP protocol.
	    //We convert it to seconds here.  If the time-out is 0 or the
	    //converted time-out is 0, the maximum of 900 seconds is used.
	    if ((0 == timeout) || (0 == (timeout /= 1000))) {
		timeout = 900;
		errmsg = new String("Warning: Timeout should be in ms, got "
				+ ccb.timeout + ", using max timeout "
				+ timeout + " secs ");
	    }
	    ccb.timeout = (int) timeout;
	    ccb.cdb = cdb;
	    ccb.cdb_len = cdb.length;
	    ccb.sense = extsense;
	    ccb.sense_len = extsenselen;

	    if ((flags == 1) && (datainlen < 0)) {
		// a data-in length below 0 (or past 2^31) is no length
		datainlen = 0;
		errcode = 9;
	    }
	    else if (flags == 1) {
		// A request larger than MAX_RECORD_SIZE gets a buffer of only MAX_RECORD_SIZE bytes.
		datain = new byte[Math.min(datainlen, NdmpdMessageTapeReadReply.MAX_RECORD_SIZE)];	// at most a record
		dataoutlen = 0;
		ccb.data = datain;
		ccb.data_len = datain.length; 
	    }
	    else if (flags == 2) {
		datainlen = 0;
		ccb.data = dataout;
		ccb.data_len = dataout.length;
	    }
	    else {
		dataout = null;
		dataoutlen = 0;
		datain = null;
		datainlen = 0;
		ccb.data = null;
		ccb.data_len = 0;
		if (flags != 0) {
		    errcode = 9;
	        }
	    }
        }
	    
	if (errcode == 0) {
	    try {
		// On success, a data-in reply takes the buffer and length the device filled in, and a
		// data-out reply reports ccb.data_len as dataoutlen.
		ndmpdTape.execute(ccb);
		if (flags == 1) {
		    // Is this copy operation required??
		    datain = ccb.data;
		    datainlen = ccb.data_len;
		    dataoutlen = 0;
		}
		else if (flags == 2) {
		    dataoutlen = ccb.data_len;
		    datain = null;
		    datainlen = 0;
		}
	    }
	    // Look for other IOExceptions ???
	    catch (IOException ioe) {
		// A device IOException is kept for writeLog and becomes an error code instead of
		// propagating.
		exception = ioe;
		errcode = 7;
	    }
        }
	else {
	    // No command was issued, so the reply reports zero status, zero sense and no data.
	    ccb.sense_len = 0;
	    ccb.data_len = 0;
	    ccb.status = 0;
        }

	// Device status 3 is sent as 0 and 1 as 2, and other values pass through unchanged.
	if (ccb.status == 3)
	    ccb.status = 0;
	else if (ccb.status == 1)
	    ccb.status = 2;

	status = (byte) ccb.status;
        extsenselen = ccb.sense_len;

	// Locking output keeps this record from interleaving with other records written to the same
	// stream.
	synchronized(output) {
	    output.markStartRec();
	    writeHeader();
            output.putLong(errcode);
	    output.putByte(ccb.status);
	    output.putLong(dataoutlen);
	    output.putBytes(datain, datainlen);
	    output.putBytes(ccb.sense,ccb.sense_len);
	    output.markEndRec();
	}
    }

    protected void writeLog(NdmpDebug logger) {
	// errcode indexes ErrStrings directly, so every code set in execute must be a valid index.
	logger.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	logger.println(30, "Flags: " + flags);
	logger.println(30, "Timeout: " + timeout + " Secs.");
	logger.println(30, "Status: " + status);
        logger.println(70, "CDB: ");
        hexDump(logger,cdb,cdb.length,70);
	logger.println(30, "Datainlen: "+ datainlen);
	if (datain != null) {
	    // Data dumps are capped at 64 bytes and sense dumps at 32 bytes.
	    int len = (datain.length > 64) ? 64:datain.length;
	    logger.println(70, "Data In: ");
	    hexDump(logger, datain, len, 70);
	}
	logger.println(30,"Dataoutlen: "+dataoutlen);
	if (dataout != null) {
	    int len = (dataout.length > 64) ? 64:dataout.length;
	    logger.println(70, "Data Out: ");
	    hexDump(logger, dataout, len, 70);
	}
	logger.println(30, "Senselen: " + extsenselen);
	if (extsense != null) {
	    int len = (extsenselen > 32) ? 32:extsenselen;
	    logger.println(70, " Sense Data: ");
	    hexDump(logger, extsense, len, 70);
	}	

	if (exception != null)
	    logger.println(50, exception, "Exception: ");

	if (null != errmsg)
	    logger.println(50, errmsg);
    }
}
