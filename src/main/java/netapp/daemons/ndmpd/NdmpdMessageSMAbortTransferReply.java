/*
 * Handles a request to abort a transfer. readBody reads the destination system and path, splits
 * the path into a data type and the path proper, and records error 9 with a log message and type
 * on any problem. execute calls the manager only if no error was recorded, then replies with the
 * error code and the request sequence. getLogString and getLogType expose the diagnostics gathered
 * along the way.
 */
package netapp.daemons.ndmpd;

class NdmpdMessageSMAbortTransferReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String dstsys;
	private String dstpath;
	private boolean no_restart;
	private int rseq;
	private int reltype = 0;

        private int logtype = 0;
        private String logString = null;

	protected NdmpdMessageSMAbortTransferReply(int msgseq, SMManager smmanager, NdmpdInput ninp, NdmpdOutput nout) {
		super(msgseq);
		method = 542114308;
		name = "NDMP_SM_ABORT_TRANSFER";
		
		input = ninp;
		output = nout;
		this.smmanager = smmanager;
		// rseq keeps the incoming sequence number so the reply can echo it after the error code.
		this.rseq = msgseq;
        }

        protected void readBody() throws java.io.IOException {
                dstsys = input.getString();
                dstpath = input.getString();
                try{
                    // Segment 0 names the data type and segment 1 is the path; a failing call
                    // leaves dstpath as it stood before that call.
                    String datatype = NdmpExtUtil.SMGetSeg2(dstpath, 0);
                    dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);
                    reltype = NdmpExtUtil.SMGetDataType(datatype);

                    if (datatype.equals("qtree")) {
                        // A qtree path gains a prefix, so a path part p becomes "/vol/" + p before
                        // its format is checked.
                        dstpath = "/vol/" + dstpath;
                        // Check the destination path validity.
                        NdmpExtUtil.checkQtreeFormat(dstpath);
                    } 
                } catch (NdmpInternalException ex) {
                    errcode = 9;
                    logString = ex.getMessage();
                    logtype = 2;
                }

		// This read sits outside the try block, so the flag is read even when path parsing failed;
		// it is true only when the wire value is exactly 1.
		no_restart = (1 == input.getLong());

	        // An empty system or path also yields error 9 and replaces any message left by a parse
	        // failure.
	        if (dstpath.equals("") || dstsys.equals(""))
	        {
		    errcode = 9;
                    logtype = 2; 
		    logString = "Dst system, path is invalid.\n"; 
	        }
        }	

        protected String getLogString() {
           return logString;
        }

        protected int getLogType() {
           return logtype;
        }

	protected void execute() throws java.io.IOException {
		if (errcode == 0)
		{
			try{
		        errcode = smmanager.AbortTransfer(dstsys, dstpath, reltype, no_restart, rseq);
			}catch(NdmpInternalException ex)
			{
			        // A manager exception becomes error 542114307, and the log fields keep the
			        // values they had after readBody.
			        errcode = 542114307;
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
		debug.println(30, "Dst sys   : " + dstsys);
		debug.println(30, "Dst path  : " + dstpath);
		debug.println(30, "No restart: " + no_restart);
		debug.println(30, "Error code: " + errcode);
        }

}
