package netapp.fv.dafs.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;

/**
 * The class also knows how to populate itself from the Data ONTAP registry.
 *
 */
public class DAFSExport implements Comparable {
	public final static String ALLOWED = "Allowed";
	public final static String DENIED = "Denied";
	private final static String DAFS_CMD = "dafs";
	// Keep registry key prefix length handy.
	private static final String EXPORTS_PREFIX = "options.dafsd.export.";
	/**
	 * Length of the prefix, which getName strips; walked keys must start with this prefix.
	 */
	private static final int EXPORTS_PREFIX_LEN = EXPORTS_PREFIX.length();
	// These strings are appended to EXPORTS_PREFIX to get the important
	// DAFS export registry keys.
	private static final String ENABLED_KEY = "enable";
	private static final String PATH_KEY = "path";
	private static final String READWRITE_KEY = "rw";
	private static final String ALLOWED_KEY = "access";
	private static final String DENIED_KEY = "deny";
	// These are the possible readwrite values.
	private final static String READ_WRITE = "read_write";
	private final static String READ_ONLY = "read_only";
	// This is the delimiter for ACLs.
	private final static String ACL_DELIM = ":";
	private final static int ACL_DELIM_LEN = ACL_DELIM.length();
	// These are the attributes that we want to present to the user.
	private String _name;
	private String _path;
	private boolean _isEnabled;
	private boolean _isReadOnly;
	private Set _aclHosts;
	private String _aclType;


/**
 * Default constructor.
 */
private DAFSExport() {
	super();
}


/**
 * Assumes an export table that uses _ENABLED, _PATH, _READWRITE, and
 * _ALLOWED or _DENIED for its keys.  Anything other than read_only is
 * read/write.  It also assumes that the the table contains either an
 * _ALLOWED key whose value is a Set, or a _DENIED key whose value is a Set.
 *
 * Notice that getFromRegistry converts the colon-delimited allow/deny
 * lists from the registry into a Set.  But, to save the allow/deny lists
 * as a colon-delimited list, the setACL method uses the DAFS command-line
 * interface.
 */
private DAFSExport(String name, Hashtable exportTable) {
	super();
	_name = name;
	// Only the exact value "read_only" makes the export read-only; a missing value or any other
	// value means read/write.
	_path = (String) exportTable.get(PATH_KEY);
	_isEnabled   = stringToBoolean((String) exportTable.get(ENABLED_KEY));
	String isReadOnly = (String) exportTable.get(READWRITE_KEY);
	if (isReadOnly == null || !(isReadOnly.equals(READ_ONLY) == true)) {
		_isReadOnly = false;
	} else {
		_isReadOnly = true;
	}
	Set allowedHosts = (Set) exportTable.get(ALLOWED_KEY);
	Set deniedHosts = (Set) exportTable.get(DENIED_KEY);
	// If both lists are present, the allow list wins. With neither, the set is empty and the type
	// is "".
	if (allowedHosts != null) {
		_aclHosts = allowedHosts;
		_aclType = ALLOWED;
	} else if (deniedHosts != null) {
		_aclHosts = deniedHosts;
		_aclType = DENIED;
	} else {
		_aclHosts = new HashSet();
		_aclType = "";
	}
}


/**
 * Assumes that a valid boolean registry setting will be "true", "on"
 * or "1".
 */
private boolean stringToBoolean(String theValue) {
	boolean value = false;
	// Matching is exact and case-sensitive; null gives false.
	if (theValue != null) {
		if (theValue.equals("true") == true
			|| theValue.equals("1") == true
			|| theValue.equals("on") == true) {
			value = true;
		}
	}
	return value;
}


/**
 * Assumes a registry key in the form
 * options.dafsd.export.<export>.<directive>
 */
private static String getName(String registryKey) {
	// For example, "options.dafsd.export.home.path" gives "home". A key with no dot after the
	// prefix returns the whole remainder.
	String name = registryKey.substring(EXPORTS_PREFIX_LEN);
	int nextDot = name.indexOf('.');
	if (nextDot != -1) {
		name = name.substring(0, nextDot);
	} else {
		ONTAP.syslog(
			7,
			"Attempt to get name may have failed."
				+ "  Didn't find expected '.' in registry key: '"
				+ registryKey
				+ "'");
	}
	return name;
}


/**
 * Assumes a registry key in the form
 * options.dafsd.export.<export>.<directive>
 */
private static String getExportKey(String registryKey, String name) {
	// The key must contain "<prefix><name>.", or substring throws.
	StringBuffer nameDotBuf = new StringBuffer();
	nameDotBuf.append(EXPORTS_PREFIX);
	nameDotBuf.append(name);
	nameDotBuf.append('.');
	String nameDotString = nameDotBuf.toString();
	int nameDotLength = nameDotString.length();
	return registryKey.substring(nameDotLength);
}


/**
 * Has to be package scope so DAFSServer can get at it.
 *
 * Uses the EXPORTS_PREFIX to grab all/any of the DAFS exports that are
 * instantiated in the registry.  Creates a new Hashtable of export tables,
 * where each export table stores key/value pairs for the registry.  So each
 * export gets its own key, which points to a hash table containing all of
 * the registry data for this export.
 *
 * Every key starting with access or deny holds a colon-delimited host list;
 * these are split on : and put into one Set per key.
 */
static Hashtable getFromRegistry() {
	Hashtable exports = new Hashtable();
	try {
		String fromBase = EXPORTS_PREFIX;
		String walkHandle = Registry.walkinit(fromBase);
		String iterator = null;
		while ((iterator = Registry.walknext(walkHandle)) != null) {
			String exportName = getName(iterator);
			String exportKey = getExportKey(iterator, exportName);
			String exportValue = Registry.get(iterator);
			// Get a handle on the hash table for the export name.
			Hashtable exportTable = (Hashtable) exports.get(exportName);
			if (exportTable == null) {
				exportTable = new Hashtable();
			}
			// The allow/deny list needs special treatment.
			if (exportKey.startsWith(ALLOWED_KEY)) {
				// The cast holds because only HashSets are ever stored under these two keys.
				Set aclHosts = (HashSet) exportTable.get(ALLOWED_KEY);
				if (aclHosts == null) {
					aclHosts = new HashSet();
				}
				StringTokenizer st =
					new StringTokenizer(exportValue, ACL_DELIM);
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					aclHosts.add(token);
				}
				exportTable.put(ALLOWED_KEY, aclHosts);
			} else if (exportKey.startsWith(DENIED_KEY)) {
				Set aclHosts = (HashSet) exportTable.get(DENIED_KEY);
				if (aclHosts == null) {
					aclHosts = new HashSet();
				}
				StringTokenizer st =
					new StringTokenizer(exportValue, ACL_DELIM);
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					aclHosts.add(token);
				}
				exportTable.put(DENIED_KEY, aclHosts);
			} else {
				exportTable.put(exportKey, exportValue);
			}
			// Now let's put it back in the daddy table.  Making sure.
			exports.put(exportName, exportTable);
		}
	} catch (IOException ioe) {
		ONTAP.syslog(
			7,
			"Unable to get list of DAFS exports from registry: "
				+ ioe.getMessage());
	}
	Hashtable daExports = new Hashtable();
	Iterator exportsIter = exports.keySet().iterator();
	while (exportsIter.hasNext()) {
		String name = (String) exportsIter.next();
		Hashtable exportTable = (Hashtable) exports.get(name);
		DAFSExport daExport = new DAFSExport(name, exportTable);
		daExports.put(name, daExport);
	}
	return daExports;
}


