package netapp.util;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.daemons.ftpd.NTLMLogin;
import netapp.io.waflFile;

/**
 * Resolves paths against a root and working directory and performs
 * file operations on them through native calls.
 */
public class Permcheck extends Glob {
    /**
     * Also the message used when an opened path falls outside the root.
     */
    public static final String nosuch="No such file or directory";
    /**
     * Distinct bit values, so they can be OR'ed together.
     */
    public static final int NFSV3ACCESS_READ    =1;
    public static final int NFSV3ACCESS_LOOKUP  =2;
    public static final int NFSV3ACCESS_MODIFY  =4;
    public static final int NFSV3ACCESS_EXTEND  =8;
    public static final int NFSV3ACCESS_DELETE =16;
    public static final int NFSV3ACCESS_EXECUTE=32;

    private NTLMLogin ntl;
    private Login l;
    private boolean anon, homedir_restrict;
    private native void mkdir0(String p) throws IOException;
    private native void rmdir0(String p) throws IOException;
    private native void rename0(String f, String t) throws IOException;
    private native void unlink0(String p) throws IOException;
    private native String creat0(String p, int m) throws IOException;
    private native String open0(String p, int m) throws IOException;
    private native String open1(String p, int m) throws IOException;
    private native String verify0(String p, int m) throws IOException;
    private native String stat0(String p) throws IOException;
    public native void freeCIFSCred0();

    private String root, cwd;
    private String rootvol;
    /**
     * Static, so native calls from every instance run one at a time on this shared lock.
     */
    private static Integer lock_int = new Integer(0);

    /**
     * Given a path, extract the "/vol/volname" part.
     */
    private String justVolume(String path) {
	// A path not under /vol/ is attributed to the volume found for "/" at construction.
	if (!path.startsWith("/vol/")) {
	    return rootvol;
	} else {
	    try {
		// "/vol/v0/etc/x" gives "/vol/v0". For "/vol/v0" indexOf returns -1, substring throws, and
		// the whole path is returned.
		return path.substring(0,path.indexOf('/',5));
	    } catch (Exception e) {
		return path;
	    }
	}
    }

    /**
     * Given a path, extract the remainder after the "/vol/volname" part.
     */
    private String justPath(String path) {
	if (!path.startsWith("/vol")) {
	    return path;
	} else {
	    try {
		// "/vol/v0/etc" gives "/etc". "/vol/v0" has no further slash, so "/" is returned.
		return path.substring(path.indexOf('/',5));
	    } catch (Exception e) {
		return "/";
	    }
	}
    }

    /**
     * Finds the /vol/<name> entry with the same fileid and fsid as "/". Throws if none matches.
     */
    private String findSlashVolume() throws IOException {
	netapp.io.waflFile s = new netapp.io.waflFile("/");
	netapp.io.Volume v = new netapp.io.Volume();
	String[] volumes = v.list();
	int i;
	for (i = 0; i < volumes.length; i++) {
	    netapp.io.waflFile vs = new netapp.io.waflFile("/vol/" + volumes[i]);
	    if ((vs.fileid() == s.fileid()) && (vs.fsid() == s.fsid())) {
		break;
	    }
	}
	if (i == volumes.length) {
	    throw new IOException ("File not found.");
	}
	return "/vol/"+volumes[i];
    }

    public Permcheck(NTLMLogin ntl, boolean anon, boolean hr) throws IOException 
    {
	this.ntl=ntl;
	this.l=null;
	cwd = root = "/";
	this.rootvol=findSlashVolume();
	if (anon || hr) {
	    // chdir runs while root is still "/" and no restriction is set. Root then becomes the
	    // canonical home, and later paths are confined under it.
	    this.chdir(ntl.home);
	    this.anon = anon;
	    this.homedir_restrict = hr;
	    this.root = this.cwd;
	} else {
	    // The home path is stored as is, without being opened or canonicalized.
	    this.cwd = ntl.home;
	}
    }

    public Permcheck(Login l, String home, boolean anon, boolean hr) throws IOException {
	this.l=l;
	this.ntl=null;
	int uid=this.l.uid;
	int gid=this.l.gid;

	this.rootvol=findSlashVolume();

	root="/";
	cwd="/";

	// verify resolves home while root and cwd are both "/".
	cwd=canonicalize(verify(home));

	if (anon || hr) {
	    this.anon=anon;
	    this.homedir_restrict=hr;
	    // l.home is overwritten with the canonical path.
	    this.root=(this.l.home=cwd);
	}
	this.l.uid=uid;
	this.l.gid=gid;
	waflFile test_home = new waflFile(home);
    }

