/*
 * Handles an abort-transfer request. readBody reads the destination system, the destination path
 * and a restart flag. execute rejects empty names with error code 9 and otherwise passes the
 * request to the SVPManager. Whatever happens, it replies with the error code and the echoed
 * sequence.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageSVPAbortTransferReply extends NdmpdMessage{
    private int errcode;
    private int rseq;
    private String dstsys, dstpath;
    private Properties pval;
    private SVPManager svpmanager;
    private int len;
    private boolean no_restart;

    protected NdmpdMessageSVPAbortTransferReply(int seq, SVPManager svpm,
            NdmpdInput in,
            NdmpdOutput out){    
        super(seq);

        method = 542114822;
        name = "NDMP_SVP_ABORT_TRANSFER";
        input = in;
        output = out;
        svpmanager = svpm;
        rseq = seq;
    }

    protected void readBody()
        throws IOException{

        dstsys = input.getString();
        dstpath = input.getString();
        // Only a value of exactly 1 sets no_restart; 0, 2 or any other value leaves restarts
        // allowed.
        no_restart = (input.getLong() == 1);
    }

    protected void execute()
        throws IOException{
        
        // Either name being empty skips the manager call, so SVPaborttransfer only ever sees
        // non-empty strings.
        if (dstsys.equals("") || dstpath.equals("")) {
            errcode = 9;
        } else {
            try{
                errcode = svpmanager.SVPaborttransfer(dstsys, dstpath, 
                                                      no_restart, rseq);
            }catch(NdmpInternalException se){
                // Any internal exception from the manager is reported with this single code.
                errcode = 542114563;
            }
        }

        // The reply holds two longs, the error code then the sequence, written as one record under
        // the output lock.
        synchronized(output){
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug dbg){
        dbg.println(30, "Dest sys: " + dstsys);
        dbg.println(30, "Dest path: " + dstpath);
        dbg.println(30, "no_restart: " + no_restart);
        // The numeric code is rendered through ErrStrings for the debug log.
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }

}
