/*
 * Extends the return type so that native calls can also hand back snapshot schedule or status data
 * in parallel arrays, where index i describes one volume and snapshot set. setSnapSched fills the
 * schedule arrays and setSnapStatus fills the status array. Both replace vol and snapset, so the
 * last setter called decides those two arrays. The arrays are stored by reference and stay null
 * until a setter runs.
 */
package netapp.daemons.ndmpd;

// extension of return type to allow for snapshot options to be returned
class SVSnapInfoItem extends SVReturnType {

    protected int 	errno = 0;

    // for showing current schedules
    protected String[]	vol = null;
    protected String[]	snapset = null;
    protected int[]	count = null;
    protected int[]	autotrans = null;
    protected String[]	day_list = null;
    protected String[]	hour_list = null;

    // for showing current status
    protected int[]	status = null;
    /**
     * These pass straight through to the matching SVReturnType constructors.
     */
    protected SVSnapInfoItem(int errcode) { super(errcode); }
    protected SVSnapInfoItem(int errcode, String logString) { 
		super(errcode, logString); 
    }
    protected SVSnapInfoItem(int errcode, int logtype, String logString) { 
		super(errcode, logtype, logString); 
    }

    protected void setSnapSched(String[] vol,
			      String[] snapset,
			      int[] count,
			      String[] day_list,
			      String[] hour_list,
			      int[] autotrans) {
	this.vol = vol;
	this.snapset = snapset;
	this.count = count;
	this.day_list = day_list;
	this.hour_list = hour_list;
	this.autotrans = autotrans;
    }

    protected void setSnapStatus(String[] vol,
			      String[] snapset,
			      int[] status) {
	this.vol = vol;
	this.snapset = snapset;
	this.status = status;
    }
}
