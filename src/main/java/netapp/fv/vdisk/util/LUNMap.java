/*
 * Pairs a group name with a virtual LUN. It is built from a tab-separated line, from a registry
 * property table or through setters. toString writes the same "group\tvirtualLUN" form that the
 * line constructor parses, and both ordering and equality use those two fields.
 */
package netapp.fv.vdisk.util;

import java.util.Hashtable;

public class LUNMap implements Comparable {
	private static final String GROUP_NAME_KEY = "name";
	private static final String VIRTUAL_LUN_KEY = "virtual_lun";

	private String _groupName;
	private String _virtualLUN;

	public LUNMap() {
	}

	/**
	 * "g1\t0" gives group "g1" and virtual LUN "0"; a line with no tab makes substring(0, -1)
	 * throw.
	 */
	public LUNMap(String line) {
	    int i = line.indexOf('\t');
	    _groupName = line.substring(0, i);
	    _virtualLUN = line.substring(i + 1);
	}

	LUNMap(Hashtable props) {
	    _groupName = (String)props.get(GROUP_NAME_KEY);
	    _virtualLUN = (String)props.get(VIRTUAL_LUN_KEY);
	}

	public void setGroupName(String groupName) {
	    _groupName = groupName;
	}

	public String getGroupName() {
	    return _groupName;
	}

	public void setVirtualLUN(String virtualLUN) {
	    _virtualLUN = virtualLUN;
	}

	public String getVirtualLUN() {
	    return _virtualLUN;
	}

    public String toString() {
	    return new StringBuffer().append(_groupName).append("\t").append(_virtualLUN).toString();
	}

    /**
     * Orders by the tab-joined string form; a null or non-LUNMap argument always compares as -1.
     */
    public int compareTo(Object obj) {
	if(obj == null) {
	    return -1;
	}

	int compare = -1;

	try {
	    compare = this.toString().compareTo(((LUNMap)obj).toString());
	} catch(ClassCastException cce) {
	    compare = -1;
	}

	return compare;
    }

    public boolean equals(Object obj) {
	if(this == obj) {
	    return true;
	}

	boolean result = false;

	// A null field on either side raises NullPointerException, so such a map is equal only to
	// itself.
	try {
	    result = _groupName.equals(((LUNMap)obj).getGroupName()) &&
		      _virtualLUN.equals(((LUNMap)obj).getVirtualLUN());
	} catch(ClassCastException cce) {
	    result = false;
	} catch(NullPointerException npe) {
	    result = false;
	}

	return result;
    }

    /**
     * Hashes the same two fields that equals compares, and counts null as 0.
     */
    public int hashCode() {
	int h = (_groupName == null) ? 0 : _groupName.hashCode();
	return 31 * h + ((_virtualLUN == null) ? 0 : _virtualLUN.hashCode());
    }
}