/**
 */
public String getName() {
	return _name;
}


/**
 */
public String getPath() {
	return _path;
}


/**
 */
public boolean isEnabled() {
	return _isEnabled;
}


/**
 */
public boolean isReadOnly() {
	return _isReadOnly;
}


/**
 * Invokes the DAFS CLI with the -r/-w switches to set the export to be 
 * read-only or read-write.  If we've got a return from the command, then 
 * we set _isReadOnly accordingly.  Otherwise, we don't change _isReadOnly.
 */
public Result setReadOnly(boolean readOnly, Credentials credential) {
	// An unchanged setting runs no command and reports success.
	if (readOnly == _isReadOnly) {
		// No need to set it.
		return new Result(true);
	}
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("export");
	argv.add("modify");
	if (readOnly == true) {
		argv.add("-r");
	} else {
		argv.add("-w");
	}
	argv.add(_name);
	Result result = ONTAP.systemGrab(argv, credential);
	try {
		// The cached flag changes only on a confirmed success; an unknown result leaves it as it
		// was.
		if (result.isOk() == true) {
			_isReadOnly = readOnly;
		}
	} catch (ResultUnknownException rue) {
	};
	return result;
}


/**
 */
public Set getACLHosts(boolean sorted) {
	// The sorted form is a TreeSet copy. The unsorted form is the export's own set, so changes
	// made by the caller alter this export.
	if (sorted == true) {
		Set aclHosts = new TreeSet(_aclHosts);
		return aclHosts;
	} else {
		return _aclHosts;
	}
}


