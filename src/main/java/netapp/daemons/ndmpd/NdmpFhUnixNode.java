/*
 * Holds one node's stat values and node number as public fields. addStat overwrites every stat
 * field at once, and addNode sets the node separately.
 */
package netapp.daemons.ndmpd;

public class NdmpFhUnixNode {
	public int ftype;
	public int mtime;
	public int atime;
	public int ctime;
	public int uid;
	public int gid;
	public int mode;
	public long size;
	public int dummylinks;
	public long fh_info;

	public void addStat(int ftype,
		int mtime,
		int atime,
		int ctime,
		int uid,
		int gid,
		int mode,
		long size,
		int links,
		long fh_info) {
		this.ftype = ftype;
		this.mtime = mtime;
		this.atime = atime;
		this.ctime = ctime;
		this.uid = uid;
		this.gid = gid;
		this.mode = mode;
		this.size = size;
		// The links argument is kept in dummylinks.
		this.dummylinks = links;
		this.fh_info = fh_info;
	}

	public int node;
	public void addNode(int node)     {
		this.node = node;
	}
		
}
