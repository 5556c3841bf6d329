/*
 * Handles one expire-backup request. readBody reads a destination path, checks its form, and reads
 * a fixed-length backup identifier, keeping any validation error in errcode, logString and
 * logtype. If no error was found, execute calls SVSManager.SVSexpirebackup and sets a failure
 * message when the result is nonzero. It always writes a reply record of error code and rseq.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * NDMP_SVS_EXPIRE_BACKUP reply  
 */

class NdmpdMessageSVSExpireBackupReply extends NdmpdMessage {
    private SVSManager svsmanager;
    private int errcode = 0;
    private int rseq;
    private String dstpath;
    /**
     * Raw identifier bytes passed to the manager unchanged.
     */
    private byte[] backupid;
    private String logString = null;
    private int logtype = 0;

    /**
     * constructor
     */
    protected NdmpdMessageSVSExpireBackupReply(int rseq, 
                                               SVSManager mgr,
                                               NdmpdInput inp,
                                               NdmpdOutput outp) {
        super(rseq);
        method = 542114580;
        name = "NDMP_SVS_EXPIRE_BACKUP";
        input = inp;
        output = outp;
        svsmanager = mgr;
        this.rseq = rseq;
    }

    /**
     * read message body
     */
    protected void readBody() throws IOException {
        // A path error does not stop reading, so the identifier bytes below are still consumed.
        try {
            dstpath = input.getString();
            // Called only to validate dstpath; the returned value is not kept.
            NdmpExtUtil.parseVolPath(dstpath, false);
        } catch (NdmpInternalException ex) {
            errcode = 9;
            logString = "Path must be specifed as " + 
                "/vol/<volname>[/<qtreename>].\n";
            logtype = 2;
        }

        // Always reads exactly 68 bytes, whatever the path check found.
        backupid = input.getBytes(68);
    }

    /**
     * return log msg
     */
    protected String getLogString() {
        return logString;
    }

    /**
     * return log type
     */
    protected int getLogType() {
        return logtype;
    }

    /**
     * execute the message
     */
    protected void execute() throws IOException {
        // A path error from readBody skips the manager, and 9 is returned.
        if (errcode == 0) {
            // The manager's int result is used directly; unlike other handlers here, there is no
            // exception mapping.
            errcode = svsmanager.SVSexpirebackup(dstpath, backupid);
            // Any nonzero result gets this handler's own message, replacing none from the manager.
            if (errcode != 0) {
                logString = "Failed to Expire Backup: " + dstpath +
                    ":" + backupid + "\n";
                logtype = 2;
            }
        }
        // Reply body is just the error code and rseq, written under the output lock.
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
                    "Dest path: " + dstpath);
        dbg.println(30,
                    "Backupid : " + backupid);
        dbg.println(30,
                    "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
    }
}
