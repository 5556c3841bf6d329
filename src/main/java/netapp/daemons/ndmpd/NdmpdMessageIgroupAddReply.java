/*
 * Handles a request to add a node name to an igroup. readBody reads the igroup and node names,
 * execute checks them and calls SANManager.IgroupAdd, and the reply carries only the resulting
 * error code.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageIgroupAddReply extends NdmpdMessage {
    private int errcode = 0;
    private SANManager manager;
    private String igroup_name;
    private String node_name;
    private String logString = null;
    private int logtype = 0;

    protected NdmpdMessageIgroupAddReply(int rseq, SANManager manager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        this.method = 542116353;
        this.name = "NDMP_SAN_IGROUP_ADD";
        this.input = in;
        this.output = out;
        this.manager = manager;
    }

    protected void readBody() throws IOException {
        this.igroup_name = this.input.getString();
        this.node_name = this.input.getString();
    }

    protected void execute() throws IOException {
        // An igroup name must be 1 to 96 characters and the node name non-empty; otherwise errcode
        // 63 is sent without calling the manager, so a 97-character igroup name gets 63.
        if (this.igroup_name.length() == 0 || this.igroup_name.length() > 96) {
            this.errcode = 63;
            this.logString = "Igroup name empty or too big.";
        } else if (this.node_name.length() == 0) {
            this.errcode = 63;
            this.logString = "Node name empty.";
        } else {
            this.errcode = this.manager.IgroupAdd(this.igroup_name, this.node_name).errcode;
            // Clearing the log text makes writeLog print the manager's error code as text instead
            // of a validation message.
            this.logString = null;
        }
        synchronized (this.output) {
            this.output.markStartRec();
            writeHeader();
            this.output.putLong(this.errcode);
            this.output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug out) {
        out.println(30, new StringBuffer().append("Igroup: ").append(this.igroup_name).toString());
        out.println(30, new StringBuffer().append("Nodename: ").append(this.node_name).toString());
        // Only one of the two is printed: the validation message when one was set, else the error
        // string for errcode.
        if (null != this.logString) {
            out.println(30, this.logString);
        } else {
            out.println(30, new StringBuffer().append("Error: ").append(SANManagerExtCons.ErrString(this.errcode)).toString());
        }
    }
}
