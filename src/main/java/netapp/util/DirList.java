/*
 * Lists directory entries through a native handle (a long cookie from init0, read by getNext0,
 * released by close0) and filters them against a slash-separated glob pattern, one path component
 * per directory level. At each level, the first real component becomes my_pattern and the rest
 * become sub_pattern. A match that still has components left spawns a nested DirList on that
 * subdirectory, and its results are drained before this level reads its next native entry. The
 * constructors resolve the start directory and pattern, init prefetches the first result, and
 * nextElement hands it out while fetching the next, so hasMoreElements is only a non-null check.
 */
package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import netapp.io.waflFile;

public class DirList implements Enumeration {
    /**
     * Native handle from init0; CloseDirList zeroes it.
     */
    private long     cookie = 0L;
    private Permcheck permcheck;
    /**
     * Passed as the mode argument to Permcheck.open for the start directory under nofollow, for
     * ".." steps and for every subdirectory opened while recursing.
     */
    int dirlist_mode = 1;
    private boolean  finished = false;
    private String   my_pattern;
    private String   next = null;
    private String   current;
    private String   parent;
    /**
     * Nested listing for the entry last matched; getNext returns all of its results before reading
     * this level's next native entry.
     */
    private DirList  subdir = null;
    /**
     * Pattern components left after my_pattern, or null when none remain; a StringTokenizer is
     * used up by reading, hence copy_sub_pattern.
     */
    private StringTokenizer sub_pattern;

    private native long init0(String dir);
    private native String getNext0(long cookie);
    private native void close0(long cookie);

    public DirList(waflFile dir) throws IOException {
	init(null, dir, null, new StringTokenizer(".", "/"));
    }

    public DirList(Permcheck c, String dir, boolean nofollow, int mode) throws IOException {
	String cwd, cd, p, root;
	boolean relative, full_path;
	waflFile d;

	this.dirlist_mode = mode;

	if (c == null)
	    throw new IOException("Unauthorized.");

	cwd = c.cwd();
	root = c.root();

	// With root "/vol/v0/" reduced to "/vol/v0", the startsWith check below also accepts "/vol/v0"
	// itself.
	if (root.startsWith("/vol/") && root.endsWith("/") )
	    root = root.substring(0, root.length() - 1);

	// A cwd outside "/vol/" marks a confined session, in which an absolute "/vol/" path must lie
	// under root.
	relative = cwd.startsWith("/vol/") ? false : true;
	full_path = false;

	if (dir.startsWith("/vol/")) {
	    // dir might be relative or absolute
	    full_path = true;
	    if (relative == true && !dir.startsWith(root))
		throw new IOException("No such file or directory");
	    // Example: "/vol/vol0/home/x" has its next slash at index 9, so cd is "/vol/vol0/" and p
	    // is "home/x"; "/vol/vol0" alone gives cd "/vol/vol0/" and p ".".
	    if (dir.indexOf("/", 5) == -1) {
		cd = dir + "/";
		p = ".";
	    } else {
		cd = dir.substring(0, dir.indexOf("/", 5) + 1);
		p = dir.substring(dir.indexOf("/", 5) + 1);
		if (p.length() == 0)
		    p = ".";
	    }
	} else if (dir.charAt(0) != '/') {
		// Not a full path
		p = dir;
		// For a relative path, the listing starts in cwd and parent stays null, so returned names
		// stay relative to cwd.
		if (!cwd.endsWith("/"))
		    cwd += "/";
		cd = cwd;
	    } else  {
		// dir is a full path
		full_path = true;
		cd = "/";
		// "/" tokenizes to no components, so the root is listed with no pattern.
		if (dir.equals("/"))
		    p = dir;
		else
		    p = dir.substring(1);
	    }

	// nofollow only changes the open arguments: mode 0 and false normally, dirlist_mode and true
	// otherwise.
	if (nofollow == false)
	    d = c.open(cd, 0, false);
	else
	    d = c.open(cd, dirlist_mode, true);

	// parent is the start directory only for full paths, so only then do returned names carry that
	// prefix.
	init(c, d, (full_path ? cd : null), new StringTokenizer(p, "/"));
    }

    public DirList(Permcheck c, waflFile dir) throws IOException {
	init(c, dir, null, null);
    }

    public DirList(
	Permcheck c,
	waflFile    dir,
	int	    mode,
	String	    parent,
	StringTokenizer pattern
    ) throws IOException {
	dirlist_mode = mode;
	init(c, dir, parent, pattern);
    }

    public DirList(
	Permcheck c,
	waflFile    dir,
	String parent,
	StringTokenizer pattern
    ) throws IOException {
	init(c, dir, parent, pattern);
    }

    public Object nextElement() {
	if (next == null)
	    throw new NoSuchElementException();
	
	// The next result is computed now, so the native handle is always read one entry ahead of the
	// caller.
	String str = next;
	next = getNext();
	if (str.startsWith("./"))
	    str = str.substring(2);
	return str;
    }

    public boolean hasMoreElements() {
	return ((next != null) ? true : false);
    }

