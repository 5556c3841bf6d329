package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyTransferBackupRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  On the secondary, this message
 * is sent back to the primary, notifying it of the status
 * of the record code sent as part of the NDMP 
 * transfer backup request.
 * 
 */

/**
 * Initiate backup request (sent to primary server)
 *
 */
class NdmpdMessageSVSNotifyTransferBackupRequest extends NdmpdMessage{
	/**
	 * reason code.
	 */
    private int     reasoncode;
	/**
	 * resume sequence number.
	 */
    private int     rseq;

    protected NdmpdMessageSVSNotifyTransferBackupRequest(NdmpdOutput op,
                                                         int reasoncode,int rseq)
    {
        // The method code and name are fixed. The body is just the reason code and rseq.
        method = 542114689;
        name = "NDMP_SVS_NOTIFY_TRANSFER_BACKUP";

        this.reasoncode = reasoncode;
        output = op;
        this.rseq = rseq;
    }

	/**
	 * The request has no body.
	 */
    protected void readBody()
    throws IOException
    {
        // Empty, because this request is only built and written here.
        return;
    }

    /**
	 * send the message out.
	 *
	 */
    protected void execute()
    throws IOException
    {

        // The lock is held across the whole record, so no other sender can write between the start
        // and end marks.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            // Reason code first, then rseq. This order is the wire layout.
            output.putLong (reasoncode);
            output.putLong (rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
 	 * @param debug a reference to the NdmpDebug singleton debugging log object
     */
    protected void writeLog(NdmpDebug debug)
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);
        // Only the reason is logged. rseq is left out.
        debug.println(30, "Reason: " + reasoncode);
        return;
    }

};
