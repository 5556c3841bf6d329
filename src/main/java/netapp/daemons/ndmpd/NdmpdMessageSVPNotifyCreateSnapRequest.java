/*
 * Sends a notice that a snapshot was created. It carries a reason code, the request sequence, the
 * time and a 64-byte identity block. The block is built in execute from the constructor values
 * plus the fsid and extension version of the current SVPThread, and it is written in one record
 * under the output lock.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message to the DMA about creating a snapshot.
//
class NdmpdMessageSVPNotifyCreateSnapRequest extends NdmpdMessage {

    private int reasoncode;
    private int timeval = 0;
    private int sid;
    private int cpcnt;
    private int rseq;
    private int fsid;
    private int extversion;

    protected NdmpdMessageSVPNotifyCreateSnapRequest(NdmpdOutput out, int reasoncode, int rseq, int snapid, int cpcnt, int time) {
        method = 542114944;
        name = "NDMP_SVP_NOTIFY_CREATE_SNAP";

        this.reasoncode = reasoncode;
        this.rseq = rseq;
        this.sid = snapid;
        this.cpcnt = cpcnt;
        this.timeval = time;
	output = out;
    }
    
    // Read the body of this message
    protected void readBody() throws IOException {}

    // Execute this message
    protected void execute() throws IOException {
	
	byte[] ba = new byte[64];

        // Get the fsid for this extension.
        fsid = (((SVPThread)Thread.currentThread()).getFsid());
        extversion = (((SVPThread)Thread.currentThread()).getExtVersion());

      	// Bytes 0–3 hold the big-endian int 64, then cpcnt, sid, timeval and fsid follow as 4
      	// big-endian bytes each, and bytes 20–63 stay zero. For example, sid 0x0A0B0C0D gives
      	// ba[8..11] = 0A 0B 0C 0D.
      	ba[0] = (byte)0;
      	ba[1] = (byte)0;
        ba[2] = (byte)0;
        ba[3] = (byte)64;
        ba[4] = (byte)((cpcnt >> 24) & 0xff);
        ba[5] = (byte)((cpcnt >> 16) & 0xff);
        ba[6] = (byte)((cpcnt >> 8) & 0xff);
        ba[7] = (byte)((cpcnt) & 0xff);
        ba[8] = (byte)((sid >> 24) & 0xff);
        ba[9] = (byte)((sid >> 16) & 0xff);
        ba[10] = (byte)((sid >> 8) & 0xff);
        ba[11] = (byte)((sid) & 0xff);
        ba[12] = (byte)((timeval >> 24) & 0xff);
        ba[13] = (byte)((timeval >> 16) & 0xff);
        ba[14] = (byte)((timeval >> 8) & 0xff);
        ba[15] = (byte)((timeval) & 0xff);
	ba[16] = (byte)((fsid >> 24) & 0xff);
        ba[17] = (byte)((fsid >> 16) & 0xff);
        ba[18] = (byte)((fsid >> 8) & 0xff);
        ba[19] = (byte)((fsid) & 0xff);

	synchronized(output) {
	  output.markStartRec();
	  writeHeader();
          output.putLong(reasoncode);
	  output.putLong(rseq);
	  // timeval is sent twice: as a plain long here and inside the block at bytes 12–15.
	  output.putLong(timeval);
	  output.putFixedLenBytes(ba, ba.length);
	  output.markEndRec();
	}
    }

    // Write log file data
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(20, "Message " + name + " sent");
        printHeader(dbg);	
	dbg.println(30, "Reason : " + reasoncode);
        dbg.println(30, "Timeval: " + timeval);
        dbg.println(30, "SnapId : " + sid);
        dbg.println(30, "Cpcnt  : " + cpcnt);
        // fsid is set only in execute, so logging before execute shows 0.
        dbg.println(30, "fsid   : " + fsid);
    }
}
