package netapp.daemons.ndmpd;

public class NdmpFhNode {
	int stat_cnt;
	ndmp_file_stat nfsptr;
	
	public NdmpFhNode() {
		stat_cnt = 0;
		nfsptr = null;
	}
	
    public void addStat(int invalid,
		int fstype,
	    int ftype,
	    int mtime,
	    int atime,
	    int ctime,
	    int uid,
	    int gid,
	    int fattr,
	    long size,
	    int links) {
	    
	    
		ndmp_file_stat np = new ndmp_file_stat();
		
		stat_cnt++;
		np.next = nfsptr;
		nfsptr = np;
	
		nfsptr.invalid = invalid;
		nfsptr.fs_type = fstype;
		nfsptr.ftype = ftype;
		nfsptr.mtime = mtime;
		nfsptr.atime = atime;
		nfsptr.ctime = ctime;
		nfsptr.owner = uid;
		nfsptr.group = gid;
		nfsptr.fattr = fattr;
		nfsptr.size = size;
		nfsptr.links = links;
	}
	
	long node;
	public void addNode(long node)     {
		this.node = node;
	}
		
	long fh_info;
	public void addFhInfo(long fh_info) {
		this.fh_info = fh_info;
	}	
}
