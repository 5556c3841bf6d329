/*
 * Holds the status of one source-to-destination relationship: the endpoints, state counters, base
 * snapshot details and current and last transfer information. The three filling constructors set
 * progressively longer prefixes of the fields; whatever a constructor skips keeps Java's default
 * of null or zero.
 */
package netapp.daemons.ndmpd;

class NdmpSmStatus {
	String srcsys;
	String srcpath;
	String dstsys;
	String dstpath;
	int	state;
	int	lag;
	int status;
	long bytes_transferred;
	String basesnap;
	int snapid;
	int cpcnt;
	int timeval;
	int fsid;
	int mirror_timestamp;
	String curr_trans_type;
	String curr_trans_error;
	int contents;
	String last_trans_type;
	long last_trans_size;
	int last_trans_duration;
	String last_trans_srcsys;
	String last_trans_srcpath;

	/**
	 * The int fields it does not list, such as snapid, fsid and last_trans_duration, and the long
	 * last_trans_size, still start at zero by default.
	 */
	public NdmpSmStatus () {
		srcsys = null;
		srcpath = null;
		dstsys = null;
		dstpath = null;
		state = 0;
		lag = 0;
		status = 0;
		bytes_transferred = 0;
		basesnap = null;
		curr_trans_type = null;
		curr_trans_error = null;
		last_trans_type = null;
		last_trans_srcsys = null;
		last_trans_srcpath = null;
	}

	/**
	 * Sets only the endpoints, state, lag, status and byte count; the base snapshot and transfer
	 * fields stay null or zero.
	 */
	public NdmpSmStatus (String srcsys, String srcpath, String dstsys, String dstpath, int state, int lag, int status, long bytes_transferred) {
		this.srcsys = srcsys;
		this.srcpath = srcpath;
		this.dstsys = dstsys;
		this.dstpath = dstpath;
		this.state = state;
		this.lag = lag;
		this.status = status;
		this.bytes_transferred = bytes_transferred;
	}

	/**
	 * Adds the base snapshot name and its four numeric details to the eight basic fields.
	 */
	public NdmpSmStatus (String srcsys, String srcpath, String dstsys, String dstpath, int state, int lag, int status, long bytes_transferred, String basesnap, int snapid, int cpcnt, int timeval, int fsid) {
		this.srcsys = srcsys;
		this.srcpath = srcpath;
		this.dstsys = dstsys;
		this.dstpath = dstpath;
		this.state = state;
		this.lag = lag;
		this.status = status;
		this.bytes_transferred = bytes_transferred;
		this.basesnap = basesnap;
		this.snapid = snapid;
		this.cpcnt = cpcnt;
		this.timeval = timeval;
		this.fsid = fsid;
	}

	/**
	 * Sets all twenty-two fields; the list_trans_size argument is stored in last_trans_size.
	 */
	public NdmpSmStatus(String srcsys, String srcpath, String dstsys, String dstpath, int state, int lag, int status, long bytes_transferred, String basesnap, int snapid, int cpcnt, int timeval, int fsid, int mirror_timestamp, String curr_trans_type, String curr_trans_error, int contents, String last_trans_type, long list_trans_size, int last_trans_duration, String last_trans_srcsys, String last_trans_srcpath){
		this.srcsys = srcsys;
		this.srcpath = srcpath;
		this.dstsys = dstsys;
		this.dstpath = dstpath;
		this.state = state;
		this.lag = lag;
		this.status = status;
		this.bytes_transferred = bytes_transferred;
		this.basesnap = basesnap;
		this.snapid = snapid;
		this.cpcnt = cpcnt;
		this.timeval = timeval;
		this.fsid = fsid;
		this.mirror_timestamp = mirror_timestamp;
		this.curr_trans_type = curr_trans_type;
		this.curr_trans_error = curr_trans_error;
		this.contents = contents;
		this.last_trans_type = last_trans_type;
		this.last_trans_size = list_trans_size;
		this.last_trans_duration = last_trans_duration;
		this.last_trans_srcsys = last_trans_srcsys;
		this.last_trans_srcpath = last_trans_srcpath;
	}
}
