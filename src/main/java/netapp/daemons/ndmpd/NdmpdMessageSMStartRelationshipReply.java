/*
 * Parses a start-relationship request and asks the SMManager to start it. readBody consumes every
 * field and validates the paths, throttle and snapshot names. Any problem is recorded as errcode 9
 * with a log string instead of being thrown. execute only contacts the manager while errcode is
 * still 0. In every case it writes a reply record with the final error code and the request
 * sequence.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

class NdmpdMessageSMStartRelationshipReply extends NdmpdMessage{
  private int errcode = 0;
  private SMManager smmanager;
  private String dstpath, srcsys, srcpath, srcsnap, dstsnap;
  private int throttle, ip_addr, port;
  private String symaddr;
  private Properties sm_pval;
  private int rseq;
  private int reltype = 0;

  private String logString = null;
  private int logtype = 0;

  protected NdmpdMessageSMStartRelationshipReply(int seq, 
																									 SMManager smm, NdmpdInput in,
																									 NdmpdOutput out){
    super(seq);
    method = 542114305;
    name = "NDMP_SM_START_RELATIONSHIP";
    input = in;
    output = out;
    smmanager = smm;
    rseq = seq;
  }

  protected void readBody() throws IOException{
    String flags = "";
    int new_proto = 0;

    dstpath = input.getString(); // dstdir;
    srcsys = input.getString(); // srcsys;
    srcpath = input.getString(); // srcdir;
    // The throttle arrives as a long and is narrowed to int, so the range check below sees the
    // truncated value.
    throttle =  (int)input.getLong();
    srcsnap = input.getString();
    dstsnap = input.getString();

	  // Parse Destination path.
    String dty = null;
    try {
      // Segment 0 of the destination names its data type and segment 1 is the path itself; reltype
      // keeps the type code for the manager call.
      dty = NdmpExtUtil.SMGetSeg2(dstpath, 0);
      dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);    
      reltype = NdmpExtUtil.SMGetDataType(dty);
  	  if (dty.equals("qtree")) {
  	    // For example, a qtree destination whose second segment is "vol1/q1" becomes
  	    // "/vol/vol1/q1" before its format is checked.
  	    dstpath = "/vol/" + dstpath;
        NdmpExtUtil.checkQtreeFormat(dstpath);    		
  	  }
    } catch (NdmpInternalException se) {
  		// Validation errors are recorded rather than rethrown so the remaining fields are still
  		// read and the client still gets a reply; a later failing check overwrites logString, so
  		// the last message wins.
  		errcode = 9;
  		logString = se.getMessage();
  		logtype = 2;
    }

	  // An empty source path skips parsing and is passed on as an empty string.
	  if (!srcpath.equals("")) {
  		// Parse Source path.
  		try {
  		  dty = NdmpExtUtil.SMGetSeg2(srcpath, 0);
	  	  srcpath = NdmpExtUtil.SMGetSeg2(srcpath, 1);
	  	  // The source data type is only validated here; unlike the destination, its code is not
	  	  // stored.
	  	  NdmpExtUtil.SMGetDataType(dty);
  		  if (dty.equals("qtree")) {
          srcpath = "/vol/" + srcpath;
          NdmpExtUtil.checkQtreeFormat(srcpath);    		    
  		  }
  		} catch (NdmpInternalException se) {
    		errcode = 9;
	  		logString = se.getMessage();
		  	logtype = 2;
  		}
    }

    // A throttle of -1 is accepted, while -2 or lower fails along with an empty destination path.
    if (dstpath.equals("") || throttle < -1) {
      errcode = 9;
      logtype = 2;
      logString = "dest paths or throttle is invalid.\n";
    }
    
    // This check runs on the raw strings before empty names are turned into null.
    if (NdmpExtUtil.isSystemSnap(srcsnap) || NdmpExtUtil.isSystemSnap(dstsnap)) {
        errcode = 9;
        logtype = 2;
  	    logString = "Can't specify system snapshots as source or destination snapshots for Snapmirror.\n";     	    
    }
  
     // Chop off empty snapshot name
    if (srcsnap.equals("")) srcsnap = null;
    if (dstsnap.equals("")) dstsnap = null;

  }

  protected String getLogString(){
    return logString;
  }

  protected int getLogType(){
    return logtype;
  }
  
  protected void execute() throws IOException{
    
    // Start relationship with SMManager if everything is OK.
    // Otherwise just warning to the client for the current error.
    
    if(errcode == 0){
      // The first argument is passed as an empty string; the manager's return value becomes the
      // reply's error code.
      try{
        errcode = smmanager.StartRelationship("", dstpath, srcsys, 
                                              srcpath, reltype, 
                                              throttle, srcsnap, dstsnap, rseq);
      }catch(NdmpInternalException se){
        // Any internal exception from the manager is reported with one fixed error code.
        errcode = 542114307;
      }
    }

    // The reply is built under the output lock so its record is not interleaved with other
    // writers.
    synchronized(output){
      output.markStartRec();
      writeHeader();
      output.putLong(errcode);
      output.putLong(rseq);
      output.markEndRec();
    }
  }

  protected void writeLog(NdmpDebug dbg){
    dbg.println(30, "Error code: " + errcode);     
    dbg.println(30, "Dstpath   : " + dstpath);
    dbg.println(30, "Srcsys   : " + srcsys);
    dbg.println(30, "Srcpath   : " + srcpath);
    dbg.println(30, "Throttle: " + throttle);
    dbg.println(30, "Srcsnap   : " + srcsnap);
    dbg.println(30, "Dstsnap   : " + dstsnap);
    dbg.println(30, "Reltype: " + reltype);
  }
}
