/*
 * Builds and sends a snapshot-taken notification. One constructor records the snapshot name,
 * counter, id, time value and filesystem id for a success message with reason 1. The other marks a
 * failure with reason 4 and error 542114054. execute writes the reason and the error code, then
 * either a zeroed 64-byte block with an empty name or a packed 64-byte block with the snapshot
 * name.
 */
package netapp.daemons.ndmpd;

import java.util.Hashtable;

class NdmpdMessageNotifyBackupSnapTakenRequest extends SnapTakenExtMsg  {
	private int errcode;
	private int reason;
	private String snapname;
	private int cpcount;
	private int id;
	private int timeval;
	private int fsid;
	private Hashtable snapinfo;	

	protected NdmpdMessageNotifyBackupSnapTakenRequest(NdmpdOutput nout, String snapname, int cpcount, byte id, int timeval, int fsid) {
		output = nout;
		method = 542115456;
		name = "NDMP_NOTIFY_BACKUP_SNAP_TAKEN";
		this.snapname = snapname;
		this.cpcount = cpcount;
		// The byte argument widens to int with sign extension, so an id of -1 is packed as four
		// 0xff bytes.
		this.id = id;
		this.timeval = timeval;
		this.fsid = fsid;
		
		errcode = 0;
		reason = 1;
	}

	protected NdmpdMessageNotifyBackupSnapTakenRequest(NdmpdOutput nout) {
		output = nout;
		
		method = 542115456;
		name = "NDMP_NOTIFY_BACKUP_SNAP_TAKEN";
		errcode = 542114054;
		reason = 4;
	}

	protected void readBody() throws java.io.IOException {
	}
	
	protected void execute() throws java.io.IOException {
		
		byte[] b = new byte[64];
		
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(reason);
			output.putLong(errcode);
			// The failure constructor supplies no snapshot values, so the block stays all zeros
			// and the name is empty.
			if(errcode != 0) {
				output.putBytes(b);
				output.putString("");	
			} else {
				// Bytes 0-3 hold 64 big-endian, and cpcount, id, timeval and fsid follow as four
				// big-endian bytes each, leaving bytes 20-63 zero; for a cpcount of 0x01020304,
				// b[4..7] become 01 02 03 04.
				b[0] = 0;
				b[1] = 0;
				b[2] = 0;
				b[3] = (byte )64;
				b[4] = (byte )((cpcount >> 24) & 0xff);
				b[5] = (byte )((cpcount >> 16) & 0xff);
				b[6] = (byte )((cpcount >> 8) & 0xff);
				b[7] = (byte )(cpcount & 0xff);
				b[8] = (byte )((id >> 24) & 0xff);
				b[9] = (byte )((id >> 16) & 0xff);
				b[10] = (byte )((id >> 8) & 0xff);
				b[11] = (byte )(id & 0xff);
				b[12] = (byte )((timeval >> 24) & 0xff);
				b[13] = (byte )((timeval >> 16) & 0xff);
				b[14] = (byte )((timeval >> 8) & 0xff);
				b[15] = (byte )(timeval & 0xff);
				b[16] = (byte )((fsid >> 24) & 0xff);
				b[17] = (byte )((fsid >> 16) & 0xff);
				b[18] = (byte )((fsid >> 8) & 0xff);
				b[19] = (byte )(fsid & 0xff);
				output.putFixedLenBytes(b, b.length);
				output.putString(snapname);
			}
			output.markEndRec();
		}
	}
	
	protected void writeLog(NdmpDebug debug) {
		debug.println(20, "Message " + name + " sent");
		printHeader(debug);
		// Nonzero codes are looked up in the extension table, and zero is looked up in the
		// standard NdmpCons array.
		if(errcode != 0){
			debug.println(30, "Error code: " + SnapCmdExtCons.ErrStrings(errcode));
		}else{
			debug.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
		}
	}
}
