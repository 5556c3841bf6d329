package netapp.fv.vdisk.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import netapp.util.Registry;
import netapp.util.Utilities;

/**
 * Represents an SCSI Target igroup.
 */
public class InitiatorGroup {
	/**
	 * Use to set the OS to default
	 */
	public static final String OS_DEFAULT = "default";
	/**
	 * Use to set the OS to Windows
	 */
	public static final String OS_WINDOWS = "windows";
	/**
	 * Use to set the OS to Solaris
	 */
	public static final String OS_SOLARIS = "solaris";
	/**
	 * Use to set the OS to HP-UX
	 */
	public static final String OS_HPUX = "hpux";
	/**
	 * Use to set the OS to AIX
	 */
	public static final String OS_AIX = "aix";
	/**
	 * Use to set the OS to Linux
	 */
	public static final String OS_LINUX = "linux";
	/**
	 * Use to set the OS to NetWare
	 */
	public static final String OS_NETWARE = "netware";
	/**
	 * Use to set the OS to VMware
	 */
	public static final String OS_VMWARE = "vmware";
	/**
	 * Maps OS type to GUI display string.
	 */
	private static final Hashtable OS_DISPLAY_STRINGS;
	static {
		OS_DISPLAY_STRINGS = new Hashtable();
		OS_DISPLAY_STRINGS.put(OS_DEFAULT, 	"Default");
		OS_DISPLAY_STRINGS.put(OS_SOLARIS, 	"Solaris");
		OS_DISPLAY_STRINGS.put(OS_WINDOWS, 	"Windows");
		OS_DISPLAY_STRINGS.put(OS_HPUX, 	"HP-UX");
		OS_DISPLAY_STRINGS.put(OS_AIX, 		"AIX");
		OS_DISPLAY_STRINGS.put(OS_LINUX, 	"Linux");
		OS_DISPLAY_STRINGS.put(OS_NETWARE, 	"NetWare");
		OS_DISPLAY_STRINGS.put(OS_VMWARE, 	"VMware");
	}
	
	
	/**
	 * FCP igroup type string.
	 */
	public static final String TYPE_FCP = "FCP";
	/**
	 * iSCSI igroup type string.
	 */
	public static final String TYPE_ISCSI = "iSCSI";

	/**
	 * Use to access the name field from a Hashtable representation of this object.
	 */
	private static final String NAME_KEY = "name";
	/**
	 * Use to access the index field from a Hashtable representation of this object.
	 */
	private static final String INDEX_KEY = "index";
	/**
	 * Use to access the type field from a Hashtable representation of this object.
	 */
	private static final String TYPE_KEY = "type";
	/**
	 * Use to access the node names from a Hashtable representation of this object.
	 */
	private static final String NODE_NAME_KEY = "node";
		
	/**
	 * Common registry key prefix for target.igroup values.
	 */
	private static final String IGROUP_REG_PREFIX = "status.target.igroup.";
	/**
	 * Length of IGROUP_REG_PREFIX
	 */
	private static final int IGROUP_REG_PREFIX_LEN = IGROUP_REG_PREFIX.length();
	/**
	 * Prefix to a node registry key.
	 */
	private static final String NODE_NAME_KEY_PREFIX = "node.";

	/**
	 * A map of igroup index to InitiatorGroup object.
	 */
	private static Hashtable _igroupsByIndex = null;
	/**
	 * A map of root igroup name to InitiatorGroup object.
	 */
	private static Hashtable _igroupsByName = null;

	/**
	 * The name of this igroup.
	 */
	private String _name;
	/**
	 * The index of this igroup.
	 */
	private String _index;
	/**
	 * The protocol this igroup is associated with.
	 */
	private String _type;
	/**
	 * The OS this igroup is associated with.
	 */
	private String _os;
	/**
	 * The node names this igroup contains.
	 */
	private Set _nodeNames;
	/**
	 * The normalized node names this igroup contains.
	 */
	private Set _normedNodeNames;
	/**
	 * true if this object was generated from registry data.
	 */
	private boolean _fromFiler;

	/**
	 * Constructor.
	 * 
	 * @param name
	 * 					Name of the igroup.
	 * @param type
	 * 					The type (iSCSI, FCP, etc.) of the igroup.
	 * @param os
	 * 					The os family of the igroup.
	 * @param nodeNames
	 * 					A Set of the inititators associated with this igroup.
	 */
	public InitiatorGroup(String name, String type, String os, Set nodeNames) {
		_name = name;
		_type = type;
		_os = os;
		// The caller's set is kept, not copied. The normalized set is computed once here, so later
		// changes to the caller's set do not reach it.
		_nodeNames = nodeNames;
		// With a null set, both getNodeNames variants return null.
		if (nodeNames != null) {
			_normedNodeNames = normalizeNodeNames(nodeNames);
		}
	}

