/*
 * Carries the outcome of one snapshot command: error code, log text and type, SFSR reason,
 * snapshot name and id, and any snapshot list queues with their handles and count.
 */
package netapp.daemons.ndmpd;

class SnapCmdReturnType {
	int errcode = 0;
	int logtype = 0;
	String logString = null;
	int reason = 0;
	String snapname = null;
	byte[] snapid = null;
  SnapListQ[] slq = null;
  long  slqHandle;
  long iterHandle;
  int count = 0;

	public SnapCmdReturnType() {
		slqHandle = 0;
		iterHandle =0;
		count = 0;
		// Only the no-argument constructor allocates the 64-byte id buffer; the others leave
		// snapid null.
		snapid = new byte[64];
	}

	public SnapCmdReturnType(int errcode) {
		this.errcode = errcode;
	} 

	public SnapCmdReturnType(int errcode, SnapListQ[] slq) {
		this.errcode = errcode;
		this.slq = slq;
	} 

	public SnapCmdReturnType(int errcode, String logString, SnapListQ[] slq) {
		this.errcode = errcode;
		this.logString = logString;
		this.slq = slq;
	} 

  /**
   * Checks whether the reason code is NDMP_SFSR_ABLE.
   *
   * @return True if it is able, otherwise false
   */
  protected boolean sfsrAble() {
    if (0 == reason)
      return true;
    else return false;
  }
}
