/*
 * Lists a volume's snapshots. The volume name parsed from the request path goes to SnapCmd.list,
 * and the reply holds a count followed by each snapshot name as a full path under the volume's
 * .snapshot directory. A parse error gives 9, a waflException is mapped through getErrcode, and
 * any other exception gives 7; each failure is answered with a count of 0.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_SNAPSHOT_NAMES command and
 * reply of the NDMP protocol.
 * </p>
 */

class NdmpdMessageSnapGetSnapShotNamesReply extends SnapCmdExtMsg
{
    private int errcode;
    private String volname;
    private String pathname;
    /**
     * Assigned only when SnapCmd.list returns without throwing; it is read only when errcode is
     * still 0.
     */
    private String[] snaplist;

    protected NdmpdMessageSnapGetSnapShotNamesReply(int rseq,
                                                    NdmpdInput input,
                                                    NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;

        method = 542114053;
        name = "NDMP_SNAP_GET_SNAPSHOT_NAMES";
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
                // On any exception snaplist stays unset, and the reply falls through to the
                // zero-count branch.
                snaplist = SnapCmd.list(volname);
            }
            catch (waflException e)
            {
                errcode = SnapCmdExtCons.getErrcode(e.getError());
            }
            catch (Exception e)
            { 
                errcode = 7;
            }
        }

        synchronized(output)
        {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);

            if (0 == errcode)
            {
                // The count written is the array length, so an empty list gives count 0 and no
                // entries, the same shape as an error reply.
                output.putLong (snaplist.length);
                for (int i = 0 ; i < snaplist.length ; i++)
                {
                    // Each entry is formatPath(pathname) + "/.snapshot/" + name; if formatPath
                    // gave "/vol/v0", snapshot "s1" would be sent as "/vol/v0/.snapshot/s1".
                    output.putString ( formatPath ( pathname ) + "/" + 
                                       ".snapshot" + "/" + snaplist[i]);
                }
            }
            else
            {
                output.putLong(0);
            }

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // pathname is the raw request string, logged whether or not it parsed.
        debug.println(50, "pathname: " + pathname);

        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
