/*
 * Handles NDMP_SVS_GET_LAST_BACKUP. readBody reads a destination path and validates it by parsing.
 * execute asks SVSManager for the latest backup of that path and writes the reply. The reply
 * always carries errcode and rseq. A single 68-byte backup record follows only when the lookup
 * succeeds with exactly one entry; otherwise a count of 0 is sent. Output is written inside a
 * block synchronized on the output object.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVSGetLastBackupReply extends NdmpdMessage
{
    private SVBackupInfoList    sblist = null;
    private SVSManager          svsmanager;
    private String              dstpath;
    private int                 rseq;
    private int                 errcode = 0;
    private String              logString = null;
    private int                 logtype = 0;

    protected NdmpdMessageSVSGetLastBackupReply(int rseq,
                                                SVSManager svsmanager,
                                                NdmpdInput input,
                                                NdmpdOutput output) {
        super(rseq);
        this.method = 542114584;
        this.name = "NDMP_SVS_GET_LAST_BACKUP";
        this.rseq = rseq;
        this.input = input;
        this.output = output;
        this.svsmanager = svsmanager;
    }

    protected void readBody() throws IOException {
		// dstpath is assigned inside the argument list, so it holds the raw string even when
		// parsing throws. The parse result is discarded, and only the exception matters.
		try {
			NdmpExtUtil.parseVolPath(this.dstpath = input.getString(),
									 false);
		} catch (NdmpInternalException nie) {
			// errcode 9 marks a path that failed to parse and stops execute from calling the
			// manager.
			this.errcode = 9;
			this.logString =
				"Path must be specifed as /vol/<volname>[/<qtreename>].\n";
			this.logtype = 2;
		}
    }

    protected String getLogString() {
        return this.logString;
    }

    protected int getLogType() {
        return this.logtype;
    }

    protected void execute() throws IOException {
        // Skipped when readBody rejected the path.
        if (0 == this.errcode) {
            this.sblist = this.svsmanager.SVSgetlastbackup(this.dstpath);

            // A null list is a failed lookup; a returned list supplies the code and log text.
            if  (null == this.sblist  )
            {
                this.errcode = 542114563;
                this.logString = "Failed attempting to get (svs) last backup.\n";
                this.logtype = 2;
            }
            else {
                this.errcode = ((SVReturnType) this.sblist).errcode;
                this.logString = ((SVReturnType) this.sblist).logString;
                this.logtype = this.sblist.logtype;
            }
        }
        synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(this.errcode);
			this.output.putLong(this.rseq);
			// errcode is tested before sblist is dereferenced, and only an array of exactly one
			// entry is sent. Zero or several entries fall through to a count of 0 while keeping
			// the list's errcode.
			if (0 == this.errcode &&
				null != this.sblist.svb && 1 == this.sblist.svb.length) {
				this.output.putLong(this.sblist.svb.length);
				// A fresh array starts all zero, so bytes 20-63 need no clearing.
				byte[] backupRec = new byte[68];
				// Only the single entry at index 0 is encoded.
				int i = 0;

				// Layout: length 68 in bytes 0-3, then cpcnt, snapid, timeval and fsid big-endian
				// at 4, 8, 12 and 16, and update_id at 64-67. For example, timeval 0x00FF0010
				// gives bytes 12-15 = 00 FF 00 10.
				backupRec[0] = 0;
				backupRec[1] = 0;
				backupRec[2] = 0;
				backupRec[3] = 68;
				backupRec[4] = (byte) (this.sblist.svb[i].backup_cpcnt >> 24 & 0xFF);
				backupRec[5] = (byte) (this.sblist.svb[i].backup_cpcnt >> 16 & 0xFF);
				backupRec[6] = (byte) (this.sblist.svb[i].backup_cpcnt >> 8 & 0xFF);
				backupRec[7] = (byte) (this.sblist.svb[i].backup_cpcnt & 0xFF);

				backupRec[8] = (byte) (this.sblist.svb[i].backup_snapid >> 24 & 0xFF);
				backupRec[9] = (byte) (this.sblist.svb[i].backup_snapid >> 16 & 0xFF);
				backupRec[10] = (byte) (this.sblist.svb[i].backup_snapid >> 8 & 0xFF);
				backupRec[11] = (byte) (this.sblist.svb[i].backup_snapid & 0xFF);

				backupRec[12] = (byte) (this.sblist.svb[i].backup_timeval >> 24 & 0xFF);
				backupRec[13] = (byte) (this.sblist.svb[i].backup_timeval >> 16 & 0xFF);
				backupRec[14] = (byte) (this.sblist.svb[i].backup_timeval >> 8 & 0xFF);
				backupRec[15] = (byte) (this.sblist.svb[i].backup_timeval & 0xFF);

				backupRec[16] = (byte) (this.sblist.svb[i].backup_fsid >> 24 & 0xFF);
				backupRec[17] = (byte) (this.sblist.svb[i].backup_fsid >> 16 & 0xFF);
				backupRec[18] = (byte) (this.sblist.svb[i].backup_fsid >> 8 & 0xFF);
				backupRec[19] = (byte) (this.sblist.svb[i].backup_fsid & 0xFF);

				backupRec[64] = (byte) (this.sblist.svb[i].backup_update_id >> 24 & 0xFF);
				backupRec[65] = (byte) (this.sblist.svb[i].backup_update_id >> 16 & 0xFF);
				backupRec[66] = (byte) (this.sblist.svb[i].backup_update_id >> 8 & 0xFF);
				backupRec[67] = (byte) (this.sblist.svb[i].backup_update_id & 0xFF);

				this.output.putFixedLenBytes(backupRec, backupRec.length);
			}
			else {
				this.output.putLong(0);
			}
			this.output.markEndRec();
        }
    }

	/**
	 * Logs the path as read, even when it failed to parse, along with the error code.
	 */
	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Destination Path: " + dstpath);
		debug.println(30, "Error code: " + errcode);
	}
}
