package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This Class handles the get relationship status message.
 *
 * Non-persistent error codes. 542114307 NDMPD_ECONTACTING_SMAPI
 */
class NdmpdMessageSMGetRelationshipStatusReply 
    extends NdmpdMessage 
{

    private int errcode = 0;
    private SMManager smmanager;
    private String dstpath, logString = null;
    private int rseq,reltype,logtype=0;
    SMReturnType retval = null;
    /*
     * Return a new NdmpdMessageSMGetRelationshipStatusReply. 
     */
    protected NdmpdMessageSMGetRelationshipStatusReply(int rseq, SMManager smmanager, 
	NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114324;
	name = "NDMP_SM_GET_RELATIONSHIP_STATUS";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException  {
		// The path arrives as a type segment and a path segment, which SMGetSeg2 splits below;
		// only qtree paths get the /vol/ prefix and a format check.
		dstpath = input.getString();
		/* if path is empty set rel type to all and set path to null */
		if(dstpath.equals("")) {
		    reltype = 3;
		    dstpath = null;
		} else {
		    /* here when path sent */
		    try {
				/* Note that we are NOT supplying the wrapping /vol 
				 * since not needed here!
				 */
				String datatype = NdmpExtUtil.SMGetSeg2(dstpath,0);
				// An empty path segment becomes null, the same as sending no path, while reltype
				// still follows the type segment.
				dstpath = NdmpExtUtil.SMGetSeg2(dstpath,1);
				if (dstpath.equals(""))
				    dstpath = null;
				reltype = NdmpExtUtil.SMGetDataType(datatype);
				if(datatype.equals("qtree") && null != dstpath) {
				    /* if path was qtree, tag on the /vol */
				    dstpath = "/vol/" + dstpath;
				    /* check that we have qtree format path */
				    NdmpExtUtil.checkQtreeFormat(dstpath);
				}
		    } catch(NdmpInternalException e) {
				// A parse failure records error 9 here, so execute skips SMManager and replies
				// with only the code, the sequence number and a zero count.
				errcode = 9;
				logString = e.getMessage();
				logtype=2;
		    }
		}
    }
    /**
     * Null, and a log type of 0, until readBody or execute records something to log.
     */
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
		if(0 == errcode) {
		    // Runs only when readBody parsed cleanly; a null result is reported as 542114307
		    // (NDMPD_ECONTACTING_SMAPI).
		    retval = smmanager.SMgetrel(dstpath,reltype);
		    if (null == retval) {
				errcode = 542114307;
				logtype=2;
		    } else {
				errcode = retval.errcode;
				logString = retval.logString;
				logtype = retval.logtype;
			    }
		}

		synchronized (output) {
	    output.markStartRec();
	    writeHeader();
	    
	    output.putLong(errcode);
	    output.putLong(rseq);
	    // retval is non-null whenever errcode is 0 here, since every failure path sets a nonzero
	    // code.
	    if (0 == errcode && null != retval.schedinfo) {
		output.putLong(retval.schedinfo.length);
		for (int i = 0; i < retval.schedinfo.length; i++) {
		    // Each entry is written destination first (system, then path), then source, then
		    // transfer settings, schedule and sync fields; the reader depends on this order.
		    output.putString(retval.schedinfo[i].dstsys);
		    try {
			// dstpath should be in UNIX format
			// at this point.
			// look for the /vol/ string to determine if we have a dst qtree.
			NdmpExtUtil.parseVolPath(retval.schedinfo[i].dstpath, false);
			// The rewrite happens in place, so after this reply retval.schedinfo holds the vol: or
			// qtree: prefixed paths.
			retval.schedinfo[i].dstpath=("qtree:"+NdmpExtUtil.parseQtreePath(retval.schedinfo[i].dstpath));
		    } catch (NdmpInternalException exc) {
			// an exception means we have a volume path
			retval.schedinfo[i].dstpath = 
			    ("vol:" + retval.schedinfo[i].dstpath);
		    }
		    output.putString(retval.schedinfo[i].dstpath); 

		    output.putString(retval.schedinfo[i].srcsys);
		    try {
			// srcpath should be in UNIX format
			// at this point.
			// look for the /vol/ string to determine if we have a src qtree.
			NdmpExtUtil.parseVolPath(retval.schedinfo[i].srcpath, false);
			retval.schedinfo[i].srcpath = ("qtree:"+NdmpExtUtil.parseQtreePath(retval.schedinfo[i].srcpath));
		    } catch (NdmpInternalException exc) {
			// an exception means we have a volume path
			retval.schedinfo[i].srcpath = 
			    ("vol:" + retval.schedinfo[i].srcpath);
		    }
		    output.putString(retval.schedinfo[i].srcpath); 

		    output.putLong(retval.schedinfo[i].throttle);
		    output.putLong(retval.schedinfo[i].restart);
		    output.putLong(retval.schedinfo[i].cksum);
		    output.putLong(retval.schedinfo[i].wsize);
		    output.putLong(retval.schedinfo[i].syncmode);
		    // no schedule: send empty schedule fields
			if (null == retval.schedinfo[i].nssi) { 
			output.putString("");
			output.putString("");
			output.putString("");
			output.putString("");
		    } else {
			// Each null schedule field is sent as an empty string, so every entry carries four
			// schedule strings.
			if (null == retval.schedinfo[i].nssi.monthdays)
			    output.putString("");
			else
			    output.putString(retval.schedinfo[i].nssi.monthdays);
			if (null == retval.schedinfo[i].nssi.weekdays)
			    output.putString("");
			else
			    output.putString(retval.schedinfo[i].nssi.weekdays);
			if (null == retval.schedinfo[i].nssi.hours)
			    output.putString("");
			else
			    output.putString(retval.schedinfo[i].nssi.hours);
			if (null == retval.schedinfo[i].nssi.minutes)
			    output.putString("");
			else
			    output.putString(retval.schedinfo[i].nssi.minutes);
		    }
		    // With no sync item, three zero longs keep every entry the same length.
		    if (null != retval.schedinfo[i].syncitem) {
			output.putLong(retval.schedinfo[i].syncitem.outstanding);
			output.putLong(retval.schedinfo[i].syncitem.type);
			output.putLong(retval.schedinfo[i].syncitem.vis_interval);
		    } else {
			output.putLong(0);
			output.putLong(0);
			output.putLong(0);
		    }
		}
	    } else
		output.putLong(0);
	    output.markEndRec();
	}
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
