/*
 * Handles NDMP_SVS_GET_BACKUP_SNAP_LIST. readBody reads one volume path and checks that it parses
 * as a volume. execute asks SVSManager for that volume's backup snapshot list and writes it back.
 * Each entry is sent as a 64-byte destination record; a rejected path or a failed lookup sends the
 * error code with a count of 0. The request body holds only the path, so nothing else is read.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSVSGetBackupSnapListReply extends NdmpdMessage
{
    private SVBackupInfoList    sblist = null;
    private SVSManager          svsmanager;
    private String              volpath;
    /**
     * Parsed form of volpath, kept only as a validity flag: null means the path was empty or
     * failed to parse.
     */
    private String              vol;
    private int                 rseq;
    private int                 errcode = 0;
    private String              logString = null;
    private int                 logtype = 0;

    protected NdmpdMessageSVSGetBackupSnapListReply(int rseq,
                                                    SVSManager svsmanager,
                                                    NdmpdInput input,
                                                    NdmpdOutput output) {
        super(rseq);
        this.method = 542114582;
        this.name = "NDMP_SVS_GET_BACKUP_SNAP_LIST";
        this.rseq = rseq;
        this.input = input;
        this.output = output;
        this.svsmanager = svsmanager;
    }

    protected void readBody() throws IOException {
        this.vol = null;
        this.volpath = input.getString();
        // An empty string skips parsing and is rejected the same way as a path whose parse throws.
        if (!this.volpath.equals("")) {
            try {
                vol = NdmpExtUtil.parseVolPath(this.volpath, false);
            }
            catch (NdmpInternalException nie) {
                vol = null;
            }
        }
        if (null == this.vol) {
                this.errcode = 9;
                this.logString = "Volume path must be specifed as /vol/<volname>.\n";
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

        // Skipped when readBody flagged the path, so errcode 9 goes out unchanged.
        if (0 == this.errcode) {
            this.sblist = this.svsmanager.SVSgetbackupsnaplist(this.volpath);
            // A null list is reported as a lookup failure; otherwise the list's own code and log
            // text are used.
            if  (null == this.sblist  )
            {
                this.errcode = 542114563;
                this.logString = "Failed attempting to get (svs) backup snap list .\n";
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
			// errcode is checked before sblist.svb, which keeps the null-list and bad-path cases
			// away from the dereference.
			if (0 == this.errcode && null != this.sblist.svb) {
				this.output.putLong(this.sblist.svb.length);
				// Allocated once and cleared for each entry.
				byte[] dstRec = new byte[64];

				for (int i = 0; i < this.sblist.svb.length; i++)
				{

					for (int j = 0; j < dstRec.length; j++) {
						dstRec[j] = 0;
					}

					// Record layout: length 64, big-endian, in bytes 0-3, then dst_cpcnt,
					// dst_snapid, dst_timeval and dst_fsid as big-endian 32-bit values at 4, 8, 12
					// and 16. Bytes 20-63 stay zero. For instance, dst_fsid 0x0A000001 fills bytes
					// 16-19 with 0A 00 00 01.
					dstRec[0] = 0;
					dstRec[1] = 0;
					dstRec[2] = 0;
					dstRec[3] = 64;
					dstRec[4] = (byte) (this.sblist.svb[i].dst_cpcnt >> 24 & 0xFF);
					dstRec[5] = (byte) (this.sblist.svb[i].dst_cpcnt >> 16 & 0xFF);
					dstRec[6] = (byte) (this.sblist.svb[i].dst_cpcnt >> 8 & 0xFF);
					dstRec[7] = (byte) (this.sblist.svb[i].dst_cpcnt & 0xFF);

					dstRec[8] = (byte) (this.sblist.svb[i].dst_snapid >> 24 & 0xFF);
					dstRec[9] = (byte) (this.sblist.svb[i].dst_snapid >> 16 & 0xFF);
					dstRec[10] = (byte) (this.sblist.svb[i].dst_snapid >> 8 & 0xFF);
					dstRec[11] = (byte) (this.sblist.svb[i].dst_snapid & 0xFF);

					dstRec[12] = (byte) (this.sblist.svb[i].dst_timeval >> 24 & 0xFF);
					dstRec[13] = (byte) (this.sblist.svb[i].dst_timeval >> 16 & 0xFF);
					dstRec[14] = (byte) (this.sblist.svb[i].dst_timeval >> 8 & 0xFF);
					dstRec[15] = (byte) (this.sblist.svb[i].dst_timeval & 0xFF);

					dstRec[16] = (byte) (this.sblist.svb[i].dst_fsid >> 24 & 0xFF);
					dstRec[17] = (byte) (this.sblist.svb[i].dst_fsid >> 16 & 0xFF);
					dstRec[18] = (byte) (this.sblist.svb[i].dst_fsid >> 8 & 0xFF);
					dstRec[19] = (byte) (this.sblist.svb[i].dst_fsid & 0xFF);

					this.output.putFixedLenBytes(dstRec, dstRec.length);

				}
			}
			else {
				// A count of 0 and no records for any error or a null entry array.
				this.output.putLong(0);
			}
			this.output.markEndRec();
		}
    }

    /**
     * Logs the volume path and the error code at level 30.
     */
    protected void writeLog(NdmpDebug debug) {
        debug.println(30, "Destination Volume: " + volpath);
        debug.println(30, "Error code: " + errcode);
    }
}
