/*
 * Looks up the resource information for a named vfiler through VFManager.VFgetresourceinfo and
 * sends it back in a fixed layout. The layout is errcode, an ipspace string, a count of network
 * entries with three strings for each, then a count of storage entries with a path and a status
 * for each. A null result gives errcode 542115590 and an empty body of the same shape, so the peer
 * always parses the same sequence. writeLog prints the same fields in the same order.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageVFGetResourceInfoReply extends NdmpdMessage {

	private VFResInfo vfResInfo;
	private int errcode = 0;
	private String vfName;
	private VFManager vfmanager;

	private String logString = null;
	private int logtype = 0;

	protected NdmpdMessageVFGetResourceInfoReply(int messageId, 
		VFManager vfmanager, NdmpdInput input, NdmpdOutput output) {
		super(messageId);
		this.method = 542115585;
		this.name = "NDMP_VFILER_GET_RESOURCE_INFO";

		this.vfmanager = vfmanager;
		this.input  = input;
		this.output = output;
	}

	protected void readBody() throws IOException {
		this.vfName = this.input.getString();
	}

	protected String getLogString() {
		return logString;
	}	

	protected int getLogType() {
		return logtype;
	}	

	protected void execute() throws IOException {
		this.vfResInfo = vfmanager.VFgetresourceinfo(this.vfName);
		if (this.vfResInfo == null) {
			// logString and logtype keep their defaults here, so getLogString returns null.
			this.errcode = 542115590;
		}
		else {
			this.errcode = this.vfResInfo.errcode;
			this.logString = this.vfResInfo.logString ;
			this.logtype = this.vfResInfo.logtype ;
		}
		synchronized (this.output) {
			this.output.markStartRec();
			writeHeader();
			this.output.putLong(this.errcode);
			if (this.vfResInfo != null) {
				// A missing ipspace is sent as an empty string rather than skipped, which keeps
				// the later fields aligned.
				if (this.vfResInfo.ipspace!=null) {
					this.output.putString(this.vfResInfo.ipspace);
				}
				else {
					this.output.putString("");
				}
				if (this.vfResInfo.net_interface!=null) {
					this.output.putLong(this.vfResInfo.net_interface.length);
					// net_ipaddress and net_netmask are indexed by the length of net_interface, so
					// each must hold at least that many entries. For example, two interfaces send
					// a count of 2 and then six strings.
					for (int i = 0; i < this.vfResInfo.net_interface.length; ++i) {
						this.output.putString(this.vfResInfo.net_interface[i]);
						this.output.putString(this.vfResInfo.net_ipaddress[i]);
						this.output.putString(this.vfResInfo.net_netmask[i]);
					}
				}
				else {
					this.output.putLong(0);
				}
				if (this.vfResInfo.st_path!=null) {
					this.output.putLong(this.vfResInfo.st_path.length);
					// st_status must hold at least as many entries as st_path. Each entry sends
					// its path as a string and then its status as a long.
					for (int i = 0; i < this.vfResInfo.st_path.length; ++i) {
						this.output.putString(this.vfResInfo.st_path[i]);
						this.output.putLong(this.vfResInfo.st_status[i]);
					}
				}
				else {
					this.output.putLong(0);
				}
			}
			else {
				// A null result is sent the same way as an empty one: an empty ipspace, zero
				// interfaces and zero stores.
				this.output.putString("");
				this.output.putLong(0);
				this.output.putLong(0);
			}
			this.output.markEndRec();
		}
	}

	protected void writeLog (NdmpDebug ndmpDebug) {
		ndmpDebug.println (30,  "Request Vfiler Name: " +  this.vfName);
		ndmpDebug.println (30,  "Error code: " + VFilerExtCons.ErrStrings(errcode));
		// When there is no result, only the vfiler name and the errcode are logged.
		if (this.vfResInfo != null) {
			if (this.vfResInfo.ipspace!=null) {
				ndmpDebug.println (30,  "ip space: " + this.vfResInfo.ipspace);
			}
			else {
				ndmpDebug.println (30,  "ip space:");
			}
			if (this.vfResInfo.net_interface!=null) {
				ndmpDebug.println (30,  
						"Number of vf_net_info entries: " + this.vfResInfo.net_interface.length);
				for (int i = 0; i < this.vfResInfo.net_interface.length; ++i) {
					ndmpDebug.println (30,  "net interface: " + 
							this.vfResInfo.net_interface[i]);
					ndmpDebug.println (30,  "net ipaddress: " + 
							this.vfResInfo.net_ipaddress[i]);
					ndmpDebug.println (30,  "net netmask: " + 
							this.vfResInfo.net_netmask[i]);
				}
			}
			else {
				ndmpDebug.println (30,  "Number of vf_net_info entries: 0");
			}
			if (this.vfResInfo.st_path!=null) {
				ndmpDebug.println (30,   
						"Number of vf_store_info entries: " + this.vfResInfo.st_path.length);
				for (int i = 0; i < this.vfResInfo.st_path.length; ++i) {
					ndmpDebug.println (30,  "store path: " + 
							this.vfResInfo.st_path[i]);
					ndmpDebug.println (30,  "store status: " + 
							this.vfResInfo.st_status[i]);
				}
			}
			else {
				ndmpDebug.println (30,   "Number of vf_store_info entries: 0");
			}
		}
	}
}
