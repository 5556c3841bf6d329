package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NdmpdMessageSVSRestartRelationshipReply.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  On the secondary, this message
 * is received from the primary, and informs the secondary to
 * restart the relationship with the primary.
 * 
 */

/**
 * Restart vault relationship reply class.
 *
 */
class NdmpdMessageSVSRestartRelationshipReply extends NdmpdMessage{
	/**
	 * error code
	 */
    private int     errcode = 0;
	/**
	 * secondary destination path.
	 */
    private String  dstpath;
	/**
	 * reference to singleton SVSManager object.
	 */
    private SVSManager svsmanager;
	/**
	 * resume sequence number result.
	 */
    private int     rseq;

    protected NdmpdMessageSVSRestartRelationshipReply(
	int rseq, SVSManager svsman, NdmpdInput ip, NdmpdOutput op)
    {
	// rseq is kept locally too, because execute passes it to the manager and echoes it back.
	super(rseq);
        method = 542114565;
        name = "NDMP_SVS_RESTART_RELATIONSHIP";
        input = ip;
        output = op;
        svsmanager = svsman;
        this.rseq = rseq;
    }

    /*
     * Read the destination path.
     */
    protected void readBody()
    throws IOException
    {
        // The destination path is the only field in the request body.
        dstpath = input.getString();
    }

    /**
*   Restart the relationship and send the reply.
*
*/
    protected void execute()
    throws IOException
    {
        // An empty path gives 9 without calling the manager. dstpath is null unless readBody ran,
        // and then equals would throw.
        if (dstpath.equals("")){
            errcode = 9;
        } else {
            try {
                errcode = svsmanager.SVSrestartrelationship(dstpath, rseq);
            } catch (NdmpInternalException ex) {
                // An NdmpInternalException is reported as 542114563 instead of propagating, so a
                // reply still goes out.
                errcode = 542114563;
            }
	}

        // The reply always carries the error code and the same rseq that arrived.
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
     *
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(30, "dstpath: " + dstpath);
        // Logs the error code through SnapVaultExtCons.ErrStrings rather than as a number.
        debug.println(30, "Error code: " +
               SnapVaultExtCons.ErrStrings(errcode));
        return;
    }

};
