package netapp.daemons.ndmpd;

public class NdmpFhUnixPath {
	String name;
	int ftype;
	int mtime;
	int atime;
	int ctime;
	int uid;
	int gid;
	int mode;
	long size;
	long fh_info;
}
