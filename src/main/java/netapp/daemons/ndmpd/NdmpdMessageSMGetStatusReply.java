package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This Class implements the NDMPD_SM_GET_STATUS message type
 *
 * Non persistent error codes:
 *    NDMPD_ECONTACTING_SMAPI - "542114307"
 */
class NdmpdMessageSMGetStatusReply 
    extends NdmpdMessage 
{

    private int errcode = 0, reltype;
    private SMManager smmanager;
    private String path,  vol_metadata, logString = null;
    private int rseq;
    private SMReturnType srt=null;
    private int logtype=0;

 
    /*
     * Return a new NdmpdMessageSMGetStatusReply. 
     */
    protected NdmpdMessageSMGetStatusReply(int rseq, SMManager smmanager, 
	NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114323;
	name = "NDMP_SM_GET_STATUS";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException {
	path = input.getString();
	/* if path is empty set rel type to all and set path to null */
	if(path.equals("")) {
	    reltype = 3;
	    path = null;
	} else {
	    /* here when path sent */
	    try {
		/* Note that we are NOT supplying the wrapping /vol 
		 * since not needed here!
		 */
		String datatype = NdmpExtUtil.SMGetSeg2(path,0);
		path = NdmpExtUtil.SMGetSeg2(path,1);
		if (path.equals(""))
		    path = null;
		reltype = NdmpExtUtil.SMGetDataType(datatype);
		if(datatype.equals("qtree") && null != path) {
		    /* if path was qtree, tag on the /vol */
		    path = "/vol/" + path;
		    /* check that we have qtree format path */
		    NdmpExtUtil.checkQtreeFormat(path);
		}
	    } catch(NdmpInternalException e) {
		// Error 9 from parsing makes execute skip SMManager and send only the code, the sequence
		// number and a zero count.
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
    /**
     * This method handles one unit of work based on the input 
     * parameters passed to it. It is called on by the server 
     * that processes each message
     */
    protected void execute() throws IOException {
	if (0 == errcode) {
	    // A null result from SMManager becomes 542114307, NDMPD_ECONTACTING_SMAPI.
	    srt = smmanager.SMgetstatus(path,reltype);
	    if (null == srt)
		errcode = 542114307;
	    else
		errcode = srt.errcode;
	}	

	synchronized (output) {
	    // One 64-byte buffer serves every entry. Only bytes 0 to 19 are ever set, so bytes 20 to
	    // 63 stay zero in every copy sent.
	    byte[]  temp = new byte[64];
	    output.markStartRec();
	    writeHeader();
	    
	    output.putLong(errcode);
	    output.putLong(rseq);
	    // srt is non-null whenever errcode is 0 here, since every failure path sets a nonzero
	    // code.
	    if (0 == errcode && null != srt.nss) {
		output.putLong(srt.nss.length);
		for (int i = 0; i < srt.nss.length; i++) {
		    // A null system or path is sent as an empty string, so each entry keeps its field
		    // count.
		    if (null != srt.nss[i].srcsys)
			output.putString(srt.nss[i].srcsys);
		    else
			output.putString("");
		    if (null != srt.nss[i].srcpath) {
			try {
			    // srcpath should be in UNIX format
			    // at this point.
			    // look for the /vol/ string to determine if we have a src qtree.
			    NdmpExtUtil.parseVolPath(srt.nss[i].srcpath, false);
			    // Paths are rewritten in place, so srt, and later writeLog, see the vol: or qtree:
			    // prefixed form.
			    srt.nss[i].srcpath = ("qtree:"+NdmpExtUtil.parseQtreePath(srt.nss[i].srcpath));
			} catch (NdmpInternalException exc) {
			    // an exception means we have a volume path
			    srt.nss[i].srcpath = 
				("vol:" + srt.nss[i].srcpath);
			}
			output.putString(srt.nss[i].srcpath);
		    } else
			output.putString(""); 

		    if (null != srt.nss[i].dstsys)
			output.putString(srt.nss[i].dstsys);
		    else
			output.putString("");
		    if (null != srt.nss[i].dstpath) {
			try {
			    // dstpath should be in UNIX format
			    // at this point.
			    // look for the /vol/ string to determine if we have a dst qtree.
			    NdmpExtUtil.parseVolPath(srt.nss[i].dstpath, false);
			    srt.nss[i].dstpath=("qtree:"+NdmpExtUtil.parseQtreePath(srt.nss[i].dstpath));
			} catch (NdmpInternalException exc) {
			    // an exception means we have a volume path
			    srt.nss[i].dstpath = ("vol:" + srt.nss[i].dstpath);
			}
			output.putString(srt.nss[i].dstpath);
		    } else
			output.putString("");

		    output.putLong(srt.nss[i].state);
		    output.putLong(srt.nss[i].lag);
		    output.putLong(srt.nss[i].status);
		    // The transfer count goes out as two longs, the part from NdmpCons.getHighByte first.
		    output.putLong(NdmpCons.getHighByte(srt.nss[i].bytes_transferred));
		    output.putLong(NdmpCons.getLowByte(srt.nss[i].bytes_transferred));	    
		    output.putString(srt.nss[i].basesnap);

		    // fill up the buffer with 00 00 00 40
		    temp[0] = 0;
		    temp[1] = 0;
		    temp[2] = 0;
		    // 0x40 is 64, the same as temp.length.
		    temp[3] = 0x40;

		    // then cpcnt, snapid and timeval, big-endian
		    temp[4] = (byte)(srt.nss[i].cpcnt >> 24 & 0xff);
		    temp[5] = (byte)(srt.nss[i].cpcnt >> 16 & 0xff);
		    temp[6] = (byte)(srt.nss[i].cpcnt >> 8 & 0xff);
		    temp[7] = (byte)(srt.nss[i].cpcnt & 0xff);

		    temp[8] = (byte)(srt.nss[i].snapid >> 24 & 0xff);
		    temp[9] = (byte)(srt.nss[i].snapid >> 16 & 0xff);
		    temp[10] = (byte)(srt.nss[i].snapid >> 8 & 0xff);
		    temp[11] = (byte)(srt.nss[i].snapid & 0xff);

		    temp[12] = (byte)(srt.nss[i].timeval >> 24 & 0xff);
		    temp[13] = (byte)(srt.nss[i].timeval >> 16 & 0xff);
		    temp[14] = (byte)(srt.nss[i].timeval >> 8 & 0xff);
		    temp[15] = (byte)(srt.nss[i].timeval & 0xff);
		    //fsid of source volume
		    temp[16] = (byte)(srt.nss[i].fsid >> 24 & 0xff);
		    temp[17] = (byte)(srt.nss[i].fsid >> 16 & 0xff);
		    temp[18] = (byte)(srt.nss[i].fsid >> 8 & 0xff);
		    temp[19] = (byte)(srt.nss[i].fsid & 0xff);
		    
		    // The whole buffer is written, so this field is always 64 bytes no matter how many
		    // bytes were set.
		    output.putFixedLenBytes(temp,temp.length);

		    output.putLong(srt.nss[i].mirror_timestamp);
		    output.putString(srt.nss[i].curr_trans_type);	
		    output.putString(srt.nss[i].curr_trans_error);
		    output.putLong(srt.nss[i].contents);

		    output.putString(srt.nss[i].last_trans_type);
		    // Split into two longs, high part first, like the transfer count.
		    output.putLong(NdmpCons.getHighByte(srt.nss[i].last_trans_size));
		    output.putLong(NdmpCons.getLowByte(srt.nss[i].last_trans_size));
		    output.putLong(srt.nss[i].last_trans_duration);	
		    output.putString(srt.nss[i].last_trans_srcsys);
		    if (null != srt.nss[i].last_trans_srcpath) {
			try {
			    // srcpath should be in UNIX format
			    // at this point.
			    // look for the /vol/ string to determine if we have a src qtree.
			    NdmpExtUtil.parseVolPath(srt.nss[i].last_trans_srcpath, false);
			    srt.nss[i].last_trans_srcpath = ("qtree:"+NdmpExtUtil.parseQtreePath(srt.nss[i].last_trans_srcpath));
			} catch (NdmpInternalException exc) {
			    // an exception means we have a volume path
			    srt.nss[i].last_trans_srcpath = 
				("vol:" + srt.nss[i].last_trans_srcpath);
			}
			output.putString(srt.nss[i].last_trans_srcpath);
		    } else
			output.putString(""); 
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
		// Nothing beyond the code is logged when SMManager was not reached or returned no entries,
		// and only entry 0 is shown.
		if(null == srt)
			return;
	    if(null == srt.nss)
			return;
		debug.println(30,
			      ("dstpath[0]: " + srt.nss[0].dstpath));
		debug.println(30,
			      ("curr_trans_type[0]: " + srt.nss[0].curr_trans_type));
		debug.println(30,
			      ("last_trans_srcpath[0]: " + srt.nss[0].last_trans_srcpath));
    }
}
