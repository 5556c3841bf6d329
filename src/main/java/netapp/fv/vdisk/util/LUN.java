/*
 * Models a storage LUN together with its group mappings, and also caches every LUN found in the
 * registry under "status.vdisk.". refresh walks those registry keys and groups the values into one
 * property table per LUN index, with "export." keys nested per group. It then builds one LUN per
 * index through the private constructor and swaps in two static caches, one keyed by index and one
 * by name. The static lookups call refresh only while their cache is still null, so later changes
 * in the registry are seen only after an explicit refresh. Instances built with the public
 * constructor are filled through setters instead. Static helpers turn a type id into a display
 * label or a minimum size.
 */
package netapp.fv.vdisk.util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import netapp.util.Registry;
import netapp.util.Utilities;

public class LUN {
    public static final String TYPE_IMAGE = "image";
	public static final String TYPE_SOLARIS = "solaris";
	public static final String TYPE_WINDOWS = "windows";
	public static final String TYPE_HPUX = "hpux";
	public static final String TYPE_AIX = "aix";
	public static final String TYPE_LINUX = "linux";
	public static final String TYPE_NETWARE = "netware";
	public static final String TYPE_VMWARE = "vmware";
	public static final String TYPE_VLD = "vld";

	/**
	 * Maps each TYPE_ constant to its label and is filled once in the static block;
	 * getTypeDisplayString reads it.
	 */
	private static final Hashtable TYPE_DISPLAY_STRINGS = new Hashtable();

    public static final long MIN_SIZE_IMAGE = 4194304;
	public static final long MIN_SIZE_SOLARIS = 4194304;
	public static final long MIN_SIZE_WINDOWS = 32901120;
	public static final long MIN_SIZE_HPUX = 4194304;
	public static final long MIN_SIZE_AIX = 4194304;
	public static final long MIN_SIZE_LINUX = 4194304;
	public static final long MIN_SIZE_VLD = 32901120;

    /**
     * Has entries for every type except netware and vmware, so getMinSizeForType gives those two
     * the Solaris fallback.
     */
    private static final Hashtable MIN_SIZES = new Hashtable();

	/**
	 * Property names in the per-index tables that refresh builds; apart from "export", which holds
	 * the nested group tables, they are the registry key suffixes used verbatim.
	 */
	private static final String MAP_KEY = "export";
	private static final String NAME_KEY = "name";
	private static final String INDEX_KEY = "index";
	private static final String COMMENT_KEY = "comment";
	private static final String CONVERTED_SIZE_KEY = "size_converted";
	private static final String CONVERTED_SIZE_UNITS_KEY = "size_converted_units";
	private static final String RAW_SIZE_KEY = "size_raw";
	private static final String STATUS_KEY = "status";
	private static final String SERIAL_NUMBER_KEY = "serial_number";
	private static final String SPACE_RESERVED_KEY = "space_reserved";
	private static final String TYPE_KEY = "type";

	/**
	 * Stripped from every walked key, so "status.vdisk.3.name" leaves "3.name"; the lengths are
	 * computed once for the substring calls.
	 */
	private static final String LUN_REG_PREFIX = "status.vdisk.";
	private static final int LUN_REG_PREFIX_LEN = LUN_REG_PREFIX.length();
	private static final String MAP_KEY_PREFIX = "export.";
	private static final int MAP_KEY_PREFIX_LEN = MAP_KEY_PREFIX.length();

	/**
	 * Both are null until the first refresh and are replaced as whole tables, never edited in
	 * place.
	 */
	private static Hashtable _lunsByIndex = null;
	private static Hashtable _lunsByName = null;

	private String _name;
	private String _index;
	private String _comment;
	private String _convertedSize;
	private String _convertedSizeUnits;
	private String _rawSize;
	private String _status;
	private String _serialNumber;
	private boolean _spaceReserved;
	private String _type;

	/**
	 * Both hold the same LUNMap objects, the table keyed by group name; both are null until the
	 * first map is parsed or added, and addMap/removeMap keep them in step.
	 */
	private Hashtable _mapsTable;
	private HashSet _maps;

	/**
	 * True only for objects built by refresh through the private constructor.
	 */
	private boolean _fromFiler;

