/*
 * Sends node stat entries as one NDMP_FH_ADD_NODE record: the node count, then for each node its
 * list of stat entries followed by its node number and fh_info. writeLog reports only the node
 * count.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageFhAddNodeRequest extends NdmpdMessage {
    private NdmpFhNode[] nodes;

    protected NdmpdMessageFhAddNodeRequest(NdmpdOutput out, NdmpFhNode[] nodes) {
        this.method = 1797;
        this.name = "NDMP_FH_ADD_NODE";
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
                this.output.putLong(this.nodes[i].stat_cnt);
                // stat_cnt and nfsptr serve as a cursor that is run down to zero, so the
                // NdmpFhNode objects are left empty after the write and cannot be sent again with
                // their stats.
                while (this.nodes[i].stat_cnt > 0) {
                    this.output.putLong(this.nodes[i].nfsptr.invalid);
                    this.output.putLong(this.nodes[i].nfsptr.fs_type);
                    this.output.putLong(this.nodes[i].nfsptr.ftype);
                    this.output.putLong(this.nodes[i].nfsptr.mtime);
                    this.output.putLong(this.nodes[i].nfsptr.atime);
                    this.output.putLong(this.nodes[i].nfsptr.ctime);
                    this.output.putLong(this.nodes[i].nfsptr.owner);
                    this.output.putLong(this.nodes[i].nfsptr.group);
                    this.output.putLong(this.nodes[i].nfsptr.fattr);
                    // The 64-bit size is written as two values, the high part before the low part,
                    // as are node and fh_info below.
                    this.output.putLong(NdmpCons.getHighByte(this.nodes[i].nfsptr.size));
                    this.output.putLong(NdmpCons.getLowByte(this.nodes[i].nfsptr.size));
                    this.output.putLong(this.nodes[i].nfsptr.links);
                    this.nodes[i].nfsptr = this.nodes[i].nfsptr.next;
                    this.nodes[i].stat_cnt--;
                }
                this.output.putLong(NdmpCons.getHighByte(this.nodes[i].node));
                this.output.putLong(NdmpCons.getLowByte(this.nodes[i].node));
                this.output.putLong(NdmpCons.getHighByte(this.nodes[i].fh_info));
                this.output.putLong(NdmpCons.getLowByte(this.nodes[i].fh_info));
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
