package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageScsiCloseReply.java
 *
 * This closes the SCSI device.
 */

/** <p>The following is the specification for the message.</p>
 *
 *     <p>NDMP_SCSI_CLOSE = 0x201 #NdmpdMessageScsiClose</p>
 *
 *     <p>NDMP_SCSI_CLOSE_REPLY = 0x901</p> 
 *     <ul><li>%error : 00000009 Enum{@link netapp.daemons.ndmpd.NdmpCons#ErrStrings}</li>
 *     </ul>
 *
 */
class NdmpdMessageScsiCloseReply extends NdmpdMessage {
    private NdmpdScsi           ndmpdScsi;
	/**
	 * error code
	 */
    private int                 errcode;

    /**
     * The NdmpdMessageScsiCloseReply constructor
     *
	 * @param rseq the message rsq (reply message sequence number value received in request
	 * @param ndmpdScsi the NdmpdScsi object
	 * @param ip an NdmpdInput stream object
	 * @param op an NdmpdOutput stream object
     */
    protected NdmpdMessageScsiCloseReply(
	int rseq,
	NdmpdScsi ndmpdScsi,
	NdmpdInput ip,
	NdmpdOutput op)
    {
        super(rseq);
        method = 513;
        name = "NDMP_SCSI_CLOSE";
        this.ndmpdScsi = ndmpdScsi;
        input = ip;
        output = op;
    }

    protected void readBody()
    throws IOException
    {
        // Do nothing here
    }

    /**
     * This is where we do the work to close the Scsi services,
     * then send a reply message back to the client.
	 *
	 * @throws java.io.IOException if I/O error
     */
    protected void execute()
    throws IOException
    {
        // Closing a device that is not open replies 6 and skips cleanup.
        if (!ndmpdScsi.opened()) {
            errcode = 6;
        } else {
           // cleanup returns before the reply is written, so the client sees 0 only after the
           // close has been done.
           ndmpdScsi.cleanup(true);
           errcode = 0;
        }

        synchronized(output) {
            // send back reply
            output.markStartRec();

            // output header and body
            writeHeader();
            // Only the error code follows the header. Unlike the SVS replies, no rseq is written.
            output.putLong(errcode);
            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
     *
     */
    protected void writeLog(NdmpDebug debug) {
        // errcode is used as an array index here. Every value execute can set must be within
        // NdmpCons.ErrStrings, or this throws.
        debug.println(30, "Error code: " +
               NdmpCons.ErrStrings[errcode]);
        return;
    }
}
