/*
 * Answers a server-information request with a fixed reply. It reads no request body and never
 * changes errcode, so every reply is error code 0 followed by the same five constants. The record
 * is written under the lock on output.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_SERVER_INFO command and reply
 * of the NDMP protocol.
 * </p>
 */


class NdmpdMessageSnapGetServerInfoReply extends SnapCmdExtMsg
{
    /**
     * Private and assigned only in the constructor, so it is always 0.
     */
    private int errcode;

    protected NdmpdMessageSnapGetServerInfoReply(int rseq,
                                                 NdmpdInput input,
                                                 NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;

        method = 542114052;
        name = "NDMP_SNAP_GET_SERVER_INFO";
        this.input = input;
        this.output = output;
    }

    /**
     * The request carries no arguments, so the body is empty.
     */
    protected void readBody()
        throws IOException
    {
    }

    protected void execute()
        throws IOException
    {
        synchronized(output)
        {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
// Fixed server info values
            output.putLong(1);
            output.putLong(25);
	    output.putLong(1);
	    output.putLong(39);
	    output.putLong(0);
            // Closes the record opened by markStartRec while still holding the lock.
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // Only the error text is logged, which is always the text for 0.
        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
