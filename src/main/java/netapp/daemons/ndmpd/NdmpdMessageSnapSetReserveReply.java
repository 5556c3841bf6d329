/*
 * Handles the set-reserve request. readBody reads a volume path and a short percentage. execute
 * passes the volume name and percentage to SnapCmd.reserve and replies with an error code. A path
 * that fails the volume parse sets error code 9 and skips the call, but the percentage is still
 * read.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

/**
 * This protocol command is used to set the snapshot reserve percentage
 * for the specified volume
 *
 */
class NdmpdMessageSnapSetReserveReply extends SnapCmdExtMsg {
    private int errcode = 0;
    private String volname;
    private String pathname;
    private short percent;
    
    protected NdmpdMessageSnapSetReserveReply(int num, NdmpdInput i,NdmpdOutput o)
    {
        super(num);
        this.method = 542114057;
        this.name = "NDMP_SNAP_SET_RESERVE";
        this.input = i;
        this.output = o;
    }
    
    protected void readBody() throws IOException {
        try {
            // The true flag is the volume form of the parse, so a path inside a volume, rather
            // than a volume path, is expected to throw here.
            this.volname = parseVolPath(this.pathname = input.getString(), true);
        } catch(NdmpInternalException nie) {
            errcode = 9;
        }
        this.percent = input.getShort(); 
    }
    
    protected void execute() throws IOException {
        if (0 == errcode){
            try {
                // The percentage is passed exactly as read, with no range check in this class.
                SnapCmd.reserve(this.volname, this.percent);
            } catch (waflException e) {
               // A library failure is mapped to the reply's error code by
               // SnapCmdExtCons.getErrcode.
               errcode = SnapCmdExtCons.getErrcode(e.getError());
            }
        }           
        
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            output.putLong(errcode);
            output.markEndRec();
        }
    }
    
    protected void writeLog(NdmpDebug d) {
        d.println(50, "pathname: " +pathname);
        d.println(50, "Reserve %: " +percent);
        d.println(30, "Error code: " +SnapCmdExtCons.ErrStrings(errcode));
    }
}
