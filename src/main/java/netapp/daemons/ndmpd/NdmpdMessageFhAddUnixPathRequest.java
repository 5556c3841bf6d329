/*
 * Sends UNIX path entries with their attributes as one NDMP_FH_ADD_UNIX_PATH record: a count, then
 * for each path its name followed by its attribute fields. writeLog reports only the number of
 * paths.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddUnixPathRequest extends NdmpdMessage {
    private NdmpFhUnixPath[] paths;

    protected NdmpdMessageFhAddUnixPathRequest(NdmpdOutput out, NdmpFhUnixPath[] paths) {
        this.method = 1792;
        this.name = "NDMP_FH_ADD_UNIX_PATH";
        this.paths = paths;
        this.output = out;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.paths.length);
            for (int i = 0; i < this.paths.length; i++) {
                // The name comes before the attributes here, and no node number is sent, unlike
                // the UNIX node record.
                this.output.putString(this.paths[i].name);
                this.output.putLong(this.paths[i].ftype);
                this.output.putLong(this.paths[i].mtime);
                this.output.putLong(this.paths[i].atime);
                this.output.putLong(this.paths[i].ctime);
                this.output.putLong(this.paths[i].uid);
                this.output.putLong(this.paths[i].gid);
                this.output.putLong(this.paths[i].mode);
                // size and fh_info each go out as a high value then a low value, so each entry is
                // the name plus eleven values.
                this.output.putLong(NdmpCons.getHighByte(this.paths[i].size));
                this.output.putLong(NdmpCons.getLowByte(this.paths[i].size));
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
