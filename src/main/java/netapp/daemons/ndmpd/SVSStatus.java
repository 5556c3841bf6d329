/*
 * Holds SnapVault state reported by several queries: version and licensing info, relationship
 * status, client settings, snapshot schedule and snapshot status, plus a mapped error number. Each
 * setter fills one group of fields. setSVSStatus and setSVSGetClientStatus both write the source
 * system, source path and destination path, so the later call wins.
 */
package netapp.daemons.ndmpd;

class SVSStatus {
	protected int svs_enabled;
	protected int svs_licensed;
	protected int svs_major_version;
	protected int svs_minor_version;
	protected int svs_nmethods;
	protected int svs_ngrans;
	protected int svs_recover_method;
	protected int svs_recover_gran;

	protected int errno = 0;
	protected String svs_srcsys = "";
	protected String svs_srcpath = "";
	protected String svs_dstpath = "";
	protected int svs_kbs;
	protected int svs_tries;
	protected int svs_status = 0;
	protected int svs_state = 0;
	protected int svs_lag = 0;
	protected long svs_bytesproc = 0L;

	protected String svs_access = "";

	protected int svs_sctype;

	protected String svs_scvol;
	protected String svs_scsnap;
	protected String svs_scsched;

	protected String svs_ssvol;
	protected String svs_sssnap;
	protected String svs_sssched;
	protected int svs_ssstatus;

	/**
	 * A zero error stays zero; any other value is translated through SnapVaultExtCons before it is
	 * stored.
	 */
	protected SVSStatus(int error){
		errno = checkError(error);
	}

	protected void setSVSAccess(String list){
		svs_access = list;
	}

	protected void setSVSSGetSched(int ctype, String vol, String snap, String sched){
		svs_sctype = ctype;

		svs_scvol = vol;
		svs_scsnap = snap;
		svs_scsched = sched;
	}

	protected void setSVSStatus(String src, String path, String dst, 
				int status, int lag, int state, long bytes){
		svs_srcsys = src;
		svs_srcpath = path;
		svs_dstpath = dst;
		svs_status = status;
		svs_lag = lag;
		svs_state = state;
		svs_bytesproc = bytes;
	}

	protected void setSVSGetSnapStatus(String vol, String snap, String sched, int status){
		svs_ssvol = vol;
		svs_sssnap = snap;
		svs_sssched = sched;
		svs_ssstatus = status;
	}

	protected void setSVSGetClientStatus(String dst,String src,String path,
				int kbs, int tries){
		svs_srcsys = src;
		svs_srcpath = path;
		svs_dstpath = dst;
		svs_kbs = kbs;
		svs_tries = tries;
	}

	protected void setGetInfo(int e, int l, int major, int minor,
					int nmeth, int ngrans){
		svs_enabled = e;
		svs_licensed = l;
		svs_major_version = major;
		svs_minor_version = minor;
		svs_nmethods = nmeth;
		svs_ngrans = ngrans;
	}

	private int checkError(int errno){
		if(errno == 0)return errno;
		return SnapVaultExtCons.getErrcode(errno);
	}
}
