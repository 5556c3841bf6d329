/*
 * Result of a vFiler resource lookup: VFReturnType's error and log fields plus the ipspace,
 * network interface, address and netmask arrays, and storage paths with their status values.
 */
package netapp.daemons.ndmpd;

/**
 * VFResInfo
 *
 */
class VFResInfo extends VFReturnType {
	protected String ipspace = null;
	protected String[] net_interface = null;
	protected String[] net_ipaddress = null;
	protected String[] net_netmask = null;
	protected String[] st_path = null;
	protected int[] st_status = null;

	protected VFResInfo(int id, int id2, String str) {
		// id becomes errcode, id2 logtype, str logString.
		super(id, id2, str);
	}

	protected void setVFResInfo(String ipspace, String[] net_interface, String[] net_ipaddress, String[] net_netmask, String[] st_path, int[] st_status) {
		this.ipspace = ipspace;
		this.net_interface = net_interface;
		this.net_ipaddress = net_ipaddress;
		this.net_netmask = net_netmask;
		this.st_path = st_path;
		this.st_status = st_status;
	}
}
