/*
 * Answers a delete-relationship request. readBody reads one destination path and splits it into a
 * type segment, which yields reltype, and a path segment. It rebuilds and checks qtree paths, and
 * records any NdmpInternalException as errcode 9 with logtype 2. execute calls
 * SMManager.SMdeleterel with the path and type only when parsing succeeded. It then replies with
 * the error code and the request sequence number.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMDeleteRelationshipReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String dstpath;
	private int reltype;
	private int rseq; // Request sequence number
	private String logString = null;
	private int logtype = 0; 

	protected NdmpdMessageSMDeleteRelationshipReply(int rseq, SMManager sm,
			NdmpdInput in, NdmpdOutput out) {
		super(rseq);

		method = 542114312;
		name = "NDMP_SM_DELETE_RELATIONSHIP";


		input=in;
		output=out; 
		smmanager=sm;
		this.rseq = rseq ;
	}

	protected void readBody() throws IOException {
		String vorq = null;

		// Field 1
		dstpath = input.getString();

		// Separate volume or qtree pathname
		try {
			vorq = NdmpExtUtil.SMGetSeg2(dstpath, 0);
			dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);
			// reltype stays 0 if the split throws before this line; execute then skips the manager
			// anyway.
			reltype = NdmpExtUtil.SMGetDataType(vorq);

                        if (vorq.equals("qtree")) {
                            dstpath = "/vol/" + dstpath;
                            NdmpExtUtil.checkQtreeFormat(dstpath);
                        }
		}
		catch (NdmpInternalException e) {
			errcode = 9;
			logString = e.getMessage();
			logtype = 2;            
		}
	}

	protected String getLogString() {
		return logString;
	}

	protected int getLogType() {
		return logtype;
	}

	protected void execute() throws IOException {
            SMReturnType ret = null;
  
            if (0 == errcode) {
                ret = smmanager.SMdeleterel(dstpath, reltype);
                // A null manager result sets error 542114307 without touching logtype or
                // logString.
                if (ret == null) {
                    errcode = 542114307;
                }
                else {
                    errcode = ret.errcode;
                    logString = ret.logString;
                    logtype = ret.logtype;
                }
            }

            synchronized(output) {
		output.markStartRec();
		writeHeader();
		output.putLong(errcode);
		output.putLong(rseq);
		output.markEndRec();
		}
	}
	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + errcode);
	}

}