	/**
	 * Constructor. Parses the given string and create an igroup object from 
	 * it.
	 * 
	 * @param line
	 * 					String representing the object.
	 */
	public InitiatorGroup(String line) {
		// 1st .. 3rd toks are name, type, os; the rest are node names
		StringTokenizer tok = new StringTokenizer(line, "\t");
		
		if (tok.hasMoreTokens()) {_name = tok.nextToken(); }
		if (tok.hasMoreTokens()) {_type = tok.nextToken(); }
		if (tok.hasMoreTokens()) {_os = tok.nextToken(); }
		
		// Always a fresh set, so igroups parsed from a line never have null node names; duplicate
		// tokens collapse into one.
		_nodeNames = new HashSet();
		while (tok.hasMoreTokens()) {_nodeNames.add(tok.nextToken()); }
		_normedNodeNames = normalizeNodeNames(_nodeNames);
	}
	
	/**
	 * Constructor. Private so that only the static methods can create an 
	 * igroup object from the Hashtable representation.  
	 * 
	 * @param props
	 * 					Hash table representing the object.
	 */
	private InitiatorGroup(Hashtable props) {
		_fromFiler = true;
		
		_name = (String)props.get(NAME_KEY);
		_index = (String)props.get(INDEX_KEY);		
		_type = (String)props.get(TYPE_KEY);		
		_nodeNames = (Set)props.get(NODE_NAME_KEY);		
		// Absent when the igroup has no node fields; the empty set keeps getNodeNames non-null for
		// registry igroups.
		if (_nodeNames == null) {
			_nodeNames = new HashSet();
		}
		_normedNodeNames = normalizeNodeNames(_nodeNames);
	}

	/**
	 * Gets an InitiatorGroup instance from a given name.
	 * 
	 * @param name
	 * 					The name of an igroup.
	 * @return
	 * 					An InitatorGroup object that represents the named igroup.
	 * @throws IOException
	 */
	public static InitiatorGroup getFilerIGroupByName(String name) throws IOException {
		// Loaded on first use; later calls see the cached data until refresh() runs again.
		if (_igroupsByName == null) {
			refresh();
		}
		
		return (InitiatorGroup)_igroupsByName.get(name);
	}

	/**
	 * Gets an InitiatorGroup instance from a given index.
	 * 
	 * @param index
	 * 					The index of an igroup.
	 * @return
	 * 					An InitatorGroup object that represents the indexed igroup.
	 * @throws IOException
	 */
	public static InitiatorGroup getFilerIGroupByIndex(String index) throws IOException {
		if (_igroupsByIndex == null) {
			refresh();
		}
		
		return (InitiatorGroup)_igroupsByIndex.get(index);
	}

	/**
	 * Gets a set of all the root igroup names.
	 * 
	 * @param sort
	 * 					Set true to sort the names alphabetically.
	 * @return
	 * 					A set of the root igroup names.
	 * @throws IOException
	 */
	public static Set getIGroupNames(boolean sort) throws IOException {
		if (_igroupsByName == null) {
			refresh();
		}
		
		if (sort) {
			return new TreeSet(_igroupsByName.keySet());
		} else {
			// Unsorted, this is the live key view of the cached map, not a copy; it stops tracking
			// once refresh() replaces the map.
			return _igroupsByName.keySet();
		}
	}

	/**
	 * Gets a set of all the named InitiatorGroup objects.
	 * 
	 * @return
	 * 					A set of the named InitiatorGroup objects.
	 * @throws IOException
	 */
	public static Set getIGroups() throws IOException {
		if (_igroupsByName == null) {
			refresh();
		}
		
		return new HashSet(_igroupsByName.values());
	}

	/**
	 * Gets the InitiatorGroup's name.
	 * @return
	 * 					The InitiatorGroup's name.
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Gets the InitiatorGroup's index.
	 * @return
	 * 					The InitiatorGroup's index.
	 */
	public String getIndex() {
		return _index;
	}

	/**
	 * Gets the InitiatorGroup's type.
	 * @return
	 * 					The InitiatorGroup's type.
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Gets the InitiatorGroup's OS family.
	 * @return
	 * 					The InitiatorGroup's OS family.
	 */
	public String getOS() {
		return _os;
	}

	/**
	 * Gets the GUI OS string for the given filer OS type.
	 * @param os
	 * 					String representing a supported OS type. 
	 * @return
	 * 					The GUI OS string for the given filer OS type. Or 
	 * an empty string
	 */
	public static String getOSDisplayString(String os) {
		// Blank input and codes missing from the table both give "", never null. The lookup is
		// case-sensitive, so "Linux" is not found.
		if (Utilities.isNullOrBlank(os)) {
			return "";
		}
		String dispName = (String)OS_DISPLAY_STRINGS.get(os);
		if (dispName == null) {
			return "";
		} else {
			return dispName;
		}
	}

