/*
 * Holds WORM details of one volume path plus an error code and log message, so one object can
 * report either a result or a failure. The constructors set only the error fields, and
 * setFSUWormInfo fills the volume fields.
 */
package netapp.daemons.ndmpd;

class FSUWormInfo {

	/**
	 * Zero and null stay the defaults when the no-argument constructor is used.
	 */
	public int errcode=0;
	public String logString=null;
	public int logtype=0;
	public String volpath;			
	public int worm_type;
	public int worm_log_info;
	public int default_retention_period;
	public int default_retention_unit;
	public int min_retention_period;
	public int min_retention_unit;
	public int max_retention_period;
	public int max_retention_unit;
	public long total_size_in_bytes;
	public long avail_size_in_bytes;

    public FSUWormInfo() {
    }

    public FSUWormInfo(int errcode)
    {
       this.errcode = errcode;
    }

    public FSUWormInfo(int errcode, String logString)
    {
        this.errcode = errcode;
	this.logString = logString;
    }

    /**
     * The type argument comes second but is stored in logtype.
     */
    public FSUWormInfo(int errcode, int type, String logString)
    {
        this.errcode = errcode;
	this.logString = logString;
	this.logtype = type;
    }  


    /**
     * Overwrites every volume field and leaves errcode, logString and logtype as they were.
     */
    public void setFSUWormInfo(String volpath, int worm_type, int worm_log_info, int default_retention_period, int default_retention_unit, int min_retention_period, int min_retention_unit, int max_retention_period ,int max_retention_unit,long total_size_in_bytes ,long avail_size_in_bytes){
 		
	this.volpath = volpath;			
	this.worm_type = worm_type;
	this.worm_log_info = worm_log_info;
	this.default_retention_period = default_retention_period;
	this.default_retention_unit =  default_retention_unit;
	this.min_retention_period = min_retention_period;
	this.min_retention_unit = min_retention_unit;
 	this.max_retention_period = max_retention_period;
	this.max_retention_unit = max_retention_unit;
	this.total_size_in_bytes = total_size_in_bytes ;
	this.avail_size_in_bytes = avail_size_in_bytes;
	
    }
	
}
