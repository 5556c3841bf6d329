/*
 * Deletes the replica configuration of the vfiler named in the request. It passes the name from
 * readBody to VFManager.VFdeletereplicaconfig and replies with only the resulting errcode. A null
 * result gives errcode 542115590. Otherwise the errcode, log string and log type come from the
 * returned VFReturnType, and getLogString and getLogType expose them after execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageVFDeleteReplicaConfigReply extends NdmpdMessage {

	private String localVFName;
	private VFReturnType rettype;
	private int errcode = 0;
	private VFManager vfmanager;

	private String logString = null;
	/**
	 * Stays 0, and logString stays null, when the manager returns null.
	 */
	private int logtype      = 0;

	protected NdmpdMessageVFDeleteReplicaConfigReply(int messageId, 
		VFManager vfmanager, NdmpdInput input, NdmpdOutput output) {
		super(messageId);
		this.method = 542115587;
		this.name = "NDMP_VFILER_DELETE_REPLICA_CONFIG";

		this.vfmanager = vfmanager;
		this.input  = input;
		this.output = output;
	}

	protected void readBody() throws IOException {
		this.localVFName = this.input.getString();
	}

	protected String getLogString() {
		return logString;
	}
	
	protected int getLogType() {
		return logtype;
	}

	protected void execute() throws IOException {
		this.rettype = vfmanager.VFdeletereplicaconfig(this.localVFName);
		if (this.rettype == null) {
			this.errcode = 542115590;
		}
		else {
			this.errcode = this.rettype.errcode;
			this.logString = this.rettype.logString;
			this.logtype = this.rettype.logtype;
		}
		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(errcode);
			this.output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) {
		ndmpDebug.println (30,  "Local Vfiler Name: " +  this.localVFName);
		ndmpDebug.println (30,  "Error code: " + VFilerExtCons.ErrStrings(errcode));
	}
}
