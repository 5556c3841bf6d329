package netapp.daemons.ndmpd;

/**
 * Snaplist queue - Used to store data volume name and data.
 */
class SnapListQ {
  String volname; // volume name
  SnapInfo[] info; // array of snapinfo
  long sInfoHandle;
  long iterHandle;
  int count;

	/**
	 * Leaves volname and info null and the handles at zero.
	 */
	public SnapListQ() {
  }

  public SnapListQ(String volname, SnapInfo[] info) {
  	this.volname = volname;
  	this.info = info;
  }
}
