/*
 * Bundles the destination and source system and path with integer transfer settings. It also has
 * schedule and sync item references, which neither constructor sets, so they start null.
 */
package netapp.daemons.ndmpd;

class NdmpSmSchedInfo {
	String dstsys;
	String dstpath;
	String srcsys;
	String srcpath;
	int type;
	int throttle;
	int restart;
	int cksum;
	int wsize;
	int syncmode;
	NdmpSmSchedItem nssi;
	NdmpSmSyncItem syncitem;
	public NdmpSmSchedInfo() {
	}
	public NdmpSmSchedInfo(String dstsys, String dstpath, String srcsys, String srcpath, int type, int throttle, int restart, int cksum, int wsize, int syncmode) {
		this.dstsys = dstsys;
		this.dstpath = dstpath;
		this.srcsys = srcsys;
		this.srcpath = srcpath;
		this.type = type;
		this.throttle = throttle;
		this.restart = restart;
		this.cksum = cksum;
		this.wsize = wsize;
		this.syncmode = syncmode;
	}
}
