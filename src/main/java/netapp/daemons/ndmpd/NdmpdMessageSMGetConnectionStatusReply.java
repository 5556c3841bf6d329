/*
 * Answers a get-connection-status request. readBody reads a connection name, turning an empty one
 * into null, and execute passes it to SMManager.SMgetconn. On success the reply holds the error
 * code, the request sequence number and one record per connection with its source, mode and
 * addresses. On any error, or when no connection list comes back, a zero count follows the
 * sequence number instead.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMGetConnectionStatusReply extends NdmpdMessage {
    private int errcode = 0;
    private SMManager smmanager;
    private String connection;
    private String logString = null;
    private int logtype = 0;
    private int rseq;
    
    protected NdmpdMessageSMGetConnectionStatusReply(int rseq, SMManager sm, 
            NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        
        method = 542114338;
        name = "NDMP_SM_GET_CONNECTION_STATUS";
        input=in;
        output=out;
        smmanager=sm;
        this.rseq = rseq;
    }
    
    protected void readBody() throws IOException {	
        connection = input.getString();
        if (connection.equals("")) connection = null;        
    }
    
    protected String getLogString() {
        return logString;
    }
    
    protected int getLogType() {
        return logtype;
    }
        
    protected void execute() throws IOException {
        SMReturnType res = null;
        
        res = smmanager.SMgetconn(connection);
        // A null result sets error 542114307 and a fixed message; since errcode is then nonzero,
        // res is not dereferenced below.
        if (res == null) {
        	errcode = 542114307;
        	logtype = 2;
        	logString = "Command did not complete successfully.";
        }
        else {
            errcode = res.errcode;
            logString = res.logString;
            logtype = res.logtype;
        }
        
        synchronized(output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.putLong(rseq);
            
            if ((0 == errcode) && (null != res.conninfo)) {
                // Field 1
                output.putLong(res.conninfo.length);
                for (int n = 0; n < res.conninfo.length; n++) {
                    output.putString(res.conninfo[n].source);
                    output.putLong(res.conninfo[n].cmode);
		
                    if (null != res.conninfo[n].symaddr) {
                        // Each pair yields two symbolic addresses, so the count is 2 * pairs; for
                        // pairs = 2, four address records follow.
                        output.putLong(2 * res.conninfo[n].pairs);
			
                        for (int m=0; m < 2 * res.conninfo[n].pairs; m++) {
                            // Each address record uses the layout DefineConnection reads: IP
                            // address and port written as 0, the symbolic address, then 0
                            // key/value entries.
                            output.putLong(0);
                            output.putLong(0);
                            output.putString(res.conninfo[n].symaddr[m]);
                            output.putLong(0);
                        }
                    }
                    else {
                        // A connection with no symbolic addresses reports zero address records.
                        output.putLong(0);
                    }
                }
            }
            else {
                output.putLong(0);
            }
            
            output.markEndRec();
        }
    }
    
    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "Error code: " + errcode);
        debug.println(30, "Connection: " + connection);
    }
}
