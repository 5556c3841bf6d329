package netapp.fv.ipspace.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Utilities;
import netapp.util.Zapi;

/**
 * Wrapper class for IPSpaces
 */

public class IPSpace implements Comparable {
    
    /** IPSpace name for default-ipspace */
    public static final String DEFAULT_IPSPACE_NAME = "default-ipspace";

    // IPspace name
    private String _name; 
    // Network interfaces in this IPSpace
    private Set _interfaces; 

    /*
     * Construct an IPSpace.
     * 
     */
    private IPSpace(String name, Set interfaces) {
	_name = name;
	_interfaces = interfaces;
    }
    
    /**
     * Invokes ZAPI to get list of IP spaces in the filer.
     * 
     * @param sort Should the set be sort before returning it.
     * @param name IPSpace name
     * @return Set consisting of IPSpace objects. Empty set if no IPspaces exists or error.
     */
    private static Set getIPSpacesViaZAPI(boolean sort, String name) {
	// The TreeSet orders by name through compareTo and keeps one IPSpace per name.
	final Set result = sort ? new TreeSet() : new HashSet();
	final NaElement ipspaceListInfo = new NaElement("filer", "ipspace-list-info");
	// A null or empty name requests every IP space.
	if (name != null && name.length() != 0) {
	    ipspaceListInfo.child_add_string("ipspace", name);
	}
	final NaElement out = Zapi.api("root", ipspaceListInfo);
	final String reason = out.results_reason();
	// On failure the reason is logged at level 7 and an empty set is returned. Callers cannot tell
	// a failure from no IP spaces.
	if (reason == null) {
	    // Parse the interface list for each IP Space, and return the result.
	    final Vector ipspaceList = out.child("ipspaces").children();
	    for (Iterator i = ipspaceList.iterator(); i.hasNext();) {
		final NaElement ipspaceElem = (NaElement) i.next();
		final String ipspaceName = ipspaceElem.child("name").contents_get();
		Set interfaceList = new HashSet();
		final Vector ifaces = ipspaceElem.child("interfaces").children();
		for (int x = 0; x < ifaces.size(); x++) {
		    String iname = ((NaElement)ifaces.get(x)).child("interface").contents_get();
		    // Blank interface names are skipped.
		    if (!Utilities.isNullOrBlank(iname))
			interfaceList.add(iname);
		}
		result.add(new IPSpace(ipspaceName, interfaceList));
	    }
	} else {
	    ONTAP.syslog(7, "ZAPI call 'ipspace-list-info' failed: " + reason);
	}
	return result;
    }
    
    /**
     * Returns the IPspace Name.
     * 
     * @return IPspace name
     */
    public String getName() {
	return _name;
    }
    
    /**
     * Get the interfaces in this IP Space.  The set returned will be a Set
     * of Strings.
     *
     * @param sort Whether the set of interfaces should be sorted
     * @return A Set of interfaces (type String)
     */
    public Set getInterfaces(boolean sort) {
        // The unsorted case returns the object's own set, so changes by the caller show up in this
        // IPSpace.
        if (sort)
            return new TreeSet(_interfaces);
        else 
            return _interfaces;
    }

    /**
     * Returns a Set of IP spaces.
     * 
     * @param sort Whether or not the set should be sorted
     * @return A Set of IP spaces (type IPSpace)
     */
    public static Set getIPSpaces(boolean sort) {
	return getIPSpacesViaZAPI(sort, null);
    }

    /**
     * Returns the IP space identified by the name passed as the
     * argument.
     * 
     * @return IP space object identified by the name
     */
    public static IPSpace getIPSpace(String name) {
	IPSpace ips = null;
	Set set = getIPSpacesViaZAPI(false, name);
	// Only exactly one match gives a result. Zero or several give null.
	if (set.size() == 1) {
	    ips = (IPSpace)set.iterator().next();
	}
	return ips;
    }

    
    /** Used for sorting IP Spaces */
    public int compareTo(Object rhs) {
	// Null and objects that are not an IPSpace sort after this one.
	if (rhs == null) return -1;
	int i = -1;
	try {
	    String that = ((IPSpace) rhs).getName();
	    i = getName().compareTo(that);
	} catch (ClassCastException cce) {
	    i = -1;
	}
	return i;
    }


    /**
     * Equality uses the name only and ignores the interfaces. Null or another type is never equal.
     */
    public boolean equals(Object rhs) {
	if (this == rhs)
	    return true;
	boolean b = false;
	try {
	    IPSpace that = (IPSpace)rhs;
	    b = _name.equals(that.getName());
	} catch (ClassCastException cce) {
	    b = false;
	} catch (NullPointerException npe) {
	    b = false;
	}
	return b;
    }
}
