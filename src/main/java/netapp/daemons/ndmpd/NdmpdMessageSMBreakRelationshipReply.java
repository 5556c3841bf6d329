/*
 * Handles a request to break a relationship on a destination path. readBody reads one path, splits
 * it into a data type and the path proper, checks qtree paths, and records error 9 with a message
 * on a parse failure or an empty path. execute calls the manager's break only when no error was
 * recorded and copies its code, message and log type. It then replies with the error code and the
 * request sequence.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageSMBreakRelationshipReply extends NdmpdMessage {
	private int errcode = 0;
	private String vol;
	private String dstpath;
	private SMManager smmanager;
        private String logString = null;
        private int reltype;
        private int rseq;

        private int logtype = 0;

	protected NdmpdMessageSMBreakRelationshipReply(int msgseq, SMManager smmanager, NdmpdInput ninp, NdmpdOutput nout) {
		super(msgseq);
		method = 542114311;
		name = "NDMP_SM_BREAK_RELATIONSHIP";
		
		input = ninp;
		output = nout;
		this.smmanager = smmanager;
		rseq = msgseq;
        }

        protected void readBody() throws java.io.IOException {
                // dst_path is volume or qtree.
                dstpath = input.getString();

                // Split the path into its data type and path parts.
                try{
                    // Segment 0 gives the data type that SMGetDataType maps to reltype, and
                    // segment 1 replaces dstpath with the bare path.
                    String datatype = NdmpExtUtil.SMGetSeg2(dstpath, 0);
                    dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);
                    reltype = NdmpExtUtil.SMGetDataType(datatype);

                    if (datatype.equals("qtree")) {
                        dstpath = "/vol/" + dstpath;
                        // Check the destination path validity.
                        NdmpExtUtil.checkQtreeFormat(dstpath);
                    } 
                } catch (NdmpInternalException ex) {
                    errcode = 9;
                    logString = ex.getMessage();
                    logtype = 2;
                }

                // An empty path keeps error 9 but overrides any earlier parse message with its
                // own.
                if (dstpath.equals("")) 
                {
		    errcode = 9;
                    logtype = 2; 
		    logString = "Dst path is required.\n"; 
                }
        }	

        protected String getLogString() {
           return logString;
        }

        protected int getLogType() {
           return logtype;
        }

	protected void execute() throws java.io.IOException {
		if( 0 == errcode ) {
			// A null result becomes error 542114307 with log type 2 and no message; otherwise the
			// result's code, message and type replace the current ones.
			SMReturnType val = smmanager.SMbreak(dstpath, reltype);
			if(null == val) {
			    errcode = 542114307;
                            logtype = 2;
			} else {
			    errcode = val.errcode;
			    logString = val.logString;
			    logtype = val.logtype;
			}
		}		
		synchronized(output) {
			output.markStartRec();
			writeHeader();
			output.putLong(errcode);
			// The reply echoes the request sequence, taken from the constructor's msgseq, after
			// the error code.
			output.putLong(rseq);
			output.markEndRec();
		}
        }

        protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + errcode);
		debug.println(30, "dstpath: " + dstpath);
        }

}
