/*
 * Resolves a 64-byte snapshot identifier to its name. readBody reads exactly 64 bytes, and execute
 * passes them to SCManager.snapIdToName, copying the error code, log message and log type from the
 * returned object. The reply holds the error code, then either the snapshot name or an empty
 * string when the code is non-zero.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_ID_TO_NAME command and reply
 * of the NDMP protocol.
 * </p>
 */

class NdmpdMessageSnapIdToNameReply extends SnapCmdExtMsg
{
    private int errcode;
    private byte[] snapid;
    private SCManager scmanager;
    /**
     * Result of the manager call; its snapname is read only when errcode is 0.
     */
    SnapCmdReturnType rettype;
    private String logString;
    private int logtype;

    protected NdmpdMessageSnapIdToNameReply(int rseq,
                                            SCManager scmanager,
                                            NdmpdInput input,
                                            NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;
        logtype = 0;
        snapid = null;
        rettype = null;

        method = 542114062;
        name = "NDMP_SNAP_ID_TO_NAME";
        this.input = input;
        this.output = output;
        this.scmanager = scmanager;
    }

    protected void readBody()
        throws IOException
    {
       // Fixed length of 64 bytes, the same size as the identifier the snapshot-state reply
       // writes.
       snapid = input.getBytes(64);
    }

    protected String getLogString()
    {
        return logString;
    }

    protected int getLogType()
    {
        return logtype;
    }


    protected void execute()
        throws IOException
    {
        // No local check of the identifier; the manager is called for every request.
        rettype = scmanager.snapIdToName(snapid);
        if (null != rettype)
        {
            errcode = rettype.errcode;
            logString = rettype.logString;
            logtype = rettype.logtype;
        }
        else
        {
            // A null result is reported with this code and a fixed log message, and no name is
            // sent.
            errcode = 542114054;
            logString = "Failed to get snapshot name.\n";
            logtype = 2;
        }

        synchronized(output)
        {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            if (0 != errcode)
            {
                // The empty string keeps the reply layout the same as on success.
                output.putString("");
            }
            else
            {
                output.putString(rettype.snapname);
            }

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // Only the error text is logged; the identifier bytes are not.
        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
