/*
 * Sends directory entries to the peer as one NDMP_FH_ADD_DIR record. There is no body to read.
 * execute writes the directory count and, for each directory, its names followed by its node and
 * parent numbers. writeLog reports only how many directories were sent.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddDirRequest extends NdmpdMessage {
    private NdmpFhDir[] dirs;

    protected NdmpdMessageFhAddDirRequest(NdmpdOutput out, NdmpFhDir[] dirs) {
        this.method = 1796;
        this.name = "NDMP_FH_ADD_DIR";
        this.dirs = dirs;
        this.output = out;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        // Holding the output's lock keeps the record, from markStartRec to markEndRec, from
        // interleaving with other writers that lock the same output.
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.dirs.length);
            for (int i = 0; i < this.dirs.length; i++) {
                this.output.putLong(this.dirs[i].name_cnt);
                // Walks the name chain by advancing nfnptr and counting name_cnt down, so the
                // directories are consumed: afterwards each has name_cnt 0, and sending them again
                // writes no names.
                while (this.dirs[i].name_cnt > 0) {
                    this.output.putLong(this.dirs[i].nfnptr.fs_type);
                    // Type 3 names go out as raw bytes of the given length; other types send a
                    // string, with a second string only for type 1.
                    if (this.dirs[i].nfnptr.fs_type == 3) {
                        this.output.putBytes(this.dirs[i].nfnptr.ndmp_unicode_name, this.dirs[i].nfnptr.unicode_name_len);
                    } else {
                        this.output.putString(this.dirs[i].nfnptr.ndmp_path1);
                        if (this.dirs[i].nfnptr.fs_type == 1) {
                            this.output.putString(this.dirs[i].nfnptr.ndmp_path2);
                        }
                    }
                    this.dirs[i].nfnptr = this.dirs[i].nfnptr.next;
                    this.dirs[i].name_cnt--;
                }
                this.output.putLong(NdmpCons.getHighByte(this.dirs[i].node));
                this.output.putLong(NdmpCons.getLowByte(this.dirs[i].node));
                this.output.putLong(NdmpCons.getHighByte(this.dirs[i].parent));
                this.output.putLong(NdmpCons.getLowByte(this.dirs[i].parent));
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(20, new StringBuffer().append("Message ").append(this.name).append(" sent").toString());
        printHeader(out);
        out.println(30, new StringBuffer().append("Number of directories: ").append(this.dirs.length).toString());
    }
}
