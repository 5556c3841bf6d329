package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.util.Registry;
import netapp.util.RootCredentials;

/**
 * NdmpdMessageSVSSetAccessInfoReply.java
 *
 * This is some of the messages used as part of the SnapVault
 * extension to NDMP.  SnapVault is an application that uses
 * multiple NDMP servers in conjunction with the NDMP backup
 * engine.  One of the servers is designated the Primary,
 * and another the Secondary.  This request sets the
 * access information for clients, and any potential
 * connection to the Secondary server.  Examples
 * are:
 * 
 * host-a.example,host-b.example    primary.example
 * *	            *
 * 
 */

/**
 * This class implements the NDMP_SVS_SET_ACCESS_INFO
 * reply
 *
 */
class NdmpdMessageSVSSetAccessInfoReply extends NdmpdMessage {
	/**
	 * error code result value
	 */
    private int             errcode = 0;
	/**
	 * resume sequence number
	 */
    private int             rseq;
	/**
	 *  reference to singleton SVSManager object
	 */
    private SVSManager      svsmanager;
	/**
	 * access string in message.
	 */
    private String          access;
	/**
	 * log string in reply, if any.
	 */
    private String          logString = null;
	/**
	 * type of log message
	 */
    private int             logtype = 0;


    protected NdmpdMessageSVSSetAccessInfoReply(
	int rseq, SVSManager svsman, 
	NdmpdInput ip, NdmpdOutput op)
    {
        super(rseq);
        method = 542114574;
        name = "NDMP_SVS_SET_ACCESS_INFO";

        input = ip;
        output = op;
        svsmanager = svsman;
        this.rseq = rseq;
    }
    /**
	 *  returns the log string
	 *
	 */
    protected String getLogString(){
        // logString can hold a registry warning even when errcode is 0. Read getLogType before
        // treating a non-null value as a failure.
        return(logString);
    }
    /**
	 *  Get log type.
	 */
    protected int getLogType(){
        return(logtype);
    }
    /**
	 *  read the message body
	 */
    protected void readBody()
    throws IOException
    {
         // The whole access string is read unparsed and stored as given.
         access = input.getString();
    }

    /**
	 * Set the access option and send the reply.
	 *
	 */
    protected void execute()
    throws IOException
    {
	// A nonzero permission result skips the registry entirely and is sent back unchanged.
	errcode = svsmanager.SVScheckPerm(true,true);

	if (errcode == 0)
	{
	    try {
	        // If this throws, the assignment never happens and logString stays null. The read-back
	        // check below is then skipped.
	        logString =
		    Registry.setAndGetWarning(
			"options.snapvault.access", access,
			new RootCredentials());
	    } catch (IOException ex1) {
	        errcode = 542114563;
		logtype = 2;
	    }
	    // The read-back runs only when a warning came back. The stored option is compared with the
	    // request ignoring case, and a null or different value gives 9.
	    if (null != logString) {
		try {
	            String result = Registry.get(
			"options.snapvault.access", ""); 
		    // for whatever reason, the registry did not set
		    // the Access correctly.
		    if ((result == null) || 
		        (!result.equalsIgnoreCase(access))) {
			errcode = 9;
		        logtype = 2;
		    } 
	        } catch (IOException ex2) {
	            errcode = 542114563;
		    logtype = 2;
		}
	    }
	}
        // A reply goes out on every path, including a permission failure.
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
     * @param debug a reference to the NdmpDebug class
     */
    protected void writeLog( NdmpDebug debug )
    {
        // Here the error code is printed in hex. Other replies print it in decimal or as
        // ErrStrings text.
        debug.println(30, "Error code: " +
                Integer.toHexString(errcode));
        return;
    }

};
