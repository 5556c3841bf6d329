/*
 * Handles a license lookup. readBody reads a count followed by that many integer license
 * identifiers into lic_req. execute passes them to FSUManager.FSUtilGetLicenses and writes one
 * reply record. A null result from the manager becomes a nonzero error code and a log message;
 * otherwise the reply lists each returned license with a 1 or 0 flag. writeLog reports the error
 * code as text through FSUtilExtCons.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFSUtilGetLicenseInfoReply extends NdmpdMessage {
    private int errcode = 0;
    private FSUManager fsumanager;
    int[] lic_req;
    FSULicenseInfo[] lic_info;
    String logMessage = null;

    protected NdmpdMessageFSUtilGetLicenseInfoReply(int rseq, FSUManager fsumanager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542115842;
        name = "NDMP_FSUTIL_GET_LICENSE_INFO";
        this.fsumanager = fsumanager;
        this.input = in;
        this.output = out;
    }

    protected void readBody() throws IOException {
        int count = this.input.getLong();
        // A negative count cannot size an array, so the request is rejected with an IOException
        // before anything is allocated.
        if (count < 0) {
            throw new IOException(new StringBuffer().append("Invalid license request count: ").append(count).toString());
        }
        // The array starts at no more than 16 slots and grows only as values arrive, so a large
        // claimed count is not allocated up front; a count of 0 gives an empty array and no reads.
        int[] req = new int[Math.min(count, 16)];
        for (int i = 0; i < count; i++) {
            if (i == req.length) {
                // Doubles, or grows to the exact count once the current length is past half of it;
                // for a count of 40 the length goes 16, 32, then 40.
                int newLen = req.length > count / 2 ? count : req.length * 2;
                int[] grown = new int[newLen];
                System.arraycopy(req, 0, grown, 0, req.length);
                req = grown;
            }
            req[i] = this.input.getLong();
        }
        this.lic_req = req;
    }

    protected String getLogString() {
        return this.logMessage;
    }

    protected void execute() throws IOException {
        this.lic_info = this.fsumanager.FSUtilGetLicenses(this.lic_req);
        if (this.lic_info == null) {
            this.errcode = 542115840;
            this.logMessage = "Failed to lookup licenses.\n";
        }
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.errcode);
            // The license count and pairs are written only on success; on failure a zero count
            // follows the error code, so the layout stays the same.
            if (this.errcode == 0) {
                this.output.putLong(this.lic_info.length);
                for (int i = 0; i < this.lic_info.length; i++) {
                    this.output.putLong(this.lic_info[i].license);
                    this.output.putLong(this.lic_info[i].is_licensed ? 1 : 0);
                }
            } else {
                this.output.putLong(0);
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug) {
        debug.println(50, new StringBuffer().append("Error code: ").append(FSUtilExtCons.ErrStrings(this.errcode)).toString());
    }
}
