/*
 * Sends file entries to the peer as one NDMP_FH_ADD_FILE record. execute writes the file count
 * and, for each file, its name list, its stat list, and then its node and fh_info, with each list
 * prefixed by its length. readBody reads nothing, because this message is only sent.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddFileRequest extends NdmpdMessage {
    private NdmpFhFile[] paths;

    protected NdmpdMessageFhAddFileRequest(NdmpdOutput out, NdmpFhFile[] path) {
        this.method = 1795;
        this.name = "NDMP_FH_ADD_FILE";
        this.paths = path;
        this.output = out;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        // The lock on output keeps the whole record contiguous against other writers that lock the
        // same object.
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.paths.length);
            for (int i = 0; i < this.paths.length; i++) {
                this.output.putLong(this.paths[i].name_cnt);
                // name_cnt with nfnptr, and stat_cnt with nfsptr, act as countdown cursors, so
                // each NdmpFhFile is emptied as it is written; a second send would emit zero names
                // and zero stats.
                while (this.paths[i].name_cnt > 0) {
                    this.output.putLong(this.paths[i].nfnptr.fs_type);
                    this.output.putString(this.paths[i].nfnptr.ndmp_path1);
                    // Only type 1 names carry a second path string; every name here is sent as
                    // strings, never as raw bytes.
                    if (this.paths[i].nfnptr.fs_type == 1) {
                        this.output.putString(this.paths[i].nfnptr.ndmp_path2);
                    }
                    this.paths[i].nfnptr = this.paths[i].nfnptr.next;
                    this.paths[i].name_cnt--;
                }
                this.output.putLong(this.paths[i].stat_cnt);
                // Each stat entry is written field by field in a fixed order the reader must
                // match, with size split into a high and a low value.
                while (this.paths[i].stat_cnt > 0) {
                    this.output.putLong(this.paths[i].nfsptr.invalid);
                    this.output.putLong(this.paths[i].nfsptr.fs_type);
                    this.output.putLong(this.paths[i].nfsptr.ftype);
                    this.output.putLong(this.paths[i].nfsptr.mtime);
                    this.output.putLong(this.paths[i].nfsptr.atime);
                    this.output.putLong(this.paths[i].nfsptr.ctime);
                    this.output.putLong(this.paths[i].nfsptr.owner);
                    this.output.putLong(this.paths[i].nfsptr.group);
                    this.output.putLong(this.paths[i].nfsptr.fattr);
                    this.output.putLong(NdmpCons.getHighByte(this.paths[i].nfsptr.size));
                    this.output.putLong(NdmpCons.getLowByte(this.paths[i].nfsptr.size));
                    this.output.putLong(this.paths[i].nfsptr.links);
                    this.paths[i].nfsptr = this.paths[i].nfsptr.next;
                    this.paths[i].stat_cnt--;
                }
                // node and fh_info are also 64-bit values split into two values, high part first.
                this.output.putLong(NdmpCons.getHighByte(this.paths[i].node));
                this.output.putLong(NdmpCons.getLowByte(this.paths[i].node));
                this.output.putLong(NdmpCons.getHighByte(this.paths[i].fh_info));
                this.output.putLong(NdmpCons.getLowByte(this.paths[i].fh_info));
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(20, new StringBuffer().append("Message ").append(this.name).append(" sent").toString());
        printHeader(out);
        out.println(30, new StringBuffer().append("Number of files: ").append(this.paths.length).toString());
    }
}