	static {
	    TYPE_DISPLAY_STRINGS.put(TYPE_IMAGE, "Image");
	    TYPE_DISPLAY_STRINGS.put(TYPE_SOLARIS, "Solaris");
	    TYPE_DISPLAY_STRINGS.put(TYPE_WINDOWS, "Windows");
	    TYPE_DISPLAY_STRINGS.put(TYPE_HPUX, "HP-UX");
	    TYPE_DISPLAY_STRINGS.put(TYPE_AIX, "AIX");
	    TYPE_DISPLAY_STRINGS.put(TYPE_LINUX, "Linux");
			TYPE_DISPLAY_STRINGS.put(TYPE_NETWARE, "NetWare");
			TYPE_DISPLAY_STRINGS.put(TYPE_VMWARE, "VMware");
			TYPE_DISPLAY_STRINGS.put(TYPE_VLD, "VLD");

	    MIN_SIZES.put(TYPE_IMAGE, new Long(MIN_SIZE_IMAGE));
	    MIN_SIZES.put(TYPE_SOLARIS, new Long(MIN_SIZE_SOLARIS));
	    MIN_SIZES.put(TYPE_WINDOWS, new Long(MIN_SIZE_WINDOWS));
	    MIN_SIZES.put(TYPE_HPUX, new Long(MIN_SIZE_HPUX));
	    MIN_SIZES.put(TYPE_AIX, new Long(MIN_SIZE_AIX));
	    MIN_SIZES.put(TYPE_LINUX, new Long(MIN_SIZE_LINUX));
			MIN_SIZES.put(TYPE_VLD, new Long(MIN_SIZE_VLD));

	}

	public LUN() {
	    _fromFiler = false;
	}

	/**
	 * Reads the per-index table that refresh assembled; absent keys leave fields null, and space
	 * reservation is true only for exactly "yes".
	 */
	private LUN(Hashtable values) {
	    _fromFiler = true;

	    _name = (String)values.get(NAME_KEY);
	    _index = (String)values.get(INDEX_KEY);
	    _comment = (String)values.get(COMMENT_KEY);
	    _convertedSize = (String)values.get(CONVERTED_SIZE_KEY);
	    _convertedSizeUnits = (String)values.get(CONVERTED_SIZE_UNITS_KEY);
	    _rawSize = (String)values.get(RAW_SIZE_KEY);
	    _status = (String)values.get(STATUS_KEY);
	    _serialNumber = (String)values.get(SERIAL_NUMBER_KEY);
	    String tmp = (String)values.get(SPACE_RESERVED_KEY);
	    _spaceReserved = (tmp == null ? false : tmp.equals("yes"));
	    _type = (String)values.get(TYPE_KEY);

	    // Group name to property table; when there is none both map fields stay null, so hasMaps
	    // is false and getMaps returns null.
	    Hashtable maps = (Hashtable)values.get(MAP_KEY);

	    if(maps != null) {
		_mapsTable = new Hashtable();
		_maps = new HashSet();

		Iterator i = maps.values().iterator();

		while(i.hasNext()) {
		    LUNMap map = new LUNMap((Hashtable)i.next());

		    _mapsTable.put(map.getGroupName(), map);
		    _maps.add(map);
		}
	    }
	}

	/**
	 * Loads the cache only on first use and returns null for an unknown name.
	 */
	public static LUN getFilerLUNByName(String name) throws IOException {
	    if(_lunsByName == null) {
		refresh();
	    }

	    return (LUN)_lunsByName.get(name);
	}

	public static LUN getFilerLUNByIndex(String index) throws IOException {
	    if(_lunsByIndex == null) {
		refresh();
	    }

	    return (LUN)_lunsByIndex.get(index);
	}

	public static Set getLUNNames(boolean asTreeSet) throws IOException  {
	    if(_lunsByName == null) {
		refresh();
	    }

	    // Hashtable.keySet is backed by the cache itself, so the unsorted result tracks it; the
	    // TreeSet is a sorted copy.
	    return (asTreeSet ? new TreeSet(_lunsByName.keySet()) : _lunsByName.keySet());
	}

	public static Set getLUNs() throws IOException {
	    if(_lunsByName == null) {
		refresh();
	    }

	    // A copy, so changing it leaves the cache untouched.
	    return new HashSet(_lunsByName.values());
	}

