/*
 * Tells the client where a volume's snapshots live, without calling into storage. After the volume
 * name is parsed, execute fills in constants (a limit of 255 snapshots, path type 3) and the path
 * "/vol/<volume>/.snapshot". A parse failure keeps the constructor defaults of 0, 0 and "" and
 * sends error 9.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_SNAPSHOT_PATH command and
 * reply of the NDMP protocol.
 * </p>
 */
class NdmpdMessageSnapGetSnapShotPathReply extends SnapCmdExtMsg
{
    private int errcode;
    private String volname;
    private String pathname;
    private String snappath;
    private short max_snapshots;
    private int path_type;

    protected NdmpdMessageSnapGetSnapShotPathReply(int rseq,
                                                   NdmpdInput input,
                                                   NdmpdOutput output)
    {
        super(rseq);
        errcode = 0;
        // These defaults are what an error reply carries.
        snappath = "";
        max_snapshots = 0;
        path_type = 0;

        method = 542114056;
        name = "NDMP_SNAP_GET_SNAPSHOT_PATH";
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
           max_snapshots = 255;
           path_type = 3;
           // Built from the parsed volume name rather than the raw path; volname "v0" gives
           // "/vol/v0/.snapshot".
           snappath = "/vol/" + volname + "/.snapshot";
       }

       synchronized(output)
       {
            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            // max_snapshots goes out as a short and path_type as a long, in that order after the
            // error code.
            output.putShort(max_snapshots);
            output.putLong(path_type);
            output.putString(snappath);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // Logs the request path as received, not the parsed volume.
        debug.println(50, "pathname: " + pathname);

        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
