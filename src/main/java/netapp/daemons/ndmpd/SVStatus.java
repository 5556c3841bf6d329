/*
 * Holds the status of one transfer relationship: source and destination system and path, state,
 * lag, status and byte counts, plus details of the current and last transfers. An instance is
 * filled either by the empty constructor followed by setStatus, which sets only the first eight
 * fields, or by the full constructor, which sets every field. Strings default to null and numbers
 * to 0 until assigned.
 */
package netapp.daemons.ndmpd;

class SVStatus {
    protected String srcsys = null;
    protected String srcpath = null;
    protected String dstsys = null;
    protected String dstpath = null;
    protected int state = 0;
    protected int lag = 0;
    protected int status = 0;
    protected long bytes_transferred = 0L;
    protected String basesnap = null;
    protected int snapid;
    protected int cpcnt;
    protected int timeval;
    protected int fsid;
    protected int mirror_timestamp;
    protected String curr_trans_type = null;
    protected String curr_trans_error = null;
    protected int contents;
    protected String last_trans_type = null;
    protected long last_trans_size;
    protected int last_trans_duration;
    protected String last_trans_srcsys = null;
    protected String last_trans_srcpath = null;


    /**
     * The remaining fields keep their defaults until setStatus or direct field access assigns
     * them.
     */
    protected SVStatus() {
    }

    /**
     * Leaves basesnap, snapid and all later fields untouched, so they keep whatever they held
     * before.
     */
    protected void setStatus(String srcsys,
			     String srcpath,
			     String dstsys,
			     String dstpath,
			     int state,
			     int lag,
			     int status,
			     long bytes_transferred) {
	this. srcsys = srcsys;
	this. srcpath = srcpath;
	this. dstsys = dstsys;
	this. dstpath = dstpath;
	this. state = state;
	this. lag = lag;
	this. status = status;
	this. bytes_transferred = bytes_transferred;
    }

    /**
     * Copies each argument into the field of the same name; bytes_transferred and last_trans_size
     * are long, and the other counters are int.
     */
    protected SVStatus(String srcsys,
		       String srcpath,
		       String dstsys,
		       String dstpath,
		       int state,
		       int lag,
		       int status,
		       long bytes_transferred,
		       String basesnap,
		       int snapid,
		       int cpcnt,
		       int timeval,
		       int fsid,
		       int mirror_timestamp,
		       String curr_trans_type,
		       String curr_trans_error,
		       int contents,
		       String last_trans_type,
		       long last_trans_size,
		       int last_trans_duration,
		       String last_trans_srcsys,
		       String last_trans_srcpath) {
	this. srcsys = srcsys;
	this. srcpath = srcpath;
	this. dstsys = dstsys;
	this. dstpath = dstpath;
	this. state = state;
	this. lag = lag;
	this. status = status;
	this. bytes_transferred = bytes_transferred;
	this. basesnap = basesnap;
	this. snapid = snapid;
	this. cpcnt = cpcnt;
	this. timeval = timeval;
	this. fsid = fsid;
	this. mirror_timestamp = mirror_timestamp;
	this. curr_trans_type = curr_trans_type;
	this. curr_trans_error = curr_trans_error;
	this. contents = contents;
	this. last_trans_type = last_trans_type;
	this. last_trans_size = last_trans_size;
	this. last_trans_duration = last_trans_duration;
	this. last_trans_srcsys = last_trans_srcsys;
	this. last_trans_srcpath = last_trans_srcpath;
    }
}
