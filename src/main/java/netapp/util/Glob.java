/*
 * Matches shell-style patterns (literal text, ?, * and bracket sets with ranges and ^ negation)
 * against entries of directories that a subclass supplies through dirlist. glob splits the pattern
 * on '/' and keeps a list of paths matched so far. For each component it lists every current path,
 * keeps the entries that match, and uses those as the next level. The result is a sorted array, or
 * null when some level matches nothing.
 */
package netapp.util;

import java.util.StringTokenizer;

public abstract class Glob {

    /**
     * pat starts at '['; the result is the pattern after the closing ']' when ch is in the set (or
     * outside it with ^), otherwise null. For "[a-c]x" with 'b', the range a..c holds 'b', so "x"
     * is returned.
     */
    private String rangematch(String pat, char ch) {

	String p = pat.substring(1);
	boolean ok = false, ok2 = false;
	// Handle [^abc].
	if (p.charAt(0) == '^') { p = p.substring(1); ok2 = true; }
	// Handle []...] case.
	if (p.charAt(0) == ']') {
	    // A ']' straight after '[' or '[^' is a member of the set rather than its end.
	    p = p.substring(1); ok = (ch == ']');
	}
	char cc = p.charAt(0);
	while (cc != ']') {
	    int lpat = p.length();
	    if (lpat == 0) return ch == '[' ? pat.substring(1) : null;
	    char dd = p.charAt(1);
	    if ((lpat > 2 && dd == '-') &&
		(dd = p.charAt(2)) != ']') {
		ok |= ch >= cc && ch <= dd;
		p = p.substring(2);
	    } else ok |= ch == cc;
	    p = p.substring(1);
	    cc = p.charAt(0);
	}
	// Either ch matched and the set is not negated, or it did not match and the set is negated.
	return ok && !ok2 || !ok && ok2 ? p.substring(1) : null;
    }

    /**
     * Consumes the literal prefix, then one special character per round. For a '*' it recursively
     * tries each suffix of text: "a*c" against "abc" leaves "*c" and "bc", then "c" fails on "bc"
     * and matches "c".
     */
    boolean match(String pattern, String text) {

	int j;
	char c;

	while (true) {

	    int lpattern = pattern.length(), ltext = text.length();
	    if (lpattern == 0) return ltext == 0;
	    // Empty text is matched only by a pattern made entirely of '*'.
	    if (ltext == 0) return lpattern == strspn(pattern, "*");
	    // Main character match loop.
	    // Skip ordinary characters.
	    j = strcspn(pattern, "?*[");
	    if (j > ltext || !pattern.regionMatches(0, text, 0, j))
		return false;
	    // Jump forward j characters.
	    pattern = pattern.substring(j);
	    text = text.substring(j);
	    // Check for end of strings.
	    lpattern = pattern.length();
	    ltext = text.length();
	    if (lpattern == 0) return ltext == 0;
	    if (ltext == 0) return lpattern == strspn(pattern, "*");
	    // Special characters.
	    switch (pattern.charAt(0)) {
	    case '?':
		pattern = pattern.substring(1);
		break;
	    case '[':
		if ((pattern=rangematch(pattern, text.charAt(0))) == null)
		    return false;
		break;
	    case '*':
	        String p = pattern.substring(strspn(pattern, "*"));
		// Trailing stars accept whatever text remains.
		if (p.length() == 0) return true;
		while (ltext != 0) {
		    if (match(p, text)) return true;
		    text = text.substring(1);
		    ltext = text.length();
		}
		return false;
	    }
	    // Consumes the one text character matched by '?' or a bracket set.
	    text = text.substring(1);
	}
    }

    /**
     * Counts the leading characters of p that appear in x, like C strspn; strcspn below counts
     * those that do not.
     */
    private int strspn(String p, String x) {

	int j, lp = p.length();
	for (j = 0; j < lp && x.indexOf(p.charAt(j)) >= 0; ++j)
	    ;
	return j;
    }

    private int strcspn(String p, String x) {

	int j, lp = p.length();
	for (j = 0; j < lp && x.indexOf(p.charAt(j)) < 0; ++j)
	    ;
	return j;
    }

    /**
     * Builds path+name nodes for the entries matching pattern, using plain equality when it has no
     * wildcard. Names starting with '.' match only a pattern that also starts with '.', which also
     * tries "." and "..". Each hit is prepended, so the list is in reverse order.
     */
    private Filelist dmatch(String path, String[] files, String pattern){
	
	boolean isPattern;
	Filelist match = null;
	
	if (files == null) return null;
	isPattern = strcspn(pattern, "*[?") < pattern.length() ? true : false;
	if (pattern.charAt(0) == '.') {
	    boolean dot = isPattern ? match(pattern, ".") : pattern.equals(".");
	    if (dot) {
		Filelist dirent = new Filelist(path + ".");
		dirent.next = match;
		match = dirent;
	    }
	    boolean ddot = isPattern ?
		match(pattern, "..") : pattern.equals("..");
	    if (ddot) {
		Filelist dirent = new Filelist(path + "..");
		dirent.next = match;
		match = dirent;
	    }
	} 
	for (int i = 0; i < files.length; i++) {
	    boolean matched = (pattern.charAt(0) == '.' ||
			       files[i].charAt(0) != '.') && 
		(isPattern ?
		 match(pattern, files[i]) :
		 pattern.equals(files[i]));
	    if (matched) {
		Filelist dirent = new Filelist(path +
					       files[i]);
		dirent.next = match;
		match = dirent;
	    }
	}

	return match;
    }

    /**
     * Returns the entry names of directory x; null is allowed and yields no matches.
     */
    abstract String[] dirlist(String x);

    public String[] glob(String pattern) {

	Filelist paths = null, newpaths, chain;
	String token, dir;
	StringTokenizer tokens;

	tokens = new StringTokenizer(pattern, "/");

	if (pattern == null) System.err.println("glob pattern null");
	// Absolute patterns start from the root. StringTokenizer drops empty tokens, so repeated
	// slashes are ignored.
	dir = pattern.charAt(0) == '/' ? "/" : ".";
	paths = new Filelist(dir);

	while (tokens.hasMoreTokens()) {
	    token = tokens.nextToken();
	    newpaths = null;
	    chain = paths;
	    while (chain != null) {
		// Sets the prefix for child paths: the root stays "/", "." adds nothing, and others get a
		// trailing slash, so "src" with "*.java" gives "src/A.java".
		if (chain.name.equals("/"))  dir = chain.name;
		else if (chain.name.equals(".")) dir = "";
		else dir = chain.name + "/";
		Filelist matches = dmatch(dir, dirlist(chain.name), token);
		if (matches != null) {
		    matches.append(newpaths);
		    newpaths = matches;
		}
		chain = chain.next;
	    }
	    paths = newpaths;
	}

	if (paths == null) return null;
	return paths.sort();
    }
}