    public waflFile verify(String p) throws IOException {
	String s1 = "";

	synchronized (lock_int) {
	    s1 = verify0(qualify(p), 0);
	}

	return new waflFile(s1);
    }

    /**
     * When verifying files on CIFS volumes, the path returned may be
     * something like /vol_sentinel/c/foo or /vol_sentinel/lib for shares.
     * This code introduces slow-for-Unix heuristics to handle these cases.
     */
    private String canonicalize(waflFile s) throws IOException {
	String p = s.getPath();

	// Only paths meeting both tests are rebuilt. All others are returned unchanged.
	if ((s.fh_flags()!=2) && (s.fh_snapid()==0)) {
	    // We have a hacked waflfile returned by verify and it's on
	    // CIFS stuff.
	    String suffix = "";
	    // Keep just the first component, e.g. "/vol_sentinel/c/foo" gives "/vol_sentinel".
	    int i = p.indexOf('/',5);
	    if (i != -1) p = p.substring(0,i);

	    // Climbs through "..". At each level it finds the parent entry with the same fileid and
	    // fsid and prepends its name, so c/foo yields suffix "/c/foo".
	    while (true) {
		int fid = s.fileid();
		int fsid = s.fsid();

		if (fid == 64) break; // At root of volume.
		waflFile s2 = new waflFile(s,"..");
		if ((s2.fileid() == fid) && (s2.fsid() == fsid)) break; // Parent is the same directory.

		// Dir list of parent looking for element which lstats the same fileid as s. Append element to path.
		DirList l2 = new DirList(this,s2);
		String ss="";
		boolean found=false;
		while (l2.hasMoreElements()) {
		    ss = (String)l2.nextElement();
		    waflFile s3 = new waflFile(s2,ss);
		    try {
			// Paranoia time.  Since stat/lstat have various errors associated with them, we have to be paranoid in
			// here and ignore them.  The out condition of having a path not found is picked up in the code which
			// calls this function.
			if ((s3.fileid() == fid) && (s3.fsid() == fsid)) {
			    found=true;
			    break;
			}
			// If we are climbing out of a junction we may hit root of parent volume.
			if (s3.fileid() == 64) {
			    found=true;
			    break;
			}
		    } catch (Exception e) {
		    }
		}
		// No entry in the parent matched, so the path cannot be rebuilt.
		if (!found) throw new IOException("File not found.");
		suffix=("/" + ss + suffix);

		s=s2;
	    };
	    // Already at the top: the result is the prefix plus "/".
	    if (suffix.equals("")) suffix = "/";
	    return p+suffix;
	} else {
	    return p; 
	}
    }

    public void chdir(String dir) throws IOException {
	waflFile s=null;
	// Unrestricted users go to their home. Restricted users go to "/", which qualify maps to root.
	if (dir == null) {
	    if (!anon && !homedir_restrict) {
		if (this.ntl != null) {
		    dir = ntl.home;
		} else {
		    dir = l.home;
		}
	    } else {
		dir = "/";
	    }
	}
	s = open(dir, 2, true);
	// cwd changes only if both the open and canonicalize succeed.
	this.cwd=canonicalize(s);
    }

    public String cwd() {
	// Restricted sessions see cwd relative to root. With root "/vol/v/u" and cwd "/vol/v/u/docs"
	// the result is "/docs"; with root "/vol/v/u/" the -1 keeps the leading slash.
	if (anon || homedir_restrict) {
	    if (cwd.equals(root)) {
		return "/";
	    } else {
		if (root.charAt(root.length() -1) ==  '/') {
		    return cwd.substring(root.length() -1);
		} else {
		    return cwd.substring(root.length());
		}
	    }
	} else {
	    return cwd;
	}
    }

    public String root() {
	return root;
    }

    private String qualify(String p) throws IOException {
	// An empty p throws StringIndexOutOfBoundsException. With cwd "/vol/v/a", "b" gives
	// "/vol/v/a/b". With root "/vol/v/u", "/x" gives "/vol/v/u/x".
	String base=((p.charAt(0)=='/') ? this.root : this.cwd);

	// The base path does not end in a slash
	if (base.charAt(base.length()-1) != '/') {
	    // The target path does not begin with a slash
	    if (p.charAt(0) != '/') {
		base=base+"/";
	    }
	} else {
	    // The base path ends in a slash
	    if (p.charAt(0) == '/') {
		// The target path begins with a slash too.
		// Toss the slash from target path.
		p=p.substring(1);
	    }
	}
	if (anon || homedir_restrict) {
	    return confine(base+p);
	}
	return base+p;
    }

