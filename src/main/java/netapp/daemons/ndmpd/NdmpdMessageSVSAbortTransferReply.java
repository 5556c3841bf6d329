/*
 * Handles one abort-transfer request. readBody reads the destination system, the destination path
 * and a flag long. execute rejects empty strings with error 9, or else passes all three values
 * plus rseq to SVSManager.SVSaborttransfer. Either way it writes a reply record of error code and
 * rseq. readBody must run before execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_ABORT_TRANSFER reply  
 */

class NdmpdMessageSVSAbortTransferReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String dstsys;
    private String dstpath;
    /**
     * Set only when the request's flag long is nonzero, so zero or absent leaves restarts allowed.
     */
    private boolean no_restart = false;

    /**
     * constructor
     */
    protected NdmpdMessageSVSAbortTransferReply(int rseq, 
						SVSManager mgr,
						NdmpdInput inp,
						NdmpdOutput outp) {
	super(rseq);
	method = 542114563;
	name = "NDMP_SVS_ABORT_TRANSFER";
	input = inp;
	output = outp;
	svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        dstsys = input.getString();
    	dstpath = input.getString();
        // Any nonzero value counts as true. For example, 1 and -1 both set no_restart.
        if (input.getLong() != 0) {
            no_restart = true;
        }
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // Both destination fields must be non-empty. Otherwise the manager is not called and the
        // reply carries 9.
        if (dstsys.equals("") || dstpath.equals("")) {
            errcode = 9;
        } else {
            try {
                // The manager's result is sent back as is. If it throws NdmpInternalException,
                // 542114563 is sent instead.
                errcode = svsmanager.SVSaborttransfer(dstsys, 
                                                      dstpath, 
                                                      no_restart, 
                                                      rseq);
            } catch (NdmpInternalException ex) {
                errcode = 542114563;
            }
        }
        
        // The header and both longs go out between markStartRec and markEndRec while output is
        // locked.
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
                    "Dest sys: " + dstsys);
        dbg.println(30, 
                    "Dest path: " + dstpath);
	dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
