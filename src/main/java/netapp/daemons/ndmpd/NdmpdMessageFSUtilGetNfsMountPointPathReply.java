/*
 * Resolves an NFS mount point sent by the peer to a canonical path and volume. readBody reads the
 * mount point string. execute asks FSUManager for the canonical path, maps the manager's text
 * markers to error codes, and derives the /vol/ path and a root-volume flag. It then writes a
 * reply of error code, volume path, flag and canonical path, while log text set along the way is
 * returned by getLogString.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFSUtilGetNfsMountPointPathReply extends NdmpdMessage {
    private int errcode = 0;
    private FSUManager fsumanager;
    private String nfsMountPoint;
    private String nfsCanonicalPath;
    private String volPath;
    private int is_root;
    String logMessage = null;

    protected NdmpdMessageFSUtilGetNfsMountPointPathReply(int rseq, FSUManager fsumanager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542115840;
        name = "NDMP_FSUTIL_GET_NFS_MOUNT_POINT_PATH";
        this.fsumanager = fsumanager;
        this.input = in;
        this.output = out;
    }

    protected void readBody() throws IOException {
        this.nfsMountPoint = this.input.getString();
    }

    protected String getLogString() {
        return this.logMessage;
    }

    protected void execute() throws IOException {
        this.nfsCanonicalPath = this.fsumanager.fsUtilGetNfsCanonicalPath(this.nfsMountPoint);
        // The manager reports failures as marker strings in place of a path, matched here without
        // regard to case; any other string is taken as a real path and leaves errcode at 0.
        if (this.nfsCanonicalPath.equalsIgnoreCase("null_mount_point")) {
            this.errcode = 542115841;
        } else if (this.nfsCanonicalPath.equalsIgnoreCase("internal_error")) {
            this.errcode = 542115840;
        } else if (this.nfsCanonicalPath.equalsIgnoreCase("Mount_point_length_too_long")) {
            this.errcode = 542115842;
        } else if (this.nfsCanonicalPath.equalsIgnoreCase("path_not_found")) {
            this.errcode = 542115843;
        }
        if (this.errcode == 0) {
            try {
                // A parse failure is caught below and still leaves errcode at 0, so the reply
                // reports success with an empty volume path and a flag of 0.
                String vol = NdmpUtil.parseVolPath(this.nfsCanonicalPath, false);
                String rootVol = NdmpUtil.getRootVol();
                // The volume path is rebuilt from the parsed name, so a parsed name v1 gives
                // /vol/v1.
                this.volPath = new StringBuffer().append("/vol/").append(vol).toString();
                // When the root volume cannot be found, the flag defaults to 0 and a log message
                // records that the answer is unknown.
                if (!(null == rootVol)) {
                    if (vol.equals(rootVol)) {
                        this.is_root = 1;
                    } else {
                        this.is_root = 0;
                    }
                } else {
                    this.logMessage = new StringBuffer().append("Could not determine whether or not ").append(this.volPath).append(" is a root volume.\n").toString();
                    this.is_root = 0;
                }
            } catch (NdmpInternalException e) {
                this.volPath = "";
                this.is_root = 0;
                this.logMessage = "Could not parse volume from path.\n";
            }
        }
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.errcode);
            if (this.errcode == 0) {
                this.output.putString(this.volPath);
                this.output.putLong(this.is_root);
                this.output.putString(this.nfsCanonicalPath);
            } else {
                this.output.putString("");
                this.output.putLong(0);
                this.output.putString("");
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug debug) {
        debug.println(50, new StringBuffer().append("volume path: ").append(this.volPath).toString());
        debug.println(50, new StringBuffer().append("nfs canonical path: ").append(this.nfsCanonicalPath).toString());
        debug.println(50, new StringBuffer().append("Error code: ").append(FSUtilExtCons.ErrStrings(this.errcode)).toString());
    }
}
