/*
 * Sends UNIX node attributes as one NDMP_FH_ADD_UNIX_NODE record: a count followed by a fixed
 * sequence of fields for each node. The node array is only read, not changed, so the same message
 * can be written again.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddUnixNodeRequest extends NdmpdMessage {
    private NdmpFhUnixNode[] nodes;

    protected NdmpdMessageFhAddUnixNodeRequest(NdmpdOutput out, NdmpFhUnixNode[] nodes) {
        this.method = 1794;
        this.name = "NDMP_FH_ADD_UNIX_NODE";
        this.nodes = nodes;
        this.output = out;
    }

    protected void readBody() throws IOException {
    }

    protected void execute() throws IOException {
        // The lock on output keeps this record from interleaving with other writers that lock the
        // same object.
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.nodes.length);
            for (int i = 0; i < this.nodes.length; i++) {
                this.output.putLong(this.nodes[i].ftype);
                this.output.putLong(this.nodes[i].mtime);
                this.output.putLong(this.nodes[i].atime);
                this.output.putLong(this.nodes[i].ctime);
                this.output.putLong(this.nodes[i].uid);
                this.output.putLong(this.nodes[i].gid);
                this.output.putLong(this.nodes[i].mode);
                // size and fh_info are each split into a high and a low value, high first, while
                // node is written last as a single value.
                this.output.putLong(NdmpCons.getHighByte(this.nodes[i].size));
                this.output.putLong(NdmpCons.getLowByte(this.nodes[i].size));
                this.output.putLong(NdmpCons.getHighByte(this.nodes[i].fh_info));
                this.output.putLong(NdmpCons.getLowByte(this.nodes[i].fh_info));
                this.output.putLong(this.nodes[i].node);
            }
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(20, new StringBuffer().append("Message ").append(this.name).append(" sent").toString());
        printHeader(out);
        out.println(30, new StringBuffer().append("Number of nodes: ").append(this.nodes.length).toString());
    }
}