    /**
     * Resolve "." and ".." components of a path below the root so that
     * the result never climbs above the root.
     */
    private String confine(String path) {
	// With root "/vol/v/u", "/vol/v/u/a/../../etc" gives "/vol/v/u/etc". A ".." with nothing left
	// to pop is dropped. A path not starting with root is rebuilt under root.
	int start = path.startsWith(root) ? root.length() : 0;
	Vector parts = new Vector();
	StringTokenizer st = new StringTokenizer(path.substring(start), "/");
	while (st.hasMoreTokens()) {
	    String seg = st.nextToken();
	    if (seg.equals(".")) {
		continue;
	    } else if (seg.equals("..")) {
		if (!parts.isEmpty()) parts.removeElementAt(parts.size() - 1);
	    } else {
		parts.addElement(seg);
	    }
	}
	if (parts.isEmpty()) return root;
	StringBuffer sb = new StringBuffer(root.endsWith("/") ? root.substring(0, root.length() - 1) : root);
	for (int i = 0; i < parts.size(); i++) {
	    sb.append('/').append((String) parts.elementAt(i));
	}
	return sb.toString();
    }

    public void mkdir(String f) throws IOException {
	synchronized (lock_int) {
	    mkdir0(qualify(f));
	}
    }

    public void rmdir(String f) throws IOException {
	synchronized (lock_int) {
	    rmdir0(qualify(f));
	}
    }

    public void rename(String f, String t) throws IOException {
	synchronized (lock_int) {
	    // Both paths are qualified, so both are confined for restricted users.
	    rename0(qualify(f), qualify(t));
	}
    }

    public void unlink(String f) throws IOException {
	synchronized (lock_int) {
	    unlink0(qualify(f));
	}
    }

    public waflFile creat(String f, int mode) throws IOException {
	String s;

	synchronized (lock_int) {
	    s = creat0(qualify(f), mode);
	}

	return new waflFile(s);
    }

    public waflFile open(String f, int flags, boolean new_and_improved) throws IOException {
	String s;

	synchronized (lock_int) {
	    String x = qualify(f);
	    if (!new_and_improved) {
		s=open0(x, flags);
	    } else {
		s=open1(x, flags);
	    }

	    if (anon || homedir_restrict) {
		// The native result must equal root or lie under it at a component boundary, so
		// "/vol/v/u2" is not under "/vol/v/u". An ancestor of root is clamped to root; anything
		// else fails.
		if (!s.regionMatches(0, root, 0, root.length())
		    || (s.length() > root.length() && !root.endsWith("/")
			&& s.charAt(root.length()) != '/')) {
		    if (s.length() < root.length() && root.regionMatches(0, s, 0, s.length())) {
			s = root;
		    } else  {
			throw new IOException(nosuch);
		    }
		}
	    }
	}
	return new waflFile(s);
    }

    public waflFile stat(String f) throws IOException {
	String s;

	synchronized(lock_int) {
	    s=stat0(qualify(f));
	}

	return new waflFile(s);
    }

    public waflFile symlink_stat(String p) throws IOException {
	// Unlike the other operations, this does not take lock_int.
	String q = qualify(p);
	waflFile n = new waflFile(q,false);
	if (!n.exists()) throw new IOException(nosuch);	
	return n;
    }
    
    public boolean isSymlink(String p){
    	boolean ret = false;
    	// Any IOException gives false.
    	try {
    		
        	String q = qualify(p);
        	waflFile n = new waflFile(q,false);
        	if (n.exists()) ret = n.isSymlink();        	
    	} catch (IOException e){
    		
    	}
    	return ret;    	
    }

    String[] dirlist(String p) {
	try {
		// Failure gives null rather than an exception.
		return open(p, 0, false).list();
	} catch (IOException e) {
		return null;
	}
    }    
    
    public void cleanUp() {
	// Only NTLM sessions free CIFS credentials. Login sessions do nothing.
	if (this.ntl == null) return;
	this.ntl.freeCIFSCred();
    }

};
