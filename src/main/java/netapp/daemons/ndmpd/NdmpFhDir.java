/*
 * Collects the names of one directory entry plus its node and parent numbers. Each add call pushes
 * a new ndmp_file_name onto the head of a singly linked list, with name_cnt tracking its length.
 */
package netapp.daemons.ndmpd;

public class NdmpFhDir
{
    int name_cnt;
    ndmp_file_name nfnptr;

    public NdmpFhDir()
    {
	name_cnt = 0;
	nfnptr = null;
    }

    public void addName(int fstype, String path1, String path2)
    {
	ndmp_file_name np = new ndmp_file_name();
	
	name_cnt++;
	// Head insertion means walking from nfnptr visits names newest first.
	np.next = nfnptr;
	nfnptr = np;

	nfnptr.fs_type = fstype;
	nfnptr.ndmp_path1 = path1;
	nfnptr.ndmp_path2 = path2;
    }

    public void addUnicodeName(byte [] ndmp_unicode_name, int unicode_name_len)
    {
	ndmp_file_name np = new ndmp_file_name();

	name_cnt++;
	np.next = nfnptr;
	nfnptr = np;
	
	// file system type used for unicode names
	nfnptr.fs_type = 3;
	nfnptr.ndmp_unicode_name = ndmp_unicode_name;
	nfnptr.unicode_name_len = unicode_name_len;
    }

    long node;
    public void addNode(long node)     { this.node = node;     }

    long parent;
    public void addParent(long parent) { this.parent = parent; }
}
