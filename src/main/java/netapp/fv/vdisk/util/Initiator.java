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
 * Represents an SCSI Initiator.
 */
public class Initiator {
	/**
	 * FCP initiator type string.
	 */
	public static final String TYPE_FCP = "FCP";
	/**
	 * iSCSI initiator type string.
	 */
	public static final String TYPE_ISCSI = "iSCSI";

	/**
	 * Use to access the name field from a Hashtable representation of this object.
	 */
	private static final String NAME_KEY = "name";
	/**
	 * Use to access the type field from a Hashtable representation of this object.
	 */
	private static final String TYPE_KEY = "type";
	/**
	 * Use to access the adapter field from a Hashtable representation of this object.
	 */
	private static final String ADAPTER_KEY = "adapter";
	/**
	 * Use to access the igroup field from a Hashtable representation of this object.
	 */
	private static final String IGROUP_KEY = "igroup";
	/**
	 * Use to access the index field from a Hashtable representation of this object.
	 */
	private static final String INDEX_KEY = "index";
		
	/**
	 * Common registry key prefix for target.initiator values.
	 */
	private static final String INITIATOR_REG_PREFIX = "status.target.initiator.";
	/**
	 * length of INITIATOR_REG_PREFIX
	 */
	private static final int INITIATOR_REG_PREFIX_LEN = INITIATOR_REG_PREFIX.length();
	
	/**
	 * A map of initiator index to Initiator object.
	 */
	private static Hashtable _initiatorsByIndex = null;
	/**
	 * A map of initiator name to Initiator object.
	 */
	private static Hashtable _initiatorsByName = null;

	/**
	 * The name of this initiator.
	 */
	private String _name;
	/**
	 * The type of this initiator.
	 */
	private String _type;
	/**
	 * The adapter this initiator is associated with.
	 */
	private String _adapter;
	/**
	 * The igroup(s) this initiator is associated with.
	 */
	private String _igroup;
	/**
	 * The index of this initiator object.
	 */
	private String _index;
	
	/**
	 * true if this object was generated from registry data.
	 */
	private boolean _fromFiler;

