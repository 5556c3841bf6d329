package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyDeleteRelationshipRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  When the relationship between
 * the primary and secondary is deleted, the primary will
 * send this message to the secondary to synchronize the
 * primary and secondary state.
 * 
 */

/**
 * Synchronize delete relationship request class
 *
 */
class NdmpdMessageSVSNotifyDeleteRelationshipRequest extends NdmpdMessage
{

	/**
	 *  reason code from enumerated type.
	 */
    private int     reasoncode;
	/**
	 *  resume sequence number to use
	 */
    private int     rseq;

	/**
	 *  constructor
	 */
    protected NdmpdMessageSVSNotifyDeleteRelationshipRequest(NdmpdOutput op,
                                                             int reasoncode,
                                                             int rseq)
    {
        // The method code and name are fixed. The reason code and rseq are the only values this
        // request carries.
        method = 542114691;
        name = "NDMP_SVS_NOTIFY_DELETE_REL";

	this.reasoncode	= reasoncode;
	output		= op;
        this.rseq       = rseq;
    }

	/**
	 *  Message body is empty
	 */
    protected void readBody()
    throws IOException
    {
        // Nothing is parsed, because this request is only sent from here.
        return;
    }

    /**
	 * Send the request out.
	 *
	 * @throws     java.io.IOException     if I/O error
	 */
    protected void execute()
    throws IOException
    {

        // The lock spans the whole record, so concurrent senders on the same output cannot
        // interleave fields.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            // The body is reasoncode then rseq, one putLong each after the header. This order is
            // the wire layout.
            output.putLong(reasoncode);
            output.putLong(rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
	 * @param debug a reference to the NdmpDebug singleton debugging object
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);
        // Only the reason code is logged. rseq is sent but not shown.
        debug.println(30, "Reason: " + reasoncode);
        return;
    }

};
