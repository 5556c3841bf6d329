/*
 * Result of a vFiler lookup: VFReturnType's error and log fields plus parallel name, status and
 * state arrays.
 */
package netapp.daemons.ndmpd;

/**
 * VFInfo
 */
class VFInfo extends VFReturnType {
	protected String[] vf_name = null;
	protected int[] vf_status = null;
	protected int[] vf_state = null;

	protected VFInfo(int id, int id2, String str) {
		// id becomes errcode, id2 logtype, str logString.
		super(id, id2, str);
	}

	protected void setVFInfo(String[] vf_name, int[] vf_status, int[] vf_state) {
		this.vf_name = vf_name;
		this.vf_status = vf_status;
		this.vf_state = vf_state;
	}
}
