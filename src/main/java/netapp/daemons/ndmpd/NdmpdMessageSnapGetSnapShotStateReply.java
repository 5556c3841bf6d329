/*
 * Reports the state of one snapshot. readBody splits a single path into volume and snapshot names.
 * execute fetches a Hashtable of attributes with SnapCmd.getSnapInfo and the volume's filesystem
 * id with ONTAP.getFSid. It then writes the volume path, usage percentages, date, a 64-byte
 * identifier packed from the count, id, date and fsid values, and busy and dependency flags. Every
 * failure writes the same layout filled with zeros, and a message is left for getLogString and
 * getLogType.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Hashtable;

import netapp.io.SnapCmd;
import netapp.io.waflException;
import netapp.util.ONTAP;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_SNAPSHOT_STATE command and
 * reply of the NDMP protocol.
 * </p>
 */

class NdmpdMessageSnapGetSnapShotStateReply extends SnapCmdExtMsg
{
    private int errcode;
    private String snappath;
    private String volname;
    private String snapname;
    /**
     * Keys read on success: PercentUsed, PercentTotal, Date, CpCount and SnapID must hold Integer
     * values, and Busy and Dependency must hold Boolean values, or the casts below throw.
     */
    private Hashtable snapinfo;
    private int fsid;
    private String logString;
    private int logtype;

    protected NdmpdMessageSnapGetSnapShotStateReply(int rseq,
                                                    NdmpdInput input,
                                                    NdmpdOutput output)
    {
        super(rseq);

        errcode = 0;
        logString = null;
        logtype = 0;

        method = 542114054;
        name = "NDMP_SNAP_GET_SNAPSHOT_STATE";
        this.input = input;
        this.output = output;
    }

    protected void readBody()
        throws IOException
    {
       snappath = input.getString();
       try
       {
           // parseSnapPath needs the volume name, so it must follow parseVolPath; a failure in
           // either gives error 9 and leaves snapinfo unset.
           volname = parseVolPath(snappath, false);
           snapname = parseSnapPath(volname, snappath);
       }
       catch (NdmpInternalException e)
       {
           errcode = 9;
           logString =
               "Invalid path specification: " + snappath + "\n";
           logtype = 2;
       }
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
        if (0 == errcode)
        {
            try
            {
                snapinfo = SnapCmd.getSnapInfo(volname, snapname);
            }
            catch (waflException e)
            {
                errcode = SnapCmdExtCons.getErrcode(e.getError());
                logString =
                  "Invalid volume or snapshot.\n";
                logtype = 2;
            }
            // Looked up whenever the path parsed, even after getSnapInfo threw; a result of 0 sets
            // errcode to 9, replacing any code mapped from the exception.
            fsid = ONTAP.getFSid(volname);
            if (0 == fsid) 
            {
                errcode = 9;
                logString =
                  "Invalid volume or snapshot.\n";
                logtype = 2;
            }
        }

        synchronized(output)
        {
            // Starts all zero: the error branch sends all 64 zero bytes, and the success branch
            // fills only the first 20.
            byte[] oid = new byte[64];

            output.markStartRec();

            writeHeader();

            output.putLong(errcode);
            if (errcode != 0)
            {
                // The error layout matches the success layout field for field, with zero values
                // and an empty path.
                output.putLong(0);
                output.putString("");
                output.putShort((short) 0);
                output.putShort((short) 0);
                output.putLong(0);
                output.putFixedLenBytes(oid, (int) oid.length);
                output.putShort((short) 0);
                output.putShort((short) 0);
            }
            else
            {
                // A zero long precedes the volume path in both branches.
                output.putLong(0);
                output.putString("/vol/"+volname);
                // The percentages are narrowed from Integer to short to fit the reply fields.
                output.putShort((short) ((Integer)snapinfo.get("PercentUsed")).intValue());
                output.putShort((short) ((Integer)snapinfo.get("PercentTotal")).intValue());
                output.putLong(((Integer) snapinfo.get("Date")).intValue());

                int cpcount = ((Integer) snapinfo.get("CpCount")).intValue();
                int snapid = ((Integer) snapinfo.get("SnapID")).intValue();
                int date = ((Integer) snapinfo.get("Date")).intValue();

                // Byte layout: bytes 0 to 3 are a fixed prefix ending in 0x40, bytes 4 to 7 hold
                // cpcount, 8 to 11 snapid, 12 to 15 date and 16 to 19 fsid, each most significant
                // byte first. Example: cpcount 0x01020304 gives bytes 4 to 7 = 01 02 03 04.
                oid[0] = (byte) 0;
                oid[1] = (byte) 0;
                oid[2] = (byte) 0;
                oid[3] = (byte) 0x40;
                oid[4] = (byte) ((cpcount >> 24)& 0x000000FF);
                oid[5] = (byte) ((cpcount >> 16) & 0x000000FF);
                oid[6] = (byte) ((cpcount >> 8)  & 0x000000FF);
                oid[7] = (byte) (cpcount & 0x000000FF);
                oid[8] = (byte) ((snapid >> 24)  & 0x000000FF);
                oid[9] = (byte) ((snapid >> 16) & 0x000000FF);
                oid[10] = (byte) ((snapid >> 8) & 0x000000FF);
                oid[11] = (byte) (snapid & 0x000000FF);
                oid[12] = (byte) ((date >> 24) & 0x000000FF);
                oid[13] = (byte) ((date >> 16) & 0x000000FF);
                oid[14] = (byte) ((date >> 8) & 0x000000FF);
                oid[15] = (byte) (date & 0x000000FF);
                oid[16] = (byte) ((fsid >> 24) & 0x000000FF);
                oid[17] = (byte) ((fsid >> 16) & 0x000000FF);
                oid[18] = (byte) ((fsid >> 8) & 0x000000FF);
                oid[19] = (byte) (fsid & 0x000000FF);
                output.putFixedLenBytes(oid, (int) oid.length);
                // Each Boolean flag is sent as short 1 for true or 0 for false, busy first and
                // then dependency.
                if (((Boolean) snapinfo.get("Busy")).booleanValue())
                {
                    output.putShort((short) 1);
                }
                else
                {
                    output.putShort((short) 0);
                }

                if (((Boolean) snapinfo.get("Dependency")).booleanValue())
                {
                    output.putShort((short) 1);
                }
                else
                {
                    output.putShort((short) 0);
                }
            }

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // Logs the full path as received, not the parsed snapshot name.
        debug.println(50, "snapname: " + snappath);

        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }
}