	public void setName(String name) {
	    _name = name;
	}

	public String getName() {
	    return _name;
	}

	public void setIndex(String index) {
	    _index = index;
	}

	public String getIndex() {
	    return _index;
	}

	public void setComment(String comment) {
	    _comment = comment;
	}

	public String getComment() {
	    return _comment;
	}

	/**
	 * Creates both collections on the first call, so a LUN built with the public constructor needs
	 * no setup before maps are added.
	 */
	public void addMap(LUNMap map) {
	    if(_maps == null) {
		_maps = new HashSet();
		_mapsTable = new Hashtable();
	    }

	    _maps.add(map);
	    _mapsTable.put(map.getGroupName(), map);
	}

	/**
	 * The set drops the entry equal to map by group and virtual LUN; the table drops whatever
	 * entry is stored under that group name.
	 */
	public void removeMap(LUNMap map) {
	     if(_maps != null) {
		 _maps.remove(map);
		 // the table is keyed by group name
		 if(map.getGroupName() != null) {
		     _mapsTable.remove(map.getGroupName());
		 }
	     }
	}

	/**
	 * Fetches the stored object first so that the set removes that same instance.
	 */
	public void removeMap(String group) {
	    if(_mapsTable != null) {
		if(_mapsTable.containsKey(group)) {
		    LUNMap temp = (LUNMap)_mapsTable.get(group);

		    _maps.remove(temp);

		    _mapsTable.remove(group);
		}
	    }
	}

	/**
	 * Null when the LUN has no maps; the sorted copy orders by LUNMap.compareTo, that is by
	 * "group\tvirtualLUN".
	 */
	public Set getMaps(boolean asTreeSet) {
	    return (asTreeSet && _maps != null ? new TreeSet(_maps) : _maps);
	}

	public boolean hasMapFor(String group) {
	    return (_mapsTable != null && _mapsTable.containsKey(group));
	}

	public boolean hasMaps() {
	    return (_mapsTable != null && _mapsTable.size() != 0);
	}

	public LUNMap getMap(String group) {
	    return (_mapsTable != null ? (LUNMap)_mapsTable.get(group) : null);
	}

	public void setConvertedSize(String convertedSize) {
	    _convertedSize = convertedSize;
	}

	public String getConvertedSize() {
	    return _convertedSize;
	}

	public void setConvertedSizeUnits(String convertedSizeUnits) {
	    _convertedSizeUnits = convertedSizeUnits;
	}

	public String getConvertedSizeUnits() {
	    return _convertedSizeUnits;
	}

	public void setRawSize(String rawSize) {
	    _rawSize = rawSize;
	}

	public String getRawSize() {
	    return _rawSize;
	}

    /**
     * Divides by 1024 while the value is strictly above 1024, up to TB, and prints at most three
     * decimals: 1572864 gives 1536 KB and then "1.5&nbsp;MB", while 1048576 stops at
     * "1024&nbsp;KB". A null or non-numeric raw size is echoed with "&nbsp;Bytes".
     */
    public String getDisplaySize() {
        NumberFormat df = new DecimalFormat("#.###");
        long raw;

        try {
            raw = Long.parseLong(_rawSize);
        } catch(NumberFormatException nfe) {
            return new StringBuffer().append(_rawSize).append("&nbsp;Bytes").toString();
        }

        double tmp = raw;
        String units = "Bytes";

        if(tmp > 1024) {
            units = "KB";
            tmp /= 1024;
        }
        if(tmp > 1024) {
            units = "MB";
            tmp /= 1024;
        }
        if(tmp > 1024) {
            units = "GB";
            tmp /= 1024;
        }
        if(tmp > 1024) {
            units = "TB";
            tmp /= 1024;
        }
        return new StringBuffer().append(df.format(tmp)).append("&nbsp;").append(units).toString();
    }

    public void setStatus(String status) {
	    _status = status;
	}

	public String getStatus() {
	    return _status;
	}

	public void setSerialNumber(String serialNumber) {
	    _serialNumber = serialNumber;
	}

	public String getSerialNumber() {
	    return _serialNumber;
	}