	/**
	 * Gets the GUI OS string for this object's OS family.
	 * @return
	 * 					The GUI OS string for this object's OS family. Or an empty 
	 * string. 
	 */
	public String getOSDisplayString() {
		return getOSDisplayString(_os);
	}

	/**
	 * Gets a set of the names of the initiators associated with the InitiatorGroup
	 * 
	 * @return
	 * 					A set of the InitiatorGroup names.
	 */
	public Set getNodeNames() {
		return getNodeNames(false);
	}

	/**
	 * Gets a set of the names of the initiators associated with the InitiatorGroup
	 * 
	 * @param normal
	 * 					true if the returned names should be normalized.
	 * @return
	 * 					A set of the InitiatorGroup names.
	 */
	public Set getNodeNames(boolean normal) {
		if (normal) {
			// Both variants return the internal sets, not copies.
			return _normedNodeNames;
 		} else {
			return _nodeNames;
		}
	}

	/**
	 * Converts the InitiatorGroup into it's string representation.
	 */
	public String toString() {
		String str = _name;
		str += "\t" + _type;
		str += "\t" + _os;
		// HashSet order is unspecified, so node names may come out in a different order each time,
		// but parsing the line back yields the same set. A null type or OS is written as "null".
		if (_nodeNames != null) {
			Iterator names = _nodeNames.iterator();
			while (names.hasNext()) {
				str += "\t" + (String) names.next();
			}
		}
		return str;
	}

	/**
	 * Updates the cached representation of the filer's igroups by walking the
	 * filer's registry.
	 */
	public static synchronized void refresh() throws IOException {
		String key, data;
	
		Hashtable igroups = new Hashtable();
		Hashtable igroupNames = new Hashtable();

		String w = Registry.walkinit(IGROUP_REG_PREFIX);
		while ((key = Registry.walknext(w)) != null) {
			String suf = key.substring(IGROUP_REG_PREFIX_LEN);
			data = Registry.get(key);

			// For "status.target.igroup.2.node.0" the index is "2" and the field "node.0". A key
			// with no '.' after the prefix makes substring throw StringIndexOutOfBoundsException.
			String index = suf.substring(0, suf.indexOf('.'));
			key = suf.substring(suf.indexOf('.')+1);

			Hashtable iniProp = (Hashtable)igroups.get(index);
			if (iniProp == null) {
				iniProp = new Hashtable();
				// Set only when the table is first made, so a later registry field named "index"
				// overwrites it.
				iniProp.put(INDEX_KEY, index);
			}
			
			// Every "node." field goes into one set stored under "node" rather than as its own
			// entry. Equal node values collapse into one, and none of them reach the name map.
			if (key.startsWith(NODE_NAME_KEY_PREFIX)) {
				HashSet hs = (HashSet)iniProp.get(NODE_NAME_KEY);
				if (hs == null) {
					hs = new HashSet();
				}
				hs.add(data);
				iniProp.put(NODE_NAME_KEY, hs);
			} else {
				if (key.equals(NAME_KEY)) {
					igroupNames.put(index, data);
				}
				iniProp.put(key, data);
			}
			igroups.put(index, iniProp);
		}

		Iterator i = igroups.keySet().iterator();
		_igroupsByName = new Hashtable();
		while (i.hasNext()) {
			String index = (String)i.next();
			String name = (String)igroupNames.get(index);

			Hashtable iniProp = (Hashtable)igroups.get(index);
			InitiatorGroup ig = new InitiatorGroup(iniProp);
			// Hashtable rejects a null key, so each index needs a name field or this throws
			// NullPointerException. With duplicate names only one igroup stays reachable by name,
			// while all stay in the index map.
			_igroupsByName.put(name, ig);
			// Replacing the value of an existing key is not a structural change, so the key
			// iterator stays valid.
			igroups.put(index, ig);
		}
		_igroupsByIndex = igroups;
	}

	/**
	 * Returns a set of the name of normalized Initiator node names.
	 * 
	 * @param nodeNames
	 * 						Set of the unnormalized node names
	 * @return
	 * 						Set of the node names representing normalized Initiator
	 * names
	 */
	public static Set normalizeNodeNames(Set nodeNames) {
		// Distinct raw names can collapse to one normalized name: "0x10:0A" and "100a" both give
		// "100a". The result can therefore be smaller than the input. A null set throws
		// NullPointerException.
		HashSet returnMe = new HashSet();
		
		Iterator names = nodeNames.iterator();
		while (names.hasNext()) {
			String name = (String)names.next();
			returnMe.add(Initiator.normalizeNodeName(name));
		}
		
		return returnMe;
	}
}
