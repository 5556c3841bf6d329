package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * Lists the relationships for a path, or for all volumes, with each entry sent as a fixed set of
 * fields followed by a 64-byte block.
 */
class NdmpdMessageSMDestinationsReply extends NdmpdMessage {

	private int errcode;
	private SMManager smmanager;
	private String path;
	private int reltype;
	private int rseq;
	private SMReturnType srt = null;
	private String logString = null;
	private int logtype = 0;

	protected NdmpdMessageSMDestinationsReply(int rseq, SMManager sm,
			NdmpdInput in, NdmpdOutput out) {
		super(rseq);

		errcode=0;


		method=542114316;
		name="NDMP_SM_DESTINATIONS";

		input=in;
		output=out; 

		smmanager=sm;
		this.rseq = rseq;
	}

	protected void readBody() throws IOException {
		String vorq = null;

		// If the length of this string is 0, do operation on all volumes.
		// Convert empty string to null volume pathname
		path = input.getString();
		if (path.equals("")) {
			reltype = 3;
			path = null;
		}
		else {
			try {
				vorq = NdmpExtUtil.SMGetSeg2(path, 0);
				path = NdmpExtUtil.SMGetSeg2(path, 1);
				// An empty path after the type is also treated as null, and the qtree rebuild
				// below is skipped for it.
				if (path.equals("")) path = null;
				reltype = NdmpExtUtil.SMGetDataType(vorq);

				if (vorq.equals("qtree") && (null != path)) {
					// Rebuild complete path with device name
					path = "/vol/" + path;
					// Verify complete form of qtree path
					NdmpExtUtil.checkQtreeFormat(path);
				}
			}
			catch (NdmpInternalException e) {
				errcode = 9;
				logString = e.getMessage();
				logtype = 2;
			}       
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
                // The query runs only when the path parsed cleanly.
                srt = smmanager.SMdestinations(path, reltype);
                if (srt == null) {
                    errcode = 542114307;
                } else {
                    errcode = srt.errcode;
                }
            }

            synchronized(output) {
                output.markStartRec();
                writeHeader();
		output.putLong(errcode);
		output.putLong(rseq);
		// The entry count is written before the entries; on any error, or when nothing is
		// returned, an explicit count of 0 is sent.
		if ((0 == errcode) && (null != srt.nss)) {
			output.putLong(srt.nss.length);
			for (int n = 0; n < srt.nss.length; n++) {
				// Field 1
				if (null != srt.nss[n].srcsys) {
					output.putString(srt.nss[n].srcsys);
				}
				else {
					output.putString("");
				}

				// Field 2
				// Necessary to separate out 
				// qtree:/vol/vol/qtree
				// to
				// qtree:/vol/qtree
				if (null != srt.nss[n].srcpath) {
					try {
						// The prefixed path is written back into srt, so the result object holds
						// the prefixed form afterwards.
						NdmpExtUtil.parseVolPath(srt.nss[n].srcpath, false);
						srt.nss[n].srcpath = "qtree:" + NdmpExtUtil.parseQtreePath(srt.nss[n].srcpath);
					}
					catch (NdmpInternalException e) {
						// If the illegal args exception is thrown then the path is not a qtree
						srt.nss[n].srcpath = "vol:" + srt.nss[n].srcpath; 
					}
					output.putString(srt.nss[n].srcpath);
				}
				else {
					output.putString("");
				}

				// Field 3
				if (null != srt.nss[n].dstsys) {
					output.putString(srt.nss[n].dstsys);
				}
				else {
					output.putString("");
				}

				// Field 4
				// Necessary to separate out 
				// qtree:/vol/vol/qtree
				// to
				// qtree:/vol/qtree
				if (null != srt.nss[n].dstpath) {
					try {
						NdmpExtUtil.parseVolPath(srt.nss[n].dstpath, false);
						srt.nss[n].dstpath = "qtree:" + NdmpExtUtil.parseQtreePath(srt.nss[n].dstpath);
					}
					catch (NdmpInternalException e) {
						// If the illegal args exception is thrown then the path is not a qtree
						srt.nss[n].dstpath = "vol:" + srt.nss[n].dstpath; 
					}
					output.putString(srt.nss[n].dstpath);
				}
				else {
					output.putString("");
				}

				// Field 5
				output.putLong(srt.nss[n].state);
                                
				// Field 6
				output.putLong(srt.nss[n].lag);
				// Field 7
				output.putLong(srt.nss[n].status);
				// Field 8
				output.putLong(NdmpCons.getHighByte(srt.nss[n].bytes_transferred));
				// Field 9
				output.putLong(NdmpCons.getLowByte(srt.nss[n].bytes_transferred));
				// Field 10
				output.putString(srt.nss[n].basesnap);
				// Fields 11-14, opaque 64-byte array
				byte[] fixedB = new byte[64];

				// Length 64
				fixedB[0] = 0;
				fixedB[1] = 0;
				fixedB[2] = 0;
				fixedB[3] = 64;
				// Checkpoint count
				int hibyte = srt.nss[n].cpcnt;
				// Each int is stored big-endian, so 0x01020304 becomes bytes 01 02 03 04; the byte
				// cast keeps 0xff even when the sign bit is set.
				fixedB[4] = (byte)((hibyte & 0xff000000) >> 24);
				fixedB[5] = (byte)((hibyte & 0x00ff0000) >> 16);
				fixedB[6] = (byte)((hibyte & 0x0000ff00) >> 8);
				fixedB[7] = (byte)(hibyte & 0x000000ff);

				// Snapshot ID
				hibyte = srt.nss[n].snapid;
				fixedB[8] = (byte)((hibyte & 0xff000000) >> 24);
				fixedB[9] = (byte)((hibyte & 0x00ff0000) >> 16);
				fixedB[10] = (byte)((hibyte & 0x0000ff00) >> 8);
				fixedB[11] = (byte)(hibyte & 0x000000ff);

				// Time last transfer ended
				hibyte = srt.nss[n].timeval;
				fixedB[12] = (byte)((hibyte & 0xff000000) >> 24);
				fixedB[13] = (byte)((hibyte & 0x00ff0000) >> 16);
				fixedB[14] = (byte)((hibyte & 0x0000ff00) >> 8);
				fixedB[15] = (byte)(hibyte & 0x000000ff);

				// File system ID
				hibyte = srt.nss[n].fsid;
				fixedB[16] = (byte)((hibyte & 0xff000000) >> 24);
				fixedB[17] = (byte)((hibyte & 0x00ff0000) >> 16);
				fixedB[18] = (byte)((hibyte & 0x0000ff00) >> 8);
				fixedB[19] = (byte)(hibyte & 0x000000ff);

				// Only bytes 0 to 19 are filled; bytes 20 to 63 stay zero, and all 64 bytes are
				// sent.
				output.putFixedLenBytes(fixedB, fixedB.length);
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
		debug.println(30, "path: " + path);
	}

}