    // Make a copy of the StringTokenizer "sub_pattern" so
    // that both this dirlist, and the subdirlist can use it
    private StringTokenizer copy_sub_pattern() {
	String str;

	if (sub_pattern == null)
	    return null;

	str = "";
	// Drains the tokenizer into a slash-joined string, e.g. tokens "a" and "b*" give "a/b*";
	// because that empties sub_pattern, it is rebuilt from the string and a second, independent
	// tokenizer goes to the child.
	while (sub_pattern.hasMoreElements()) {
	    if (str.equals("") == false)
		str += "/";
	    str += (String) sub_pattern.nextElement();
	}
	sub_pattern = new StringTokenizer(str, "/");
	return new StringTokenizer(str, "/");
    }

    private DirList create_subdir() {
	if (my_pattern == null)
	    return null;

	try {
	    waflFile file;
	    // With parent "" the path is just current, and the child gets "current/" as its parent;
	    // otherwise it gets the full "parent + current/".
	    if (permcheck != null) {
		file = permcheck.open(
		    parent + current,
		    dirlist_mode,
		    true);
	    } else {
		file = new waflFile(parent + current);
	    }


	    /*
	     * Need to make a copy of the sub_pattern string tokenizer.
	     */
	    StringTokenizer new_subpattern = copy_sub_pattern();
	    if (parent.equals("") == true) {
		subdir = new DirList(
		    permcheck,
		    file, 
		    dirlist_mode,
		    current + "/",
		    new_subpattern);
	    } else {
		subdir = new DirList(
		    permcheck,
		    file, 
		    dirlist_mode,
		    parent + current + "/",
		    new_subpattern);
	    }
	    // A child with no results, or an entry that is not a directory (init throws IOException,
	    // swallowed here), yields null so getNext moves on.
	    if (subdir.hasMoreElements())
		return subdir;
	} catch (IOException e) { };
	return null;
    }

    private String getNext() {
	boolean wildcard = false;
	if (finished) {
	    return null;
	}
	while (true) {
		if (subdir != null) {
		    if (subdir.hasMoreElements())
			return (String) subdir.nextElement();
		    subdir = null;
		}

		if (my_pattern != null) {
		    // my_pattern is a wildcard when strcspn stops before its end, i.e. it contains '*',
		    // '[' or '?'; otherwise the entry name must equal it exactly.
		    wildcard = 
			(strcspn(my_pattern, "*[?") < my_pattern.length()) ?
			    true : false;
		}
		// A null from the native reader means end of directory; the handle is closed at once, and
		// finished stops later calls from reading it again.
		current = getNext0(cookie);
		if (current == null) {
			finished = true;
			CloseDirList();
			return null;
		}
		/*
		 * Make sure filename does not start with '.' unless
		 * my_pattern does.
		 */
		if (my_pattern != null &&
		    (my_pattern.charAt(0) != '.' && current.charAt(0) == '.' ||
		     (wildcard ?
			  !match(my_pattern, current) : !my_pattern.equals(current))))
		{
		    continue;
		}

		// Every accepted entry gets a subdir attempt; when sub_pattern is null, the child has no
		// pattern, so a matched directory's entries all follow its own name.
		subdir = create_subdir();
		// The entry itself is returned only at the last pattern component; at intermediate levels
		// only results from subdir come out.
		if (sub_pattern == null || !sub_pattern.hasMoreTokens()) {
		    return parent + current;
		}
	    }
    }

    private void CloseDirList() {
	// cookie is zeroed before close0, so the field never holds a handle that has been closed.
	long tmp_cookie = cookie;
	cookie = 0;
	close0(tmp_cookie);
    }

    private void init(
	Permcheck c,
	waflFile dir,
	String parent,
	StringTokenizer pattern
    ) throws IOException {
	String root = null;
	if (dir.isDirectory() == false)
	    throw new IOException("Not a directory");
	if (c != null) {
	    root = c.root();
	    if (root.startsWith("/vol/") && root.endsWith("/") )
		root = root.substring(0, root.length() - 1);
	}
	if (parent == null)
	    parent = "";
	// Leading "." and ".." components are consumed here: "." is skipped, and ".." reopens the
	// parent directory and recomputes parent. This continues until a real component becomes
	// my_pattern, or the tokenizer runs out and my_pattern is null.
	if (pattern != null) {
	    while (true) {
		try {
		    my_pattern = (String)pattern.nextElement();
		    if (my_pattern.equals("..") == true) {
			if (c != null) {
			    dir = c.open(
				parent + my_pattern,
				dirlist_mode,
				true); 
			} else {
			    dir = new waflFile(
				dir.getPath() + "/" + my_pattern);
			}

			String str = dir.getPath();

			// Under a "/vol" root, parent is the path with the root prefix removed. Without a
			// Permcheck, parent "" with path "/vol/vol0/home" finds the slash at index 9, giving
			// "/home" and then "/home/".
			if (c != null && root.startsWith("/vol")) {
			    parent = str.substring(root.length());
			} else if (parent.startsWith(str)) {
			    parent = str;
			} else if (str.indexOf("/", 5) == -1) {
			    parent = "/";
			} else {
			    parent = str.substring(str.indexOf("/", 5));
			}
			if (parent.endsWith("/") == false)
			    parent = parent + "/";
		    }

		    // Make sure our pattern is not "." or ".."
		    if (my_pattern.equals(".") == false &&
			my_pattern.equals("..") == false)
			break;
		} catch (java.util.NoSuchElementException ex) {
		    my_pattern = null;
		    break;
		}
	    }
	}
	permcheck = c;
	// sub_pattern is kept only when components remain after my_pattern, so null means this is the
	// last level.
	if (pattern != null && pattern.hasMoreElements())
	    sub_pattern = pattern;
	String name = dir.getPath();
	this.parent = parent;
	// The listing opens on dir.getPath(), which may already be the ".."-adjusted directory, and
	// prefetching makes hasMoreElements correct right after construction.
	cookie = init0(name);
	next = getNext();
    }

