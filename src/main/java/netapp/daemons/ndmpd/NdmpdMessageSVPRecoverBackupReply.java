/*
 * Handles a request to recover a backup. readBody reads the paths, the source system, an optional
 * snapshot name and four numbers in a fixed order. execute checks them and calls
 * SVPManager.SVPrecoverbackup, then replies with only the error code and the sequence under the
 * output lock.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

//
// NDMP message to recover a backup.
//
class NdmpdMessageSVPRecoverBackupReply extends NdmpdMessage {

    private int errcode;
    private int rseq;
    private int addrcnt;
    private String srcsys, srcpath;
    private String dstpath;
    private String snapshotname;
    private SVPManager svpmanager;
    private int meth;
    private int granularity;
    private int throttle;

    protected NdmpdMessageSVPRecoverBackupReply(int rseq, SVPManager svpmanager, NdmpdInput in, NdmpdOutput out) {
        super(rseq);
        method = 542114823;
        name = "NDMP_SVP_RECOVER_BACKUP";

        this.input = in;
        this.output = out;
        this.svpmanager = svpmanager;
        this.rseq = rseq;
    }

    // Read the body of this message
    protected void readBody() throws IOException {
        dstpath = input.getString();
        srcsys = input.getString();
        srcpath = input.getString();
        snapshotname = input.getString();	
	 
        // An empty snapshot name is passed on as null.
        if(snapshotname.equals("")) {
	  snapshotname = null;
        }
 
	// These longs must be read in the order the sender wrote them, after the four strings, or
	// every later field would shift.
	throttle = input.getLong();
      	meth = input.getLong();
        granularity = input.getLong();
        addrcnt = input.getLong();
    }

    // Execute this message
    protected void execute() throws IOException {

	// Verify arguments then start recovering backup
        if(addrcnt == 0 && (!srcsys.equals("")) && (!srcpath.equals("")) && (!dstpath.equals("")) 
                        && throttle >= 0 ) {
        	try {
          	  // The manager's return value becomes the reply code unchanged.
          	  errcode = svpmanager.SVPrecoverbackup(srcsys, srcpath, dstpath, snapshotname, throttle, 
                                               meth, granularity, rseq);
     	        } catch (NdmpInternalException e) {
	          // The manager's exception becomes the fixed code 542114563 rather than ending the
	          // reply.
	          errcode = 542114563;
        	}
        } else {
          // Any failed check gives code 9 without calling the manager. For example, addrcnt 1,
          // throttle -1 or an empty srcsys.
          errcode = 9;
        }

        synchronized(output) {
          output.markStartRec();
          writeHeader();
          output.putLong(errcode);
          output.putLong(rseq);
          output.markEndRec();
        }
    }

    // Write log file data
    protected void writeLog(NdmpDebug dbg) {
        dbg.println(30, "Error code: " + SnapVaultExtCons.ErrStrings(errcode));
   }
}
