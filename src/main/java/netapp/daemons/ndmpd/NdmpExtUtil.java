/*
 * Static helpers that normalize and check /vol/ paths, split colon-separated strings, map type
 * names to numbers and recognize system snapshot names. Each check either returns a result or
 * throws NdmpInternalException. Only parseVolPath and parseQtreePath normalize their input through
 * formatPath first.
 */
package netapp.daemons.ndmpd;

class NdmpExtUtil {
	/**
	 * Adds a leading slash, drops one trailing slash, then collapses each doubled slash, so
	 * vol//a/ becomes /vol//a/, then /vol//a, then /vol/a; a null path raises
	 * NullPointerException.
	 */
	public static String formatPath(String path) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		int temp;
		while (-1 != (temp = path.indexOf("//")))
		{
			path = path.substring(0, temp) + path.substring(temp + 1, path.length());
		}
		return path;
	}

	/**
	 * Returns the volume name, such as vol0 from /vol/vol0/qt1 when strict is false. In strict
	 * mode any slash after the volume name throws, so only /vol/<name> passes. The path /vol/
	 * normalizes to /vol and is rejected.
	 */
	public static String parseVolPath(String path, boolean strict) throws NdmpInternalException {
		path = formatPath(path);
		String vol;
		if (path.startsWith("/vol/")) {
			path = path.substring("/vol/".length());
		}
		else
		{
			throw new NdmpInternalException("Illegal arguments");
		}
		int index = path.indexOf("/");
		if (index == -1) {
			vol = path.substring(0, path.length());
		}
		else
		{
			if (strict && (index != path.length()))
			{
				throw new NdmpInternalException("Illegal arguments");
			}
			vol = path.substring(0, index);
		}
		return vol;
	}

	/**
	 * Strips a leading /vol/ if present; any other path comes back normalized but otherwise
	 * unchanged.
	 */
	public static String parseQtreePath(String path) throws NdmpInternalException {
		String qt;
		path = formatPath(path);
		if (!path.startsWith("/vol/")) {
			qt = path;
		} else {
			qt = path.substring("/vol/".length());
		}
		return qt;
	}

	/**
	 * Accepts only /vol/<volume>/<qtree> with both parts non-empty and no normalization:
	 * /vol/v0/q1 passes, while /vol/v0/, /vol//q1 and /vol/v0/q1/ throw.
	 */
	public static boolean checkQtreeFormat(String qtreepath) throws NdmpInternalException {
		if (qtreepath.equals("")) {
			throw new NdmpInternalException("Illegal qtree path format.\n");
		}
		else if (!qtreepath.startsWith("/vol/")) {
			throw new NdmpInternalException("Illegal qtree path format.\n");
		}
		else {
			String tmp = qtreepath.substring("/vol/".length());
			int slash = tmp.indexOf("/");
			if (slash < 1) {
				throw new NdmpInternalException("Illegal qtree path format.\n");
			}
			tmp = tmp.substring(slash + 1, tmp.length());
			if (tmp.indexOf("/") != -1) {
				throw new NdmpInternalException("Illegal qtree path format.\n");
			}
			if (tmp.length() == 0) {
				throw new NdmpInternalException("Illegal qtree path format.\n");
			}
		}
		return true;
	}

	/**
	 * Accepts any non-empty name that contains no slash.
	 */
	public static boolean checkVolAggrFormat(String volaggrpath) throws NdmpInternalException {
		if (volaggrpath.equals("") || (volaggrpath.length() == 0)) {
			throw new NdmpInternalException("Illegal qtree path format.\n");
		}
		else if (volaggrpath.indexOf("/") != -1) {
			throw new NdmpInternalException("Illegal qtree path format.\n");
		}
		return true;
	}

	/**
	 * For /vol/v0 this returns v0. For /vol/v0/q1 the strict parse throws, the non-strict parse
	 * succeeds, and the caller's original string is returned. A path outside /vol/ throws from the
	 * second call.
	 */
	public static String parseSMPath(String path) throws NdmpInternalException {
		try {
			return parseVolPath(path, true);
		} catch (NdmpInternalException pe) {
			// Not a plain volume: validate and return the full path
			parseVolPath(path, false);
			return path;
		}
	}

	/**
	 * Splits at the first colon: index 0 gives the text before it and index 1 everything after, so
	 * a:b:c with index 1 yields b:c.
	 */
	public static String SMGetSeg2(String str, int index) throws NdmpInternalException {
		int sep = str.indexOf(":");
		if ((sep == -1) || (index > 1)) {
			throw new NdmpInternalException("Invalid path format: " + str + "\n");
		}
		if (index == 0) {
			return str.substring(0, sep);
		}
		return str.substring(sep + 1);
	}

	/**
	 * For host:vol:snap, sep1 is 4 and sep2, counted within the remainder, is 3, giving host, vol
	 * and snap (from offset 9). Any later colons stay in the third part.
	 */
	public static String SMGetSeg3X(String str, int index) throws NdmpInternalException {
		int sep1 = str.indexOf(":");
		int sep2 = str.substring(sep1 + 1).indexOf(":");
		if ((sep2 == -1) || (index > 2)) {
			throw new NdmpInternalException("Illegal arguments");
		}
		if (index == 0) {
			return str.substring(0, sep1);
		}
		if (index == 1) {
			return str.substring(sep1 + 1, sep1 + 1 + sep2);
		}
		return str.substring(sep1 + sep2 + 2);
	}

	/**
	 * aggr maps to 2, vol or an empty type to 0, and qtree to 1; anything else throws.
	 */
	public static int SMGetDataType(String type) throws NdmpInternalException {
		if (type.equals("aggr")) return 2;
		if (type.equals("vol") || type.equals("")) return 0;
		if (type.equals("qtree")) return 1;
		throw new NdmpInternalException("Invalid type: " + type + ".\n");
	}

	/**
	 * True only when the text before the first dot is one of the listed prefixes and the rest
	 * parses as a decimal int, so hourly.3 passes but hourly, hourly.x and hourly.1.2 do not.
	 */
	public static boolean isSystemSnap(String snapname) {
		int dot = snapname.indexOf(".");
		if (dot == -1) return false;
		if (!snapname.substring(0, dot).equals("hourly") &&
			(! snapname.substring(0, dot).equals("nightly")) &&
			(! snapname.substring(0, dot).equals("weekly")) &&
			(! snapname.substring(0, dot).equals("snapshot_for_backup")) &&
			(! snapname.substring(0, dot).equals("snapshot_for_volcopy"))) {
			return false;
		}
		try {
			Integer.parseInt(snapname.substring(dot + 1), 10);
		} catch (NumberFormatException npe) {
			return false;
		}
		return true;
	}
}