	public void setSpaceReserved(boolean spaceReserved) {
	    _spaceReserved = spaceReserved;
	}

	public boolean isSpaceReserved() {
	    return _spaceReserved;
	}

	public void setType(String type) {
	    _type = type;
	}

	public String getType() {
	    return _type;
	}

	/**
	 * Returns "" instead of null for blank or unknown types, so callers can print the result
	 * directly.
	 */
	public static String getTypeDisplayString(String type) {
	    if(Utilities.isNullOrBlank(type)) {
		return "";
	    }

	    String tmp = (String)TYPE_DISPLAY_STRINGS.get(type);

	    if(tmp == null) {
		return "";
	    }

	    return tmp;
	}

	public String getTypeDisplayString() {
	    return getTypeDisplayString(this._type);
	}

	public boolean isFromFiler() {
	    return _fromFiler;
	}

	/**
	 * Blank or unmapped types fall back to MIN_SIZE_SOLARIS rather than failing.
	 */
	public static long getMinSizeForType(String type) {
	    if(Utilities.isNullOrBlank(type)) {
		return MIN_SIZE_SOLARIS;
	    }

	    Long tmp = (Long)MIN_SIZES.get(type);

	    if(tmp == null) {
		return MIN_SIZE_SOLARIS;
	    }

	    return tmp.longValue();
	}

	/**
	 * Synchronized on the class, so two refreshes never interleave; the readers are not
	 * synchronized. Example: "status.vdisk.3.name"="lun0" becomes props{index=3, name=lun0} and
	 * names{3=lun0}.
	 */
	public static synchronized void refresh() throws IOException {
	    Hashtable byIndex = new Hashtable();

	    Hashtable names = new Hashtable();

	    String regKey;
	    String handle = Registry.walkinit(LUN_REG_PREFIX);

	    while((regKey = Registry.walknext(handle)) != null) {
		String tmp = regKey.substring(LUN_REG_PREFIX_LEN);

		String key = tmp;
		String value = Registry.get(regKey);
		// The index is the text before the first dot; a key with no dot after the prefix makes
		// substring throw StringIndexOutOfBoundsException.
		String index = tmp.substring(0, tmp.indexOf('.'));
		key = key.substring(key.indexOf('.') + 1);

		Hashtable props = (Hashtable)byIndex.get(index);

		if(props == null) {
		    props = new Hashtable();
		    // Seeds the index so that the constructor can read it even though no registry key
		    // carries it.
		    props.put(INDEX_KEY, index);
		}

		// "3.export.g1.virtual_lun" leaves "g1.virtual_lun", giving group "g1" and property
		// "virtual_lun" in props.export.g1.
		if(key.startsWith(MAP_KEY_PREFIX)) {
		    key = key.substring(MAP_KEY_PREFIX_LEN);

		    String group = key.substring(0, key.indexOf('.'));
		    key = key.substring(key.indexOf('.') + 1);

		    Hashtable maps = (Hashtable)props.get(MAP_KEY);

		    if(maps == null) {
			maps = new Hashtable();
		    }

		    Hashtable thisMap = (Hashtable)maps.get(group);

		    if(thisMap == null) {
			thisMap = new Hashtable();
		    }

		    thisMap.put(key, value);

		    maps.put(group, thisMap);

		    props.put(MAP_KEY, maps);
		} else {
		    if(key.equals(NAME_KEY)) {
			names.put(index, value);
		    }

		    props.put(key, value);
		}

		// Reinserting an existing table is harmless; the put matters only for a newly created one.
		byIndex.put(index, props);
	    }

	    Iterator i = byIndex.keySet().iterator();

	    Hashtable byName = new Hashtable();
	    Hashtable luns = new Hashtable();

	    while(i.hasNext()) {
		String index = (String)i.next();
		// An index that never had a "name" key gives a null name, and Hashtable.put then throws
		// NullPointerException.
		String name = (String)names.get(index);
		LUN lun = new LUN((Hashtable)byIndex.get(index));
		byName.put(name, lun);
		luns.put(index, lun);
	    }

	    // The caches are assigned only after every LUN is built, so an exception earlier in the
	    // walk leaves the previous caches in place.
	    _lunsByIndex = luns;
	    _lunsByName = byName;
	}
}