	/**
	 * Constructor.
	 */
	public Initiator() {
		_fromFiler = false;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 * 					The object's name.
	 * @param type
	 * 					The object's type.
	 * @param adapter
	 * 					The object's adapter path.
	 * @param igroup
	 * 					The object's igroup association(s).
	 */
	public Initiator(String name, String type, String adapter, String igroup) {
		_name = name;
		_type = type;
		_adapter = adapter;
		_igroup = igroup;
		_fromFiler = false;
	}

	/**
	 * Parses a string and initializes the object's fields from it. With the  
	 * the first token as _name, the second as _type, the third as  _adapter, 
	 * and the forth as _igroup; and all seperated by a tab character.  
	 * 
	 * @param line
	 * 					String to parse.
	 */
	public Initiator(String line) {
		// 1st .. 4th toks are name, type, adapter, igroup
		StringTokenizer tok = new StringTokenizer(line, "\t");
		
		// StringTokenizer skips empty tokens, so an empty field shifts the later ones left; fields
		// past the last token stay null.
		if (tok.hasMoreTokens()) {_name = tok.nextToken(); }
		if (tok.hasMoreTokens()) {_type = tok.nextToken(); }
		if (tok.hasMoreTokens()) {_adapter = tok.nextToken(); }
		if (tok.hasMoreTokens()) {_igroup = tok.nextToken(); }
	}
	
	/**
	 * Constructor. Private so that only the static methods can create an 
	 * initiator object from the Hashtable representation.  
	 * 
	 * @param props
	 * 					Hash table representing the object.
	 */
	private Initiator(Hashtable props) {
		_fromFiler = true;
		
		_name = (String)props.get(NAME_KEY);
		_type = (String)props.get(TYPE_KEY);
		_adapter = (String)props.get(ADAPTER_KEY);
		_igroup = (String)props.get(IGROUP_KEY);
		_index = (String)props.get(INDEX_KEY);	
	}

	/**
	 * Gets an Initiator instance from a given name.
	 * 
	 * @param name
	 * 					The name of the requested initiator.
	 * @return
	 * 					An Initiator instance representing the requested initiator.
	 * @throws IOException
	 */
	public static Initiator getFilerInitiatorByName(String name) throws IOException {
		// Loaded on first use; later calls see the cached data until refresh() runs again.
		if (_initiatorsByName == null) {
			refresh();
		}
		
		return (Initiator)_initiatorsByName.get(name);
	}

	/**
	 * Gets an Initiator instance from a given index.
	 * 
	 * @param index
	 * 					The index of the requested initator.
	 * @return
	 * 					An Initiator instance representing the requested initator.
	 * @throws IOException
	 */
	public static Initiator getFilerInitiatorByIndex(String index) throws IOException {
		if (_initiatorsByIndex == null) {
			refresh();
		}
		
		return (Initiator)_initiatorsByIndex.get(index);
	}

	/**
	 * Gets a set of all the root initiator names.
	 * 
	 * @param sort
	 * 					Set to true to sort the result alphabetically.
	 * @return
	 * 					A Set of the root initiator names.
	 * @throws IOException
	 */
	public static Set getInitiatorNames(boolean sort) throws IOException {
		if (_initiatorsByName == null) {
			refresh();
		}
		
		if (sort) {
			return new TreeSet(_initiatorsByName.keySet());
		} else {
			// Unsorted, this is the live key view of the cached map, not a copy; it stops tracking
			// once refresh() replaces the map.
			return _initiatorsByName.keySet();
		}
	}

	/**
	 * Gets a set of the named Initiator objects.
	 * 
	 * @return
	 * 					A set of named Initiator objects.
	 * @throws IOException
	 */
	public static Set getInitiators() throws IOException {
		if (_initiatorsByName == null) {
			refresh();
		}
		return new HashSet(_initiatorsByName.values());
	}

	/**
	 * Gets the Initiator's name
	 * @return
	 * 					The Initiator's name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Gets the Initiator's type
	 * @return
	 * 					The Initiator's type
	 */
	public String getType() {
		return _type;
	}

	/**
	 * Gets the adapters the Initiator is associated with
	 * @return
	 * 					The Initiator's adapter associations. Can be null.
	 */
	public String getAdapter() {
		return _adapter;
	}

	/**
	 * Gets the Initiator's igroups
	 * @return
	 * 					The Initiator's igroup associations. Can be null.
	 */
	public String getIGroup() {
		return _igroup;
	}

	/**
	 * Converts the Initiator to it's string representation. With the  
	 * the first token as _name, the second as _type, the third as  _adapter, 
	 * and the forth as _igroup; and all seperated by a tab character.  
	 */
	public String toString() {
		// Null fields are written as "null", which the String constructor reads back as the
		// literal text "null".
		String str = _name;
		str += "\t" + _type;
		str += "\t" + _adapter;
		str += "\t" + _igroup;
		return str;
	}

	/**
	 * Updates the cached representation of the filer's initiators by 
	 * walking the filer's registry.
	 */
	public static synchronized void refresh() throws IOException {
		String key, data;
	
		Hashtable inits = new Hashtable();
		Hashtable iniNames = new Hashtable();

		// Keys have the form prefix, index, '.', field. For "status.target.initiator.3.name" the
		// suffix is "3.name", the index "3" and the field "name".
		String w = Registry.walkinit(INITIATOR_REG_PREFIX);
		while ((key = Registry.walknext(w)) != null) {
			String suf = key.substring(INITIATOR_REG_PREFIX_LEN);
			data = Registry.get(key);

			// A suffix with no '.' makes indexOf return -1 and substring throw
			// StringIndexOutOfBoundsException, so every key under the prefix must carry a field
			// part after the index.
			String index = suf.substring(0, suf.indexOf('.'));
			key = suf.substring(suf.indexOf('.')+1);

			Hashtable iniProp = (Hashtable)inits.get(index);
			if (iniProp == null) {
				iniProp = new Hashtable();
			}
			
			if (key.equals(NAME_KEY)) {
				iniNames.put(index, data);
			}

			iniProp.put(key, data);
			inits.put(index, iniProp);
		}
		Iterator i = inits.keySet().iterator();
		_initiatorsByName = new Hashtable();
		while (i.hasNext()) {
			String index = (String)i.next();
			String name = (String)iniNames.get(index);
			Hashtable iniProp = (Hashtable)inits.get(index);
			// Added after the walk, so it overrides any registry field also called "index".
			iniProp.put(INDEX_KEY, index);
			Initiator ini = new Initiator(iniProp);
			// Hashtable rejects a null key, so an index without a name field makes this throw
			// NullPointerException. With two indexes sharing a name, only one stays here, picked
			// by Hashtable iteration order, while both stay in the index map.
			_initiatorsByName.put(name, ini);
			// Replacing the value of an existing key is not a structural change, so the key
			// iterator stays valid while the property tables are swapped for Initiator objects.
			inits.put(index, ini);
		}
		_initiatorsByIndex = inits;
	}
	
	/**
	 * For a given initiator node name, returns it's normalized form (no "0x"
	 * prefixing, not hex delimited).
	 * 
	 * @param nodeName
	 * 					The name to normalize
	 * @return
	 * 					Normailzed representation of the parameter
	 */
	public static String normalizeNodeName(String nodeName) {
		// null/blank
		if (Utilities.isNullOrBlank(nodeName)) {
			return "";
		}
		
		// iSCSI name?
		if (nodeName.startsWith("iqn.") || nodeName.startsWith("eui.")) {
			// iSCSI names are only lower-cased; colons are kept.
			return nodeName.toLowerCase();
		}

		// strip '0x' if necessary
		if (nodeName.startsWith("0x")) {
			// A bare "0x" is kept and returned as "0x". Only the lower-case prefix is stripped, so
			// "0X10" comes back as "0x10".
			if (nodeName.length() > 2) {
				nodeName = nodeName.substring(2);
			}
		}
		
		// strip ':' if necessary
		String tmp = "";
		if (nodeName.indexOf(":") != -1) {
			// Empty tokens are dropped, so "0x10:0A::FF" gives "100aff", the same as "10:0a:ff".
			StringTokenizer tok = new StringTokenizer(nodeName, ":");
			while (tok.hasMoreTokens()) {
				tmp += tok.nextToken();
			}
		} else {
			tmp = nodeName;
		}
		
		return tmp.toLowerCase();
	}
}
