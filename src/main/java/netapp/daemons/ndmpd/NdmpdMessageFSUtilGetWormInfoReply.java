/*
 * Answers a request for the WORM settings and sizes of one volume. readBody reads a volume path
 * and checks that it parses as /vol/<name>; when it does not, errcode 9 is set and execute skips
 * the lookup. Otherwise execute asks FSUManager.FSUtilgetworminfo for an FSUWormInfo and copies
 * its error code and log details. The reply carries the error code followed by a fixed set of WORM
 * fields, zeroed when anything failed, and writeLog prints those same fields.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFSUtilGetWormInfoReply extends NdmpdMessage {
    private int rseq;
    private String volpath;
    /**
     * Holds the parsed volume name only as a validity check; the manager is called with the full
     * volpath.
     */
    private String vol;
    private int errcode = 0;
    private String logString = null;
    private int logtype = 0;
    private FSUManager fsumanager;
    private FSUWormInfo slinfo = null;

    protected NdmpdMessageFSUtilGetWormInfoReply(int rseq, FSUManager fsumanager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542115843;
        name = "NDMP_FSUTIL_GET_WORM_INFO";
        this.rseq = rseq;
        this.input = in;
        this.output = out;
        this.fsumanager = fsumanager;
    }

    protected void readBody() throws IOException {
        this.vol = null;
        this.volpath = this.input.getString();
        // An empty path is never parsed and falls through to the error below, the same as a path
        // that fails to parse.
        if (!this.volpath.equals("")) {
            try {
                this.vol = NdmpExtUtil.parseVolPath(this.volpath, false);
            } catch (NdmpInternalException e) {
                this.vol = null;
            }
        }
        if (this.vol == null) {
            this.errcode = 9;
            this.logString = "Volume path must be specifed as /vol/<volname>.\n";
            this.logtype = 2;
        }
    }

    protected String getLogString() {
        return this.logString;
    }

    protected int getLogType() {
        return this.logtype;
    }

    protected void execute() throws IOException {
        // A nonzero code here can only come from readBody, so an invalid path never reaches the
        // manager.
        if (0 == this.errcode) {
            this.slinfo = this.fsumanager.FSUtilgetworminfo(this.volpath);
            if (this.slinfo == null) {
                this.errcode = 542115840;
                this.logString = "Could not get worm info (null returned)\n";
                this.logtype = 2;
            } else {
                // A non-null result carries its own error code and log details, which replace
                // whatever was set before.
                this.errcode = this.slinfo.errcode;
                this.logString = this.slinfo.logString;
                this.logtype = this.slinfo.logtype;
            }
        }
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.errcode);
            // Any failure, including an error code returned inside a non-null result, sends zeroed
            // fields. When no result exists a placeholder is built first, and its log text
            // replaces any earlier message, such as the one set in readBody.
            if (this.errcode != 0 || this.slinfo == null) {
                if (this.slinfo == null) {
                    this.logString = "Get Worm Info Failed\n";
                    this.logtype = 2;
                    this.slinfo = new FSUWormInfo(this.errcode, this.logtype, this.logString);
                }
                this.slinfo.setFSUWormInfo("", 0, 0, 0, 0, 0, 0, 0, 0, 0L, 0L);
            }
            this.output.putString(this.slinfo.volpath);
            this.output.putLong(this.slinfo.worm_type);
            this.output.putLong(this.slinfo.worm_log_info);
            this.output.putLong(this.slinfo.default_retention_period);
            this.output.putLong(this.slinfo.default_retention_unit);
            this.output.putLong(this.slinfo.min_retention_period);
            this.output.putLong(this.slinfo.min_retention_unit);
            this.output.putLong(this.slinfo.max_retention_period);
            this.output.putLong(this.slinfo.max_retention_unit);
            // Each 64-bit size goes out as two values, the part from NdmpCons.getHighByte before
            // the part from getLowByte.
            this.output.putLong(NdmpCons.getHighByte(this.slinfo.total_size_in_bytes));
            this.output.putLong(NdmpCons.getLowByte(this.slinfo.total_size_in_bytes));
            this.output.putLong(NdmpCons.getHighByte(this.slinfo.avail_size_in_bytes));
            this.output.putLong(NdmpCons.getLowByte(this.slinfo.avail_size_in_bytes));
            this.output.markEndRec();
        }
    }

    /**
     * Reads slinfo fields directly, so it relies on execute having run; execute leaves slinfo
     * non-null on every path.
     */
    protected void writeLog(NdmpDebug debug) {
        debug.println(30, new StringBuffer().append("Destination Volume: ").append(this.volpath).toString());
        debug.println(30, new StringBuffer().append("Error code: ").append(this.errcode).toString());
        debug.println(30, new StringBuffer().append("Worm Type: ").append(this.slinfo.worm_type).toString());
        debug.println(30, new StringBuffer().append("Worm Log Info: ").append(this.slinfo.worm_log_info).toString());
        debug.println(30, new StringBuffer().append("Default Retention Period: ").append(this.slinfo.default_retention_period).toString());
        debug.println(30, new StringBuffer().append("Default Retention Unit: ").append(this.slinfo.default_retention_unit).toString());
        debug.println(30, new StringBuffer().append("Minimum Retention Period: ").append(this.slinfo.min_retention_period).toString());
        debug.println(30, new StringBuffer().append("Minimum Retention Unit: ").append(this.slinfo.min_retention_unit).toString());
        debug.println(30, new StringBuffer().append("Maximum Retention Period: ").append(this.slinfo.max_retention_period).toString());
        debug.println(30, new StringBuffer().append("Maximum Retention Unit: ").append(this.slinfo.max_retention_unit).toString());
        debug.println(30, new StringBuffer().append("Total Size In Bytes: ").append(this.slinfo.total_size_in_bytes).toString());
        debug.println(30, new StringBuffer().append("Available Size In Bytes: ").append(this.slinfo.avail_size_in_bytes).toString());
    }
}