/**
 */
public String getACLType() {
	return _aclType;
}


/**
 * Sets the export's host access list.  Hosts that don't fit into the
 * first 256-character "set" command are added one at a time.
 */
public Result setACL(Vector hosts, String aclType, Credentials cred) {
	// The aclType is either ALLOWED or DENIED.  This method hijacks the
	// parameter so it can use it more efficiently while parsing.
	aclType = Utilities.isNullOrBlank(aclType) == false && aclType.equals(DENIED) ? "-n" : null;
	StringBuffer hostNamesBuf = new StringBuffer(256);
	int startWithThisIndex = -1;
	boolean foundMax = false;
	// Packs hosts joined by ":" into at most 256 characters. At length 250, a 5-character host
	// fits (250+1+5=256), but a 6-character host does not. The first host that does not fit, and
	// every host after it, is added one per command.
	for (int i = 0; i < hosts.size() && foundMax == false; i++) {
		String host = (String) hosts.get(i);
		if (Utilities.isNullOrBlank(host) == false) {
			int bufLen = hostNamesBuf.length();
			int hostLen = host.length();
			// A first host longer than 256 characters sends "set" with an empty host string, then
			// adds every host individually.
			if (bufLen == 0) {
				if (hostLen <= 256) {
					hostNamesBuf.append(host);
				} else {
					startWithThisIndex = i;
					foundMax = true;
				}
			} else { // already have stuff in there
				if (bufLen + ACL_DELIM_LEN + hostLen <= 256) {
					hostNamesBuf.append(ACL_DELIM + host);
				} else {
					startWithThisIndex = i;
					foundMax = true;
				}
			}
		}
	}
	// Start with the "set" command.
	String doInitial = "set";
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("access");
	argv.add(doInitial);
	if (aclType != null) {
		argv.add(aclType);
	}
	argv.add("-h");
	argv.add(hostNamesBuf.toString());
	argv.add("-e");
	argv.add(_name);
	Result result = ONTAP.systemGrab(argv, cred);
	if (foundMax == true) {
		doInitial = "setting";
		String nextStep = "";
		try {
			// Stops at the first add whose merged result is not OK.
			for (int k = startWithThisIndex; result.isOk() == true && k < hosts.size(); k++) {
				nextStep = (String) hosts.get(k);
				argv.clear();
				argv.add(DAFS_CMD);
				argv.add("access");
				argv.add("add");
				if (aclType != null) {
					argv.add(aclType);
				}
				argv.add("-h");
				argv.add(nextStep);
				argv.add("-e");
				argv.add(_name);
				result.merge(ONTAP.systemGrab(argv, cred));
				doInitial = "adding";
			}
		} catch (ResultUnknownException rue) {
			// Output may already have been appended by previous failure.
			if (! result.hasOutput()) {
				StringBuffer message = new StringBuffer();
				message.append("Unknown result returned while ");
				message.append(doInitial);
				message.append(" host '");
				message.append(nextStep);
				message.append("' to export '");
				message.append(_name);
				message.append("'");
				result.append(message.toString());
			}
		}
	}
	return result;
}


/* (non-Javadoc)
 * @see java.lang.Comparable#compareTo(java.lang.Object)
 */
public int compareTo(Object o) {
	int returnValue = -1;
	// Orders by export name only; a null or foreign object always compares as -1.
	if (o == null || ! (o instanceof DAFSExport)) {
		return returnValue;
	}
	if (o == this) {
		return 0;
	}
	DAFSExport daExport = (DAFSExport) o;
	String name = getName();
	String compName = daExport.getName();
	returnValue = name.compareTo(compName);
	return returnValue;
}
}
