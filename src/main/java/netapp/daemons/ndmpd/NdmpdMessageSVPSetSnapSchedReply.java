/*
 * Handles one set-snapshot-schedule request. readBody decodes the path, snapset name, count, day
 * and hour lists and a final flag from input, and builds the schedule string. execute passes the
 * volume, snapset and schedule to SVPManager.SVPsetsnapsched and writes a reply record holding the
 * error code and rseq. Errors found while reading are kept in errcode, logString and logtype, and
 * execute skips the manager call when one is set. readBody must run before execute, because
 * execute uses every field it fills.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVP_SET_SNAP_SCHED reply
 */

class NdmpdMessageSVPSetSnapSchedReply extends NdmpdMessage {
    private SVPManager svpmanager;

    private int errcode = 0;
    private String vol;
    private String snapset;
    private int count;
    private String day_list;
    private String hour_list;
    private String path;
    private String sched;
    /**
     * Kept apart from the superclass so the reply can echo the request sequence after the error
     * code.
     */
    private int    rseq;
    /**
     * Starts null; stays null when nothing failed and the manager returned no text.
     */
    private String logString = null;
    private int logtype = 0;

    /**
     * constructor
     */
    protected NdmpdMessageSVPSetSnapSchedReply(int rseq,
                                               SVPManager mgr,
                                               NdmpdInput inp,
                                               NdmpdOutput outp) {
        super(rseq);
        method = 542114816;
        name = "NDMP_SVP_SET_SNAP_SCHED";
        input = inp;
        output = outp;
        svpmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        // If the path does not parse, vol stays null and errcode is set, but the remaining fields
        // are still read below so the whole body is consumed from input.
        try {
            path = input.getString();
            vol = NdmpExtUtil.parseVolPath(path, true);
        } catch (NdmpInternalException ex) {
            errcode = 9;
            logString = "Volume must be specifed as /vol/<volname>\n";
            logtype = 2;
        }

        snapset = input.getString();
        count = input.getLong();
        day_list = input.getString();
        hour_list = input.getString();

        // Joins count, day list and hour list with "@", leaving out empty or null parts. For
        // example, count 2, days "mon-fri" and hours "8,12" give "2@mon-fri@8,12". Count 2 with
        // both lists empty gives just "2".
        sched = String.valueOf(count);
        if (null != day_list &&
            !day_list.equalsIgnoreCase("")) {
            sched = sched + "@" + day_list;
        }
        if (null != hour_list &&
            !hour_list.equalsIgnoreCase("")) {
            sched = sched + "@" + hour_list;
        }

        // The last long in the body is read here. Any nonzero value sets error 9 and replaces any
        // message left by a path error.
        if (input.getLong() != 0) {
            logString = "Automatic transfer are not supported on the primary.\n";
            logtype = 2;
            errcode = 9;
        }
    }

    /**
     * return log msg
     */
    protected String getLogString() {
        return logString;
    }

    /**
     * return log type
     */
    protected int getLogType() {
        return logtype;
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // check arguments
        if (!snapset.equals("hourly") &&
            !snapset.equals("nightly") &&
            !snapset.equals("weekly") &&
            !snapset.equals("min")) {
            if (snapset.equals("")) {
                errcode = 9;
                logtype = 2;
            }
        } else {
            errcode = 9;
            logString = "Invalid schedule argument: unexpected character.\n";
            logtype = 2;
        }

        // The manager is called only when reading and argument checks left errcode at 0.
        if (errcode == 0) {
            SVReturnType ret = svpmanager.SVPsetsnapsched(vol, snapset, sched);
            // A null result from the manager is reported as 542114563, with no log text from the
            // manager.
            if (null == ret) {
                errcode = 542114563;
            } else {
                errcode = ret.errcode;
                logString = ret.logString;
                logtype = ret.logtype;
            }
            // Supplies a generic message when the manager reported an error but gave no text, so a
            // failure is never logged without a message.
            if ((null == logString ||
                 logString.equals("")) &&
                0 != errcode) {
                logString = "Failed to set snapvault snap schedule.\n";
                logtype = 2;
            }
        }

        // Locking output keeps markStartRec through markEndRec as one record when other threads
        // write to the same output.
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    /**
     * write debug msg
     */
    protected void writeLog(NdmpDebug dbg) {
        // Each line is written at debug level 30, and the error code is shown through
        // SnapVaultExtCons.ErrStrings.
        dbg.println(30, "path: " + path);
        dbg.println(30,
                    "snapsched: " + sched);
        dbg.println(30,
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
