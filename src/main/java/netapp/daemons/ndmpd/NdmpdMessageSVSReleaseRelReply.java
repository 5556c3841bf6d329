package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

/**
 * NdmpdMessageSVSReleaseRelReply.java
 *
 * This is one of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  The Secondary deletes the entry
 * for the primary from its local snapvault database file.
 * 
 */

/**
 * Release relationship reply class.
 *
 */
class NdmpdMessageSVSReleaseRelReply extends NdmpdMessage {
	/**
	 * error code
	 */
    private int           errcode;
	/**
	 * resume sequence number
	 */
    private int           rseq;
	/**
	 * secondary path
	 */
    private String        secpath;
	/**
	 * primary system name
	 */
    private String        primsys;
	/**
	 * primary path
	 */
    private String        primpath;
	/**
	 * properties object
	 */
    private Properties    pval;
	/**
	 * reference to SVSManager singleton object
	 */
    private SVSManager    svsmanager;
	/**
	 * length value
	 */
    private int           len;
	/**
	 * constructor 
	 */
    protected NdmpdMessageSVSReleaseRelReply(
	int rseq, SVSManager svsman, NdmpdInput ip, NdmpdOutput op)
    {
        // rseq goes to the base class and is also kept here. execute passes it to SVSreleaserel
        // and echoes it in the reply.
        super(rseq);
        method = 542114577;
        name = "NDMP_SVS_RELEASE_RELATIONSHIP";
        input = ip;
        output = op;
        svsmanager = svsman;
	this.rseq = rseq;
    }

    /**
	 * read the message parameters
	 *
	 */
    protected void readBody()
    throws IOException
    {
        // Strings are read in wire order: secondary path, primary system, primary path.
        secpath = input.getString();
        primsys = input.getString();
        primpath = input.getString();
    }

    /**
	 * Release the relationship and send the reply.
	 *
	 */
    protected void execute()
    throws IOException
    {
	// If any field is empty, the reply is 9 and SVSreleaserel is never called. readBody must have
	// run first, or a null field makes equals throw.
	if (primsys.equals("") || primpath.equals("") || secpath.equals(""))
	{
	    errcode = 9;
	} else
	{
            try {
                errcode = svsmanager.SVSreleaserel(
                              secpath, primsys, primpath, rseq);
            } catch (NdmpInternalException ex) {
                // An NdmpInternalException is turned into 542114563, the same value the other SVS
                // replies here use for it.
                errcode = 542114563;
            }
	}

        // A reply is sent on every path. It carries errcode and the echoed rseq.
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
	 * @param debug a reference to the NdmpDebug singleton debugging object
     */
    protected void writeLog( NdmpDebug debug )
    {
        debug.println(30, "secpath: " + secpath);
        debug.println(30, "primsys: " + primsys);
        debug.println(30, "primpath: " + primpath);
        // The error code is logged as a raw number, not as text.
        debug.println(30, "Error code: " + errcode);
        return;
    }

};
