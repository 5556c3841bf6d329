/*
 * Holds the SnapMirror licence and enablement flags and the protocol version numbers given at
 * construction; granularities and data_addr start as null and are left for package code to fill.
 */
package netapp.daemons.ndmpd;

class SMInfo {
    protected boolean asm_licensed;
    protected boolean rsm_licensed;
    protected boolean sm_enabled;
    protected int major_version;
    protected int minor_version;
    int[] granularities = null;
    SmTcpAddr[] data_addr = null;

    public SMInfo(boolean asm_licensed, boolean rsm_licensed,
		  boolean sm_enabled, int major_version, int minor_version) {
	this.asm_licensed = asm_licensed;
	this.rsm_licensed = rsm_licensed;
	this.sm_enabled = sm_enabled;
	this.major_version = major_version;
	this.minor_version = minor_version;
    }
}
