/*
 * Holds three integer sync settings, which the no-argument constructor sets to zero.
 */
package netapp.daemons.ndmpd;

class NdmpSmSyncItem { 
	int outstanding;
	int type;
	int vis_interval;
	public NdmpSmSyncItem() {
		outstanding = 0;
		type = 0;
		vis_interval = 0;
	}
	public NdmpSmSyncItem(int outstanding, int type, int vis_interval) {
		this.outstanding = outstanding;
		this.type = type;
		this.vis_interval = vis_interval;
	}
}
