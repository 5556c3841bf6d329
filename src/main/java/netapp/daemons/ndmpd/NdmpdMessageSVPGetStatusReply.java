/*
 * Answers a request for the status of snapvault relationships. readBody reads an optional path and
 * checks it with parseVolPath, and execute passes the path to SVPManager.SVPgetstatus, then writes
 * the error code, the sequence and each returned relationship under the output lock. The layout of
 * each entry depends on the inherited extversion: above 2, a 64-byte identity block and details of
 * the last transfer follow the base fields. getLogString and getLogType return whichever message
 * the read or the manager produced.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message that returns the status of the SnapVault relationship(s).
//
class NdmpdMessageSVPGetStatusReply extends NdmpdMessage {

	private SVReturnType srt = null;
	private SVPManager svpmanager;
	private String vol;
	private String path;
	private int rseq;
	private int errcode = 0;
        private String logString = null;
        private int logtype = 0;

    // Constructor
    protected NdmpdMessageSVPGetStatusReply(int rseq, SVPManager svpManager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542114821;
        name = "NDMP_SVP_GET_STATUS";

        this.rseq = rseq;
	this.input = in;
	this.output = out;
	svpmanager = svpManager; 
    }

    // Read the body of this message
    protected void readBody() throws IOException {
        path = input.getString();

	// An empty path is turned into null, and that null is what SVPgetstatus receives.
	if(path.equals("")) {
	  path = null;
        } else {
	  try {
	    // If this check throws, code 9 and a level 2 message are recorded, and execute then skips
	    // the manager call.
	    vol = NdmpExtUtil.parseVolPath(path, false);
	  } catch (NdmpInternalException ne) {
	    errcode = 9;
	    logtype = 2;
            logString = "Path must be specifed as /vol/<volname>[/<qtreename>].\n"; 
	  }
        } 
    }

    protected String getLogString() {
      return logString;
    }

    protected int getLogType() {
      return logtype;
    }

    // Execute this message
    protected void execute() throws IOException {
		
        if(0 == errcode) {
          srt = svpmanager.SVPgetstatus(path);
          // A null result gets the fixed code 542114563 with its own level 2 text, because there
          // is no result to copy a message from.
          if(null == srt) {
            errcode = 542114563;
            logString = "Failed attempting to get status.\n";
            logtype = 2;

          } else {
            errcode = srt.errcode;
            logString = srt.logString;
            logtype = srt.logtype;
          }
        }

	synchronized(output) {
	  output.markStartRec();
	  writeHeader();
	  output.putLong(errcode);
	  output.putLong(rseq);

	  // errcode can only be 0 here after srt was returned and its own code was 0, so srt is
	  // non-null whenever this test reaches srt.svs.
	  if(errcode == 0 && null != srt.svs) {
	    output.putLong(srt.svs.length);
	    for(int i = 0; i < srt.svs.length; i++) {
	      // Null strings are sent as "", so every entry always has all four string fields.
	      if(null != srt.svs[i].srcsys) 
	        output.putString(srt.svs[i].srcsys);
	      else
		output.putString("");

	      if(null != srt.svs[i].srcpath) 
	        output.putString(srt.svs[i].srcpath);
	      else
		output.putString("");

	      if(null != srt.svs[i].dstsys) 
	        output.putString(srt.svs[i].dstsys);
	      else
		output.putString("");

  	      if(null != srt.svs[i].dstpath) 
		output.putString(srt.svs[i].dstpath);
	      else
		output.putString("");

  	      output.putLong(srt.svs[i].state);
	      output.putLong(srt.svs[i].lag);
  	      output.putLong(srt.svs[i].status);
  	      // bytes_transferred goes out as two longs, first NdmpCons.getHighByte and then
  	      // getLowByte. Last_trans_size is sent the same way below.
  	      output.putLong(NdmpCons.getHighByte(srt.svs[i].bytes_transferred));
  	      output.putLong(NdmpCons.getLowByte(srt.svs[i].bytes_transferred));

              // Peers at extversion 2 or lower get only the base fields, so both sides must agree
              // on the version, or the entries will be read out of step.
              if(extversion > 2) {
                 // The block is 64 bytes. Bytes 0–3 hold the big-endian int 64, then cpcnt,
                 // snapid, timeval and fsid follow as 4 big-endian bytes each, and bytes 20–63
                 // stay zero. For example, cpcnt 0x0105 gives ba[6]=1 and ba[7]=5.
                 byte[] ba = new byte[64];
                 output.putString(srt.svs[i].basesnap);
      	         ba[0] = (byte)0;
      	         ba[1] = (byte)0;
                 ba[2] = (byte)0;
                 ba[3] = (byte)64;
                 ba[4] = (byte)((srt.svs[i].cpcnt >> 24) & 0xff);
                 ba[5] = (byte)((srt.svs[i].cpcnt >> 16) & 0xff);
                 ba[6] = (byte)((srt.svs[i].cpcnt >> 8) & 0xff);
                 ba[7] = (byte)((srt.svs[i].cpcnt) & 0xff);
                 ba[8] = (byte)((srt.svs[i].snapid >> 24) & 0xff);
                 ba[9] = (byte)((srt.svs[i].snapid >> 16) & 0xff);
                 ba[10] = (byte)((srt.svs[i].snapid >> 8) & 0xff);
                 ba[11] = (byte)((srt.svs[i].snapid) & 0xff);
                 ba[12] = (byte)((srt.svs[i].timeval >> 24) & 0xff);
                 ba[13] = (byte)((srt.svs[i].timeval >> 16) & 0xff);
                 ba[14] = (byte)((srt.svs[i].timeval >> 8) & 0xff);
                 ba[15] = (byte)((srt.svs[i].timeval) & 0xff);
                 ba[16] = (byte)((srt.svs[i].fsid >> 24) & 0xff);
                 ba[17] = (byte)((srt.svs[i].fsid >> 16) & 0xff);
                 ba[18] = (byte)((srt.svs[i].fsid >> 8) & 0xff);
                 ba[19] = (byte)((srt.svs[i].fsid) & 0xff);

      	         output.putFixedLenBytes(ba, ba.length);
		 output.putLong(srt.svs[i].mirror_timestamp);
                 output.putString(srt.svs[i].curr_trans_type);
      	         output.putString(srt.svs[i].curr_trans_error);
                 output.putLong(srt.svs[i].contents);
                 output.putString(srt.svs[i].last_trans_type);
                 output.putLong(NdmpCons.getHighByte(srt.svs[i].last_trans_size));
                 output.putLong(NdmpCons.getLowByte(srt.svs[i].last_trans_size));
                 output.putLong(srt.svs[i].last_trans_duration);
                 output.putString(srt.svs[i].last_trans_srcsys);

                 // A null srcpath is sent as "", so the entry keeps its field count.
                 if(null != srt.svs[i].last_trans_srcpath)
                    output.putString(srt.svs[i].last_trans_srcpath);
                 else        
                    output.putString("");
             }
	   }
	  } else {
	    // Any nonzero code, or a missing list, sends count 0 and no entries.
	    output.putLong(0);
	  }

	  output.markEndRec();
	}
    }

    // Write log file data
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(30, "volume: " + path);
        dbg.println(30, "Error code: " + errcode);
    }
}
