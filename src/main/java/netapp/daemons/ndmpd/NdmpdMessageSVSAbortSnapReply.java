/*
 * Handles one abort-snapshot request. readBody reads a volume and a snapset name. execute rejects
 * empty values with error 9, or else calls SVSManager.SVSabortsnap. It then writes a reply record
 * with the resulting error code and rseq. readBody must run first, because execute dereferences
 * both strings.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_ABORT_SNAP reply  
 */

class NdmpdMessageSVSAbortSnapReply extends NdmpdMessage {
    private SVSManager svsmanager;

    private int errcode = 0;
    private int rseq;
    private String vol;
    private String snapset;

    /**
     * constructor
     */
    protected NdmpdMessageSVSAbortSnapReply(int rseq, 
					    SVSManager mgr,
					    NdmpdInput inp,
					    NdmpdOutput outp) {
	super(rseq);
	method = 542114576;
	name = "NDMP_SVS_ABORT_SNAP";
	input = inp;
	output = outp;
	svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        vol = input.getString();
    	snapset = input.getString();
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // An empty volume or snapset skips the manager call and returns error 9.
        if (vol.equals("") || snapset.equals("")) {
            errcode = 9;
        } else {
            try {
                // The manager's return value becomes the reply code, and an NdmpInternalException
                // from it maps to 542114563.
                errcode = svsmanager.SVSabortsnap(vol, snapset, rseq);
            } catch (NdmpInternalException ex) {
                errcode = 542114563;
            }
        }
        // The record is written under the output lock, so its start, header, two longs and end are
        // not interleaved with other writers.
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
                    "Volume: " + vol);
        dbg.println(30, 
                    "Snapset name: " + snapset);
	    dbg.println(30, 
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
