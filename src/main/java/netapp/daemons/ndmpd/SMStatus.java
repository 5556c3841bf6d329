/*
 * Holds one SnapMirror status result, or an error code with an optional queue list. Both
 * constructors store the error through checkError. Every other field starts as an empty string or
 * zero and is filled in groups by the four setters. qList is set only by the two-argument
 * constructor and is null otherwise.
 */
package netapp.daemons.ndmpd;

/*
 * The class that is returned by SnapMirror "qstatus"
 *
 * Go to the native function to get descriptions of the fields
 * below.
 */
class SMStatus {
    protected int errno = 0;
    protected String source = "";
    protected String dest = "";
    protected String snapshot = "";
    protected int status = 0;
    protected long  kb_done = 0;
    protected int state = 0;
    protected int lag = 0;
    protected int timestamp = 0;
    protected int contents =0;

    protected String	current_trans_type = "";
    protected String	current_trans_error = "";
    protected String last_trans_type = "";
    protected long last_trans_size = 0;
    protected int last_trans_duration = 0;
    protected String last_trans_from = "";
    /**
     * Null unless the SMStatus(int, String[]) constructor was used.
     */
    protected String qList[];
    
    protected SMStatus(int error) {
	errno = checkError(error);
    }

    protected void setSrcDst(String src, String dst, String snap)
    {
	source = src;
	dest = dst;
	snapshot = snap;
    }

    protected void setStats(int sts, long kbdone, int state, 
					int lag, int ts, int cnts)
    {
	status = sts;
	kb_done = kbdone;
	this.state = state;
	this.lag = lag;
	timestamp = ts;
	contents = cnts;
    }

    protected void setCurrTransInfo(String ct_t, String ct_e)
    {
	current_trans_type = ct_t;
	current_trans_error = ct_e;
    }

    protected void setLastTransInfo(String lst, long lsz, int lst_dur, 
						String lst_from)
    {
	last_trans_type = lst;
	last_trans_size = lsz;
	last_trans_duration = lst_dur;
	last_trans_from = lst_from;
    }
    /*
     * Used to return error code and list of queues when querying 
     * for qstatus
     */
    protected SMStatus(int error, String[] qList) {
	errno = checkError(error);
	this.qList = qList;
    }
    
    /**
     * Zero stays zero so success reads as 0; any other value is reduced by
     * SnapMirrorExtCons.getErrcode, as for the -19 that SMManager.SMstatus passes in.
     */
    private int checkError(int error){
    	return error == 0 ? error: SnapMirrorExtCons.getErrcode(error);
    }
}
