/*
 * Handles the request that turns a snapshot path into a snapshot ID. readBody reads the path and
 * checks its format. execute asks the SCManager for the ID and writes the reply record. The two
 * methods share errcode, logString and logtype, so readBody must run first: a format error found
 * there makes execute skip the lookup and reply with error code 9 and an all-zero 64-byte ID.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This protocol translates the path name of the specified snapshot to a
 * system-specific snapshot ID.
 *
 */

class NdmpdMessageSnapNameToIdReply extends SnapCmdExtMsg {
    private String snapname;
    private SCManager scmanager;
    private int errcode = 0;
    private String logString;
    private int logtype  = 0;
    SnapCmdReturnType rettype = null;

    protected NdmpdMessageSnapNameToIdReply( int num, SCManager ma,
            NdmpdInput i, NdmpdOutput o) {
        super(num);
        this.method = 542114063;
        this.name = "NDMP_SNAP_NAME_TO_ID";
        this.input = i;
        this.output = o;
        this.scmanager = ma;
    }

    protected void readBody() throws IOException {
        snapname = input.getString();
        try {
            // This call only validates the path and its return value is dropped, so the raw path
            // read from the input is what snapNameToId receives.
            parseSnapPath(snapname);
        } catch (NdmpInternalException nie) {
            logString = "Illegal snapshot path format.\n";
            // Error code 9 set here stays in place through execute, because execute only looks up
            // the ID while errcode is still 0.
            logtype = 2;
            errcode = 9;
        }
    }
    
    protected String getLogString() {
        return logString;
    }
    
    protected int getLogType() {
        return logtype;
    }

    protected void execute() throws IOException {
        if (0 == errcode) {       
            rettype = scmanager.snapNameToId(snapname);
            // A null result from the manager still produces a reply; it gets its own error code
            // and log text instead of the manager's.
            if (null != rettype) {
                errcode = rettype.errcode;
               logString = rettype.logString;
               logtype = rettype.logtype;
            } else {
                errcode = 542114054;
                logString = "Failed to get snapshot id.\n";
                logtype = 2;                
            }
        }
        
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            // The manager's ID bytes are sent only when the request succeeded and an ID came back.
            // Every other case sends a 64-byte zero field, so a failed reply still has an ID field
            // in the record.
            if (0 == errcode && null != rettype && null != rettype.snapid) {
                output.putFixedLenBytes(rettype.snapid, rettype.snapid.length);
            } else {
                byte bt[] = new byte[64];
                output.putFixedLenBytes(bt, bt.length);                
            }            

            output.markEndRec();
        }
    }

    protected void writeLog(NdmpDebug d) {
        d.println(50, "snapname: " + this.snapname);
        d.println(30, "Error code: " +SnapCmdExtCons.ErrStrings(errcode));
    }
}
