package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Properties;

/**
 * This Class handles the migrate relationship message
 */
class NdmpdMessageSMMigrateRelationshipReply 
    extends NdmpdMessage 
{

    private int errcode = 0;
    private int reltype = 0;	
    private SMManager smmanager;
    private String srcsys, srcpath, dstsys, dstpath, logString=null;
    private int throttle;
    private int ip_addr, port;
    private String symaddr;
    private Properties sm_pval;
    private boolean migr_check;
    private int rseq;  
    private int logtype=0;
 

	
    /*
     * Return a new NdmpdMessageSMMigrateRelationshipReply. 
     */
    protected NdmpdMessageSMMigrateRelationshipReply(int rseq, SMManager smmanager, 
	NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114315;
	name = "NDMP_SM_MIGRATE_RELATIONSHIP";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;	
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException  {
	// Every field is read even after a path error, so the input always ends at the end of the
	// body. Each later failure overwrites logString.
	srcsys = input.getString();
	srcpath = input.getString();
	dstsys = input.getString();
	dstpath = input.getString();
	// fix destination path coming in
	try {
	    String datatype = NdmpExtUtil.SMGetSeg2(dstpath,0);
	    dstpath = NdmpExtUtil.SMGetSeg2(dstpath,1);
	    // reltype comes from the destination's type; the source type is only validated.
	    reltype = NdmpExtUtil.SMGetDataType(datatype);
	    if(datatype.equals("qtree")) {
		dstpath = "/vol/" + dstpath;
		// check that we have qtree format path 
		NdmpExtUtil.checkQtreeFormat(dstpath);
	    }
	} catch (NdmpInternalException exc) {
	    errcode = 9;
	    logString = exc.getMessage();
	    logtype = 2;
	}
	// fix source path coming in
	try {
	    String datatype = NdmpExtUtil.SMGetSeg2(srcpath,0);
	    srcpath = NdmpExtUtil.SMGetSeg2(srcpath,1);
	    // validates the data type only
	    NdmpExtUtil.SMGetDataType(datatype);
	    if(datatype.equals("qtree")) {
		srcpath = "/vol/" + srcpath;
		// check that we have qtree format path 
		NdmpExtUtil.checkQtreeFormat(srcpath);
	    }
	} catch (NdmpInternalException exc) {
	    errcode = 9;
	    logString = exc.getMessage();
	    logtype = 2;
	}
	    
	throttle = input.getLong();
	// Only a value of exactly 1 turns migr_check on; any other value leaves it off.
	migr_check = 1 == input.getLong();

	// check for valid data
	if(dstpath.equals("") || srcpath.equals("")
	   || srcsys.equals("") || throttle < 0) {
	    // This check runs after both path parses, so its message replaces any earlier parse
	    // message.
	    errcode = 9;
	    logtype=2;
	    logString = "Src, dest paths, src system or throttle is invalid.\n";
	}
    }
    protected String getLogString() {
	return logString;
    }
    protected int getLogType() {
	return logtype;
    }
    /**
     * This method handles one unit of work based on the input 
     * parameters passed to it. It is called on by the server 
     * that processes each message
     */
    protected void execute() throws IOException {
	if (errcode == 0){
	    try {
		// SMMigrate returns the error code directly. An NdmpInternalException becomes 542114307,
		// and its message is not kept.
		errcode = smmanager.SMMigrate(srcsys, srcpath, dstsys, dstpath,
					      reltype, throttle, migr_check, rseq);
	    } catch (NdmpInternalException e) {
		errcode = 542114307;
	    }
	}

	synchronized (output) {
	    output.markStartRec();
	    writeHeader();	    
	    // The reply carries only the error code and the sequence number.
	    output.putLong(errcode);
	    output.putLong(rseq);
	    output.markEndRec();
	} // close synchronized
    }
	
    /**
     * Writes the header information about this message to the
     * given stream only called when needed for debugging purposes.
     */
    protected void writeLog(NdmpDebug debug) {
	debug.println(30,
		      ("Error code: " + errcode));
    }

}
