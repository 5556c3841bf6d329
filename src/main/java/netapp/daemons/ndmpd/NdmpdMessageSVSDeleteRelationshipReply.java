/*
 * Handles one delete-relationship request. readBody reads a single destination path. execute
 * replies 9 if the path is empty, or else uses the SVSManager.SVSdeleterelationship result. It
 * then writes the error code and rseq as one reply record.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_DELETE_RELATIONSHIP reply  
 */

class NdmpdMessageSVSDeleteRelationshipReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String dstpath;

    /**
     * constructor
     */
    protected NdmpdMessageSVSDeleteRelationshipReply(int rseq, 
						     SVSManager mgr,
						     NdmpdInput inp,
						     NdmpdOutput outp) {
	super(rseq);
	method = 542114564;
	name = "NDMP_SVS_DELETE_RELATIONSHIP";
	input = inp;
	output = outp;
	svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        dstpath = input.getString();
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // An empty path is rejected here without calling the manager.
        if (dstpath.equals("")) {
            errcode = 9;
        } else {
            try {
                // An NdmpInternalException maps to 542114563; otherwise the manager's code is sent
                // unchanged.
                errcode = svsmanager.SVSdeleterelationship(dstpath, rseq);
            } catch (NdmpInternalException ex) {
                errcode = 542114563;
            }
        }
        // Locking output keeps this record's header and longs together when other threads write to
        // it.
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    /**
     * write debug msg
     */
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(30, 
                    "dstpath: " + dstpath);
        dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