    public void finalize() throws Throwable {
	CloseDirList();
    }

    /**
     * Matches test against the bracket expression at the start of pat, returning the pattern after
     * the closing ']' on a match or null otherwise; '^' negates, a leading ']' is a literal member
     * and "x-y" is an inclusive range.
     */
    private String rangematch(String pat, char test) {
	String tmp = pat.substring(1);
	char c, c2;
	boolean ok, negate;

	ok = negate = false;
	if (tmp.length() > 0 && tmp.charAt(0) == '^') {
	    tmp = tmp.substring(1);
	    negate = true;
	}
	if (tmp.length() > 0 && tmp.charAt(0) == ']') {
	    tmp = tmp.substring(1);
	    ok = ((test == ']') ? true : false);
	}

	// Example: pat "[a-c]x" with test 'b' sees the range a..c, sets ok, advances to "]x" and
	// returns "x".
	while ((c = (tmp.length() == 0 ? '\0' : tmp.charAt(0))) != ']') {
	    // An unclosed bracket makes '[' match only itself: the pattern after '[' is returned when
	    // test is '[', otherwise null.
	    if (tmp.length() == 0)
		return (test == '[' ? pat.substring(1) : null);
	    // A '-' followed by ']' is not a range, so "[a-]" lists 'a' and '-' as plain members.
	    if (tmp.length() > 2 &&
		tmp.charAt(1) == '-' &&
		(c2 = tmp.charAt(2)) != ']') {
		    ok |= ((test >= c && test <= c2) ? true : false);
		    tmp = tmp.substring(2);
	    } else {
		    ok |= ((c == test) ? true : false);
	    }
	    tmp = tmp.substring(1);
	}
	return ((ok == true && negate == false) ||
	        (ok == false && negate == true)) ? tmp.substring(1) : null;
    }

    //
    // match - do file name expansion matching
    //
    private boolean match(String pattern, String name) {
	String tmp;
	int cnt;

	// Each round compares the literal run up to the next metacharacter, then consumes one
	// metacharacter and one name character. Example: "a*c" against "abc" matches "a", then '*'
	// retries "c" against "bc" and "c", succeeding on "c".
	while (pattern.length() != 0 || name.length() != 0) {
		cnt = strcspn(pattern, "?*[");
		if (cnt > name.length())
			return false;
		if (!pattern.regionMatches(0, name, 0, cnt))
			return false;
		pattern = pattern.substring(cnt);
		name = name.substring(cnt);

		if (pattern.length() == 0) {
			return (name.length() == 0 ? true : false);
		} else if (name.length() == 0) {
			// An exhausted name still matches when only '*' characters remain in the pattern.
			return (pattern.length() ==
				strspn(pattern, "*") ? true : false);
		}
		switch (pattern.charAt(0)) {
		case '*':
			/* More than one * is same as a single * */
			tmp = pattern.substring(strspn(pattern, "*"));
			if (tmp.length() == 0)
				return true;

			// '*' tries the rest of the pattern against every non-empty suffix of name,
			// recursively.
			while (name.length() != 0) {
				if (match(tmp, name))
					return (true);
				name = name.substring(1);
			}
			return (false);
		case '[':
			pattern = rangematch(pattern, name.charAt(0));
			if (pattern == null)
				return (false);
			break;
		default:
			/* '?' matches any single character */
			pattern = pattern.substring(1);
			break;
		}
		name = name.substring(1);
	}

	return (true);
    }

    /* Return the number of chars at the beginning of "s" that match
     * chars in the string "set"
     */
    private int strspn(String s, String set) {
	int i;
	int slen = s.length();

	for (i = 0; i < slen && set.indexOf(s.charAt(i)) >= 0; i++)
	    ;
	return i;
    }

    /* Return the number of chars at the beginning of "s" that match *not*
     * chars in the string "set"
     */
    private int strcspn(String s, String set) {
	int i;
	int slen = s.length();

	for (i = 0; i < slen && set.indexOf(s.charAt(i)) < 0; i++)
	    ;
	return i;
    }

}
