/*
 * Handles the snapshot rename request. readBody reads the current snapshot path and the new one,
 * then derives the volume and both snapshot names. execute calls SnapCmd.rename and replies with
 * the resulting error code. A parse failure sets error code 9, which makes execute skip the
 * rename. A waflException from the rename is mapped through SnapCmdExtCons.getErrcode.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.io.SnapCmd;
import netapp.io.waflException;

/**
 * This protocol command is used to rename an existing snapshot, specified by
 * a full path name
 *
 */
class NdmpdMessageSnapRenameReply extends SnapCmdExtMsg {
    private String volname;
    private String snapname;
    private String new_snapname;
    private String snappath;
    private String new_snappath;
    private int errcode = 0;
    
    protected NdmpdMessageSnapRenameReply(int num, NdmpdInput i, NdmpdOutput o)
    {
        super(num);
        this.method = 542114051;
        this.name = "NDMP_SNAP_RENAME";
        this.input = i;
        this.output = o;
    }
    
    protected void readBody() throws IOException {
        this.snappath = input.getString();
        try {        
            this.volname = parseVolPath(this.snappath, false);
            this.snapname = parseSnapPath(this.snappath);
            // The new path is read and parsed against the volume taken from the old path, so the
            // new name is resolved in that volume.
            this.new_snapname = parseSnapPath(this.volname, this.new_snappath = input.getString());
        } catch(NdmpInternalException nie) {
            errcode = 9;
        }
    }
    
    protected void execute() throws IOException {
        if (0 == errcode){
            try {
                SnapCmd.rename(this.volname,  this.snapname,   this.new_snapname);
            } catch (waflException e) {
                // The library's error is turned into this protocol's error code before it is sent.
                errcode = SnapCmdExtCons.getErrcode(e.getError());
            }
        }  
        
        synchronized (output) {
            output.markStartRec();
            writeHeader();
            // The reply carries only the error code, which is 0 when the rename succeeded or was
            // never attempted because of an error.
            output.putLong(errcode);
            output.markEndRec();
        }
    }
    
    protected void writeLog(NdmpDebug d) {
        d.println(50, "snapname: " +snappath);
        d.println(50, "new_snapname: " +new_snappath);
        d.println(30, "Error code: " +SnapCmdExtCons.ErrStrings(errcode));
    }
}
