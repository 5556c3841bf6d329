/*
 * Returns a volume's snapshot schedule. The volume name parsed from the path is passed to
 * SnapCmd.getSched. Its int array is sent as three fixed shorts, then a counted list of the
 * remaining entries, then one folder entry naming the volume's .snapshot directory. Every failure
 * sends the same shape filled with zeros and an empty string, so the reader always sees a fixed
 * layout.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_SCHEDULE_INFO command and
 * reply of the NDMP protocol.
 * </p>
 */
class NdmpdMessageSnapGetScheduleInfoReply extends SnapCmdExtMsg
{
    private int errcode;
    private String volname;
    private String pathname;

    /**
     * Result of getSched; read only when errcode is 0, and entries 0 to 2 are always taken as the
     * fixed fields.
     */
    int[] sched;

    protected NdmpdMessageSnapGetScheduleInfoReply(int rseq,
                                                   NdmpdInput input,
                                                   NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;

        method = 542114060;
        name = "NDMP_SNAP_GET_SCHEDULE_INFO";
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
                sched = SnapCmd.getSched(volname);
            }
            catch (waflException e)
            {
                // wafl errors are mapped through getErrcode; any other exception, including a
                // runtime one, becomes 7.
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
                // On success sched must hold at least three entries, because the first three are
                // read without a length check.
                output.putShort((short) sched[0]);
                output.putShort((short) sched[1]);
                output.putShort((short) sched[2]);
		// Example: an array of length 5 gives count 2 followed by sched[3] and sched[4]; length 3
		// gives count 0 and no entries.
		int i = sched.length-3;
                output.putLong(i);
                if (i > 0)
                {
                    for (int j = 0; j < i; j++)
                    {
                        output.putShort((short) sched[(3+j)]);
                    }
                }
		/* One folder proxy giving the snapshot directory */
                output.putLong(1);
	        // The single folder entry is a zero short followed by formatPath(pathname) with
	        // "/.snapshot" appended.
	        output.putShort((short) 0);
                output.putString(formatPath(pathname) + "/" + ".snapshot");
            }
            else
            {
                // Mirrors the success layout field for field: three shorts, list count, folder
                // count, a short and the path, all zero or empty.
                output.putShort((short) 0);
                output.putShort((short) 0);
                output.putShort((short) 0);
                output.putLong(0);
                output.putLong(0);
                output.putShort((short) 0);
                output.putString("");
            }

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
