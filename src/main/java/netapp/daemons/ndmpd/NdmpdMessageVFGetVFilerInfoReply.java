/*
 * Looks up vfiler information by name through VFManager.VFgetvfilerinfo. It replies with errcode,
 * a count, and then a name, a status and a state for each entry. A null result gives errcode
 * 542115590 and a count of 0. Otherwise the errcode, log string and log type come from the
 * returned VFInfo, and getLogString and getLogType expose them.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageVFGetVFilerInfoReply extends NdmpdMessage {

	private VFInfo vfInfo;
	private int errcode =  0;
	private String vfName;
	private VFManager vfmanager;

	private String logString = null;
	private int logtype = 0;

	protected NdmpdMessageVFGetVFilerInfoReply(int messageId, 
		VFManager vfmanager, NdmpdInput input, NdmpdOutput output) {
			super(messageId);
		this.method = 542115584;
		this.name = "NDMP_VFILER_GET_VFILER_INFO";

		this.vfmanager = vfmanager;
		this.input  = input;
		this.output = output;
	}

	protected void readBody() throws IOException{
		this.vfName = this.input.getString();
	}

	protected String getLogString() {
		return logString;
	}	

	protected int getLogType() {
		return logtype;
	}	

	protected void execute() throws IOException {
		this.vfInfo = vfmanager.VFgetvfilerinfo(this.vfName);
		if (this.vfInfo == null) {
			// logString and logtype stay at their defaults on this path.
			this.errcode = 542115590;
		}
		else {
			this.errcode = this.vfInfo.errcode;
			this.logString = this.vfInfo.logString ;
			this.logtype = this.vfInfo.logtype ;
		}
		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(this.errcode);
			// A null result and a null vf_name both send a count of 0, so the peer reads no
			// entries.
			if (this.vfInfo != null) {
				if (this.vfInfo.vf_name!=null) {
					this.output.putLong(this.vfInfo.vf_name.length);
					// vf_status and vf_state must hold at least as many entries as vf_name. For
					// example, three names send a count of 3 and then nine fields.
					for (int i = 0; i < this.vfInfo.vf_name.length; ++i) {
						this.output.putString(this.vfInfo.vf_name[i]);
						this.output.putLong(this.vfInfo.vf_status[i]);
						this.output.putLong(this.vfInfo.vf_state[i]);
					}
				}
				else {
					this.output.putLong(0);
				}
			}
			else {
				this.output.putLong(0);
			}
			this.output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) {
		ndmpDebug.println (30,  "Request Vfiler Name: " +  this.vfName);
		ndmpDebug.println (30,  "Error code: " + VFilerExtCons.ErrStrings(errcode));
		if (this.vfInfo != null) {
			// Unlike the resource handler, nothing about entries is logged when vf_name is null.
			if (this.vfInfo.vf_name!=null) {
				ndmpDebug.println (30,  
						"Number of vf_info entries: " + this.vfInfo.vf_name.length);
				for (int i = 0; i < this.vfInfo.vf_name.length; ++i) {
					ndmpDebug.println (30,  "vf name: " + this.vfInfo.vf_name[i]);
					// The status is logged in hexadecimal, while the state is logged in decimal.
					ndmpDebug.println (30,  "vf status: 0x" + 
							Integer.toHexString(this.vfInfo.vf_status[i]));
					ndmpDebug.println (30,  "vf state: " + this.vfInfo.vf_state[i]);
				}
			}
		}
	}
}
