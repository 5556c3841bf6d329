/*
 * Reports the progress of one of three kinds of operation. readBody reads an operation code, and
 * execute calls the matching status method on the shared SCManager (create, delete or recover
 * status). It copies the returned counters and date into fields and then writes the reply record.
 * An unrecognised code skips every status call and replies with errcode 9 and zero counts.
 * readBody must run before execute: operation_type starts at 0, which matches no branch.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/*
 * <p>
 * Internal class for managing the NDMP_SNAP_GET_CDR_OP_STATE command and reply
 * of the NDMP protocol.
 * </p>
 */

class NdmpdMessageSnapGetCDROpStateReply extends SnapCmdExtMsg
{
    /**
     * Stays 0 unless the operation code is unrecognised; there it becomes 9.
     */
    private int errcode;
    private int operation_type;
    /**
     * Sent as-is in the reply: 7 for the first two operation codes, 1 for the third, and 0 (the
     * constructor value) for an unknown code.
     */
    private int unsupported;
    private int date;
    private long total_files;
    private long processed_files;
    private long exception_files;
    /**
     * Last status object fetched from SCManager; assigned only in the three recognised branches,
     * so it stays null for an unknown code.
     */
    private SCManager scmanager;
    private SnapCmdStats stats;

    protected NdmpdMessageSnapGetCDROpStateReply(int rseq, SCManager scmanager,
                                                 NdmpdInput input,
                                                 NdmpdOutput output)
    {
        super(rseq);

        errcode = 0;
        method = 542114055;
        name = "NDMP_SNAP_GET_CDR_OP_STATE";
        this.input = input;
        this.output = output;
        this.scmanager = scmanager;
        date = 0;
        unsupported = 0;
        operation_type = 0;
        exception_files = 0;
        processed_files = 0;
        total_files = 0;
    }

    protected void readBody()
        throws IOException
    {
        operation_type = input.getLong();
    }

    protected void execute()
        throws IOException
    {
        // Each branch copies the counters out of the stats object straight after the call, so the
        // reply reflects the status at the moment of this request.
        if (542114048 == operation_type)
        {
            unsupported = 7;
            stats = scmanager.SnapCreateStatus();
            total_files = stats.total_files;
            processed_files = stats.processed_files;
            exception_files = stats.exception_files;

            date = stats.date;
        }
        else if (542114049 == operation_type)
        {
            unsupported = 7;
            stats = scmanager.SnapDeleteStatus();
            total_files = stats.total_files;
            processed_files = stats.processed_files;
            exception_files = stats.exception_files;
            date = stats.date;
        }
        else if (542114050 == operation_type)
        {
            unsupported = 1;
            stats = scmanager.SnapRecoverStatus();
            total_files = stats.total_files;
            processed_files = stats.processed_files;
            exception_files = stats.exception_files;
            date = stats.date;
        }
        else
        {
            // Counters, date and unsupported keep their zero constructor values, so only the error
            // code is meaningful in this reply.
            errcode = 9;
        }

        // Holding the lock on output keeps other writers that lock the same stream from
        // interleaving with this record between markStartRec and markEndRec.
        synchronized(output)
        {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(unsupported);
            // Each long counter is sent as two values, the getHighByte part first and then the
            // getLowByte part, so the reader must recombine them in that order.
            output.putLong(NdmpCons.getHighByte(total_files));
            output.putLong(NdmpCons.getLowByte(total_files));
            output.putLong(NdmpCons.getHighByte(processed_files));
            output.putLong(NdmpCons.getLowByte(processed_files));
            output.putLong(NdmpCons.getHighByte(exception_files));
            output.putLong(NdmpCons.getLowByte(exception_files));
            output.putLong(date);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug)
    {
        // Operation type is logged at debug level 50, the error text at level 30.
        debug.println(50, "Operation type: " +
                      operation_type);
        debug.println(30, "Error code: " +
                      SnapCmdExtCons.ErrStrings(errcode));
    }


}
