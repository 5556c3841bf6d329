/*
 * Decodes a modify-relationship request, checks it, passes every field to the SMManager and
 * answers with a reply record of result code and request sequence number. readBody must run before
 * execute. It fills the fields and may leave a nonzero errcode, in which case execute skips the
 * manager call and only writes the reply. getLogString and getLogType then return the message and
 * level from whichever step set them last. writeLog prints only the error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMModifyRelationshipReply extends NdmpdMessage {

    /**
     * Zero means no error so far; readBody sets 9 on bad input, and execute replaces the value
     * with the manager's result.
     */
    private int             errcode = 0;
    private SMManager       smmanager;

    private String          dstsys, dstpath, srcsys, srcpath;
    private int             reltype, throttle, rseq;
    private int             restart, cksum, wsize;
    private boolean         syncmode;
    private NdmpSmSchedItem nssi;
    private NdmpSmSyncItem  syncspec;
    private String          logString = null;
    private int             logtype = 0;
    protected NdmpdMessageSMModifyRelationshipReply(int rseq, SMManager
                                                    smmanager,
                                                    NdmpdInput in,
                                                    NdmpdOutput out)
    {
        super(rseq);
        method = 542114306;
        name = "NDMP_SM_MODIFY_RELATIONSHIP";
        input = in;
        output = out;
        this.smmanager = smmanager;
        this.rseq = rseq;
    }

    protected void readBody() throws IOException {
        dstsys = input.getString();
        dstpath = input.getString();
        srcsys = input.getString();
        srcpath = input.getString();

        // An empty value in any of the four fields marks the request invalid, yet reading
        // continues so the whole body is still consumed from the input.
        if (dstsys.equals("") || dstpath.equals("") || srcsys.equals("")
            || srcpath.equals(""))
        {
            logString = "Invalid src/dst systems or paths specified.\n";
            logtype = 2;
            errcode  = 9;
        }
        reltype = input.getLong();
        throttle = input.getLong();
        restart = input.getLong();
        cksum = input.getLong();
        wsize = input.getLong();
        // Only the value 1 turns synchronous mode on; 0, 2 or any other value leaves it off.
        if(1 == input.getLong()) {
            syncmode = true;
        }
        else {
            syncmode = false;
        }
        nssi = new NdmpSmSchedItem();
        nssi.monthdays = input.getString();
        nssi.weekdays = input.getString();
        nssi.hours = input.getString();
        nssi.minutes = input.getString();
        // A schedule is required only when syncmode is off, so with syncmode on, empty schedule
        // strings pass. If both checks fail, this message replaces the earlier one, while errcode
        // stays 9.
        if (syncmode == false && (nssi.monthdays.equals("") ||
                                  nssi.weekdays.equals("") ||
                                  nssi.hours.equals("") ||
                                  nssi.minutes.equals("")))
        {
            logString = "Invalid schedule specified.\n";
            logtype = 2;
            errcode  = 9;
        }
        syncspec = new NdmpSmSyncItem();
        syncspec.outstanding = input.getLong();
        syncspec.type = input.getLong();
        syncspec.vis_interval = input.getLong();
    }

    /* local log info */
    protected String getLogString() {
        return logString ;
    }

    protected int getLogType() {
        return logtype ;
    }

    protected void execute() throws IOException {
        SMReturnType rt = null;

        /* If there is an error, skip the processing phase */
        if(0 == errcode) {
            rt = smmanager.SMmodifyrel(dstsys, dstpath, srcsys, srcpath,
                                       reltype, throttle, restart, cksum,
                                       wsize, syncmode, nssi, syncspec);

            // A null result is reported with a fixed error code at level 2; logString stays null,
            // because readBody sets it only when it also sets errcode.
            if(null == rt) {
                errcode = 542114307;
                logtype = 2;
            }
            else {
                errcode = rt.errcode;
                logString = rt.logString;
                logtype = rt.logtype;
            }
        }
        /* The whole reply must be written atomically */
        synchronized(output)  {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debugObject) {
        debugObject.println(30,
                            "Error code: " + errcode);
    }
}
