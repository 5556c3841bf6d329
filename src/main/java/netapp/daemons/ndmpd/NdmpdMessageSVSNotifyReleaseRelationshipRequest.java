package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyReleaseRelationshipRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  This message (sent from the
 * primary to the secondary) releases the relationship status.
 * 
 */


/**
 * Synchronize (cause by a secondary relationship release) 
 * relationship request class
 *
 */
class NdmpdMessageSVSNotifyReleaseRelationshipRequest extends NdmpdMessage 
{
	/**
	 * reason code from enumerated type.
	 */
    private int     reasoncode;
	/**
	 * resume sequence number (rsq) in message.
	 */
    private int     rseq;

	/**
	 *  constructor, sets method, name and reason code.
 	 * @param op the NdmpdOutput stream
 	 * @param reasoncode the reason code (enumerated type)
	 * @param rseq the rsq
	 */
    protected NdmpdMessageSVSNotifyReleaseRelationshipRequest(
	NdmpdOutput op, int reasoncode, int rseq)
    {
        method = 542114695;
        name = "NDMP_SVS_NOTIFY_RELEASE_REL";

	// The method code and name are fixed. The body carries only the reason code and rseq.
	this.reasoncode	= reasoncode;
	output		= op;
        this.rseq       = rseq;
    }

    protected void readBody()
    throws IOException
    {
        // Nothing is parsed, because this request is only sent from here.
        return;
    }

    /**
	 *  send the message out
	 */
    protected void execute()
    throws IOException
    {

        // The lock covers start mark through end mark, so concurrent writers cannot split the
        // record.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            // Reason code first, then rseq, after the header. Keep this order, because it is the
            // wire layout.
            output.putLong(reasoncode);
            output.putLong(rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
 	 * @param debug a reference to the NdmpDebug singleton object for debugging 
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);

        // Only the reason is logged, not rseq.
        debug.println(30, "Reason: " + reasoncode);
        return;
    }

};
