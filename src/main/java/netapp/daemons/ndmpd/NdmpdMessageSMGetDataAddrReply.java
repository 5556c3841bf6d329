/*
 * Answers a get-data-address request. readBody parses an IP address, a port, a symbolic address
 * and a list of key/value strings into fields. execute replies with the error code and the request
 * sequence number.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageSMGetDataAddrReply extends NdmpdMessage {
    private int errcode = 0;
    private SMManager smmanager;
    private int ip_addr;
    private int port;
    private String symaddr;
    private Properties sm_pval;
    private int rseq;
    
    protected NdmpdMessageSMGetDataAddrReply(int rseq, SMManager sm,
            NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        
        method = 542114328;
        name = "NDMP_SM_GET_DATA_ADDR";
        
        input=in;
        output=out;
        smmanager=sm;
        this.rseq = rseq;
    }
    
    protected void readBody() throws IOException {	
        // Field 1
        ip_addr = input.getLong();
        
        // Field 2 
        port = input.getLong();
        
        // Field 3
        symaddr = input.getString();
        
        // Field 4
        int count = input.getLong();
        sm_pval = new Properties();
        // Java evaluates arguments left to right, so the first string of each entry is the key. A
        // repeated key keeps the last value, and a zero or negative count adds nothing.
        for (int idx=0; idx<count; idx++) {
            sm_pval.put(input.getString(), input.getString());
        }
    }
    
    protected void execute() throws IOException {
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            // errcode is never changed from its initial 0, so this reply always reports 0.
            output.putLong(errcode);
            output.putLong(rseq);
            output.markEndRec();
        }
    }
    
    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "Error code: " + errcode);
    }
}
