/*
 * Sends UNIX directory entries as one NDMP_FH_ADD_UNIX_DIR record: a count, then each entry's
 * name, node and parent. Nothing is read back.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddUnixDirRequest extends NdmpdMessage {
    private NdmpFhUnixDir[] dirs;

    protected NdmpdMessageFhAddUnixDirRequest(NdmpdOutput out, NdmpFhUnixDir[] dirs) {
        this.method = 1793;
        this.name = "NDMP_FH_ADD_UNIX_DIR";
        this.dirs = dirs;
        this.output = out;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.dirs.length);
            for (int i = 0; i < this.dirs.length; i++) {
                this.output.putString(this.dirs[i].name);
                // Unlike the non-UNIX directory record, node and parent each go out as a single
                // value rather than a high and low pair.
                this.output.putLong(this.dirs[i].node);
                this.output.putLong(this.dirs[i].parent);
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(20, new StringBuffer().append("Message ").append(this.name).append(" sent").toString());
        printHeader(out);
        out.println(30, new StringBuffer().append("Number of dirs: ").append(this.dirs.length).toString());
    }
}
