/*
 * Reports a volume's snapshot reserve. readBody parses the volume name from the request path,
 * execute asks SnapCmd for the reserve in kilobytes and as a percentage, and the reply carries the
 * error code, the kilobyte value in two parts, and the percentage. A parse failure (9) or a
 * waflException still produces a full reply, with zero values where nothing was obtained.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_RESERVE_INFO command and reply
 * of the NDMP protocol.
 * </p>
 */


class NdmpdMessageSnapGetReserveInfoReply extends SnapCmdExtMsg
{
    private int errcode;
    private String volname;
    private String pathname;
    private long kb;
    private short percent;

    protected NdmpdMessageSnapGetReserveInfoReply(int rseq,
                                                  NdmpdInput input,
                                                  NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;
        kb = 0;
        percent = 0;

        method = 542114058;
        name = "NDMP_SNAP_GET_RESERVE_INFO";
        this.input = input;
        this.output = output;
    }

    protected void readBody()
        throws IOException
    {
       pathname = input.getString();
       try
       {
           volname = parseVolPath(pathname, true);
       }
       catch (NdmpInternalException e)
       {
           // execute then skips both SnapCmd calls, so kb and percent stay 0 in the reply.
           errcode = 9;
       }
    }

    protected void execute()
        throws IOException
    {
        if (0 == errcode)
        {
            try
            {
                kb = SnapCmd.getReserveKB(volname);
                // Narrowed to short to fit the putShort field in the reply.
                percent = (short) SnapCmd.getReservePercent(volname);
            }
            catch (waflException e)
            {
                // If getReserveKB succeeded before getReservePercent threw, kb keeps its value and
                // is sent alongside the mapped error code.
                errcode = SnapCmdExtCons.getErrcode(e.getError());
            }
        }
        synchronized(output)
        {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            // The kilobyte count is split into a getHighByte part followed by a getLowByte part.
            output.putLong(NdmpCons.getHighByte(kb));
            output.putLong(NdmpCons.getLowByte(kb));
            output.putShort(percent);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        debug.println(50, "pathname: " + pathname);
        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
