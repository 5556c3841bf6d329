package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSTransferBackupReply.java
 *
 * This message is used to tell the secondary server that
 * the primary would like to be sent a snapshot.  This is the 
 * actual request for data.
 * 
*/

/**
 * Transfer backup reply class.
 *
 */
class NdmpdMessageSVSTransferBackupReply extends NdmpdMessage {
	/**
	 * reply error code value
	 */
    private int    errcode    = 0;
	/**
	 * destination path string
	 */
    private String dstpath;
	/**
	 * name of snapshot to transfer
	 */
    private String snapname;
	/**
	 * transfer rate limit in kbs
	 */
    private int	   throttle;
	/**
	 * resume sequence number for message
	 */
    private int    rseq;
	/**
	 * reference to singleton SVSManager object
	 */
    private SVSManager svsmanager;
	/**
	 *  log message string to return
	 */
    private String logString = null;
	/**
	 *   log type
	 */
    private int logtype = 0;

    protected NdmpdMessageSVSTransferBackupReply(
	int rseq,
	SVSManager svsman, NdmpdInput ip, NdmpdOutput op)
    {
        super(rseq);
        method = 542114562;
        name = "NDMP_SVS_TRANSFER_BACKUP";
        input = ip;
        output = op;
        svsmanager = svsman;
        this.rseq = rseq;
    }
    /**
	 *   Read the message body
	 */
    protected void readBody()
    throws IOException
    {
	// The assignment runs before parseVolPath, so dstpath holds the raw string even when parsing
	// throws.
	try {
	    // only validates the path; the raw path is kept
	    NdmpExtUtil.parseVolPath(dstpath = input.getString(), false);
	} catch (NdmpInternalException ex) {
	    errcode = 9;
	    logString = "Path must be specifed as " +
		"/vol/<volname>[/<qtreename>].\n";
	    logtype = 2;
	}
	// Reading continues after a path error, so the throttle and snapshot name are still consumed
	// from the body.
	throttle = input.getLong();
	snapname = input.getString();
	// An empty name becomes null and is passed to SVStransferbackup as null. writeLog then prints
	// "null".
	if (snapname.equals("")) {
	    snapname = null;
	}
    }
    /**
	 * Start the transfer and send the reply.
	 *
	 */
    protected void execute()
    throws IOException
    {
	// A path error from readBody, an empty path, or a negative throttle all give 9 without calling
	// the manager. A throttle of 0 is accepted.
	if (errcode != 0 || dstpath.equals("") ||
	    throttle < 0)
	{
	    errcode = 9;
	} else
	{
            try {
                errcode = svsmanager.SVStransferbackup(
                                dstpath, throttle, snapname, rseq);
            } catch (NdmpInternalException ex) {
                // An NdmpInternalException becomes 542114563, so the client still receives a
                // reply.
                errcode = 542114563;
            }
	}

        // The reply echoes rseq beside the error code on every path.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            output.putLong(errcode);
            output.putLong(rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
     * @param debug a reference to the NdmpDebug class
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(30, "Dest path: " + dstpath);
        debug.println(30, "Snap name: " + snapname);
        debug.println(30, "Throttle (kbs): " + throttle);
        debug.println(30, "Error code: " +
               SnapVaultExtCons.ErrStrings(errcode));
        return;
    }

};
