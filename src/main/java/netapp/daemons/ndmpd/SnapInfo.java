package netapp.daemons.ndmpd;

/**
 * Snapshot name and date with its qtree information.
 */
class SnapInfo {
  String snapname;
  int date;
  QtreeInfo[] q_info;
  long qInfoHandle;
  long iterHandle;
  int count;

	/**
	 * Leaves every field null or zero.
	 */
	public SnapInfo() {
	}

  public SnapInfo(String snapname, int date, QtreeInfo[] q_info) {
  	this.snapname = snapname;
  	this.date = date;
  	this.q_info = q_info;
  }
}
