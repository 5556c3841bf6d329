package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSNotifyRestartRelationshipRequest.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  This request is sent from the
 * Primary to the Secondary server.  It instructs the secondary
 * to restart the relationship.
 * 
 */

/**
 * Restart relationship request class
 *
 */
class NdmpdMessageSVSNotifyRestartRelationshipRequest extends NdmpdMessage
{

	/**
	 *  reason code from enumerated type.
	 */
    private int     reasoncode;
	/**
	 *  resume sequence number to use
	 */
    private int     rseq;

    protected NdmpdMessageSVSNotifyRestartRelationshipRequest(
	NdmpdOutput op, int reasoncode, int rseq)
    {
        // The method code and name are fixed. Only the reason code and rseq are sent.
        method = 542114692;
        name = "NDMP_SVS_NOTIFY_RESTART_REL";

	this.reasoncode	= reasoncode;
	output		= op;
	this.rseq	= rseq;
    }

    /*
     * Nothing needs to be read.
     */
    protected void readBody()
    throws IOException
    {
        // Empty, because this side only sends the request.
        return;
    }

    /**
*   Send the request out.
*
 * @throws     java.io.IOException     if write fails 
*/
    protected void execute()
    throws IOException
    {

        // Holding the output lock keeps the record whole when other threads share this output.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();

            // Body order is reasoncode then rseq. Swapping them changes the wire layout.
            output.putLong(reasoncode);
            output.putLong(rseq);

            output.markEndRec();
        }
    }

    /**
     * Write output to append to log file
	 * @param debug a reference to NdmpDebug singleton object for debugging 
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(20,"Message " + name + " sent");
        printHeader(debug);
	// rseq is sent but not logged.
	debug.println(30, "Reason: " + reasoncode);
        return;
    }

};
