/*
 * Handles the NDMP_SVS_GET_BACKUP_INFO request. readBody reads a destination path and a 68-byte
 * backup id. execute asks SVSManager for the matching backups and writes the reply. A path error
 * found in readBody sets errcode; execute then skips the lookup but still sends a reply with that
 * code. The reply holds errcode, rseq and a count, then for each backup a 68-byte backup record
 * followed by a 64-byte destination record, all written inside a block synchronized on the output
 * object.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVSGetBackupInfoReply extends NdmpdMessage
{
    /**
     * Set only by execute, and stays null when readBody rejected the path.
     */
    private SVBackupInfoList    sblist = null;
    private SVSManager          svsmanager;
    private String              dstpath;
    private byte[]              backupid;
    private int                 rseq;
    /**
     * Zero means no error so far. readBody may set 9, and execute replaces the code with the one
     * the manager's list carries.
     */
    private int                 errcode = 0;
    private String              logString = null;
    private int                 logtype = 0;

    protected NdmpdMessageSVSGetBackupInfoReply(int rseq,
                                                SVSManager svsmanager,
                                                NdmpdInput input,
                                                NdmpdOutput output) {
        super(rseq);
        this.method = 542114581;
        this.name = "NDMP_SVS_GET_BACKUP_INFO";
        this.rseq = rseq;
        this.input = input;
        this.output = output;
        this.svsmanager = svsmanager;
    }

    protected void readBody() throws IOException {
        this.dstpath = input.getString();
        // An empty path becomes null and is flagged with errcode 9; getLogString and getLogType
        // then return the message and its type.
        if (this.dstpath.equals("")) {
            this.dstpath = null;
            this.errcode = 9;
            this.logString = "Path must be specifed as /vol/<volname>[/<qtreename>].\n";
            this.logtype = 2;
        }
        // The backup id is read even after a bad path, so the whole request body is consumed
        // either way.
        this.backupid = input.getBytes(68);
    }

    protected String getLogString() {
        return logString;
    }

    protected int getLogType() {
        return logtype;
    }

    protected void execute() throws IOException {
        // Only a request that passed readBody reaches the manager.
        if (0 == errcode) {
            sblist = svsmanager.SVSgetbackupinfo(dstpath, backupid);
            // A null list means the lookup itself failed. Otherwise the list carries its own error
            // code and log text, which replace the current ones.
            if (null == sblist  )
            {
                errcode = 542114563;
                logString = "Failed attempting to get (svs) backup info.\n";
                logtype = 2;
            }
            else {
                errcode = ((SVReturnType) sblist).errcode;
                logString = ((SVReturnType) sblist).logString;
                logtype = sblist.logtype;
            }
        }
        synchronized (output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			output.putLong(rseq);
			// errcode is tested first, and it is zero here only when sblist was set to a non-null
			// list, so sblist.svb is never read through a null sblist. A non-zero code or a null
			// svb array sends a count of 0 and no records.
			if (0 == errcode && null != sblist.svb) {
				output.putLong(sblist.svb.length);
				// Both buffers are allocated once and reused for every entry, so the clearing
				// loops keep one entry's bytes from showing up in the next.
				byte[] backupRec = new byte[68];

				byte[] dstRec = new byte[64];

				for (int i = 0; i < sblist.svb.length; i++)
				{
					for (int j = 0; j < dstRec.length; j++)
						dstRec[j] = 0;

					for (int j = 0; j < backupRec.length; j++)
						backupRec[j] = 0;

					// Backup record layout: bytes 0-3 hold the record length 68, big-endian.
					// cpcnt, snapid, timeval and fsid follow as big-endian 32-bit values at 4, 8,
					// 12 and 16, bytes 20-63 stay zero, and update_id fills 64-67. For example,
					// cpcnt 0x01020304 gives bytes 4-7 = 01 02 03 04.
					backupRec[0] = 0;
					backupRec[1] = 0;
					backupRec[2] = 0;
					backupRec[3] = 68;
					backupRec[4] = (byte) (sblist.svb[i].backup_cpcnt >> 24 & 0xFF);
					backupRec[5] = (byte) (sblist.svb[i].backup_cpcnt >> 16 & 0xFF);
					backupRec[6] = (byte) (sblist.svb[i].backup_cpcnt >> 8 & 0xFF);
					backupRec[7] = (byte) (sblist.svb[i].backup_cpcnt & 0xFF);

					backupRec[8] = (byte) (sblist.svb[i].backup_snapid >> 24 & 0xFF);
					backupRec[9] = (byte) (sblist.svb[i].backup_snapid >> 16 & 0xFF);
					backupRec[10] = (byte) (sblist.svb[i].backup_snapid >> 8 & 0xFF);
					backupRec[11] = (byte) (sblist.svb[i].backup_snapid & 0xFF);

					backupRec[12] = (byte) (sblist.svb[i].backup_timeval >> 24 & 0xFF);
					backupRec[13] = (byte) (sblist.svb[i].backup_timeval >> 16 & 0xFF);
					backupRec[14] = (byte) (sblist.svb[i].backup_timeval >> 8 & 0xFF);
					backupRec[15] = (byte) (sblist.svb[i].backup_timeval & 0xFF);

					backupRec[16] = (byte) (sblist.svb[i].backup_fsid >> 24 & 0xFF);
					backupRec[17] = (byte) (sblist.svb[i].backup_fsid >> 16 & 0xFF);
					backupRec[18] = (byte) (sblist.svb[i].backup_fsid >> 8 & 0xFF);
					backupRec[19] = (byte) (sblist.svb[i].backup_fsid & 0xFF);

					backupRec[64] = (byte) (sblist.svb[i].backup_update_id >> 24 & 0xFF);
					backupRec[65] = (byte) (sblist.svb[i].backup_update_id >> 16 & 0xFF);
					backupRec[66] = (byte) (sblist.svb[i].backup_update_id >> 8 & 0xFF);
					backupRec[67] = (byte) (sblist.svb[i].backup_update_id & 0xFF);

					// Each entry's backup record goes out before its destination record.
					output.putFixedLenBytes(backupRec, backupRec.length);

					for (int j = 0; j < dstRec.length; j++)
						dstRec[j] = 0;

					// Destination record layout: length 64 in bytes 0-3, then dst_cpcnt,
					// dst_snapid, dst_timeval and dst_fsid at 4, 8, 12 and 16, with bytes 20-63
					// left zero.
					dstRec[0] = 0;
					dstRec[1] = 0;
					dstRec[2] = 0;
					dstRec[3] = 64;
					dstRec[4] = (byte) (sblist.svb[i].dst_cpcnt >> 24 & 0xFF);
					dstRec[5] = (byte) (sblist.svb[i].dst_cpcnt >> 16 & 0xFF);
					dstRec[6] = (byte) (sblist.svb[i].dst_cpcnt >> 8 & 0xFF);
					dstRec[7] = (byte) (sblist.svb[i].dst_cpcnt & 0xFF);

					dstRec[8] = (byte) (sblist.svb[i].dst_snapid >> 24 & 0xFF);
					dstRec[9] = (byte) (sblist.svb[i].dst_snapid >> 16 & 0xFF);
					dstRec[10] = (byte) (sblist.svb[i].dst_snapid >> 8 & 0xFF);
					dstRec[11] = (byte) (sblist.svb[i].dst_snapid & 0xFF);

					dstRec[12] = (byte) (sblist.svb[i].dst_timeval >> 24 & 0xFF);
					dstRec[13] = (byte) (sblist.svb[i].dst_timeval >> 16 & 0xFF);
					dstRec[14] = (byte) (sblist.svb[i].dst_timeval >> 8 & 0xFF);
					dstRec[15] = (byte) (sblist.svb[i].dst_timeval & 0xFF);

					dstRec[16] = (byte) (sblist.svb[i].dst_fsid >> 24 & 0xFF);
					dstRec[17] = (byte) (sblist.svb[i].dst_fsid >> 16 & 0xFF);
					dstRec[18] = (byte) (sblist.svb[i].dst_fsid >> 8 & 0xFF);
					dstRec[19] = (byte) (sblist.svb[i].dst_fsid & 0xFF);

					output.putFixedLenBytes(dstRec, dstRec.length);

				}
			}
			else {
				// With an error or no entries, only the count 0 follows errcode and rseq.
				output.putLong(0);
			}
			output.markEndRec();
		}
    }

	/**
	 * Logs at level 30 the path (null if it was empty), the backup id and the final error code.
	 */
	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Destination qtree: " + dstpath);
		debug.println(30, "Backupid: " + backupid);
		debug.println(30, "Error code: " + errcode);
	}
}
