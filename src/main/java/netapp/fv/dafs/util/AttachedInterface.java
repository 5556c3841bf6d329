package netapp.fv.dafs.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;

import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Utilities;

/**
 * The class also knows how to populate itself from the Data ONTAP registry.
 *
 */
public class AttachedInterface implements Comparable {
	// Keep registry key prefix length handy.
	private static final String INTERFACES_PREFIX = "options.dafsd.devices.";
	/**
	 * Length of the prefix, which getLogicalName strips; every walked key is assumed to start with
	 * this prefix.
	 */
	private static final int INTERFACES_PREFIX_LEN = INTERFACES_PREFIX.length();
	// These strings are appended to INTERFACES_PREFIX to get important
	// DAFS attached interface registry keys.
	private static final String ACTIVE_KEY = "active";
	private static final String ACTIVE_ADDRESS_KEY = "active_address";
	private static final String ENABLE_KEY = "enable";
	private static final String DEVICE_NAME_KEY = "devicename";
	private static final String LISTEN_ADDRESS_KEY = "listen_address";
	private static final String NUM_SERVERS_KEY = "num_requestd";
	private static final String PARTNER_KEY = "partner";
	/**
	 * Contains a dot itself, so attribute names can have more than one segment; only the first dot
	 * after the prefix ends the logical name.
	 */
	private static final String XSUMS_ENABLED_KEY = "checksums.enable";
	private static final String VFILER_KEY = "vfiler";
	// The discriminator is the string that's returned as the listen address
	// when neither an active nor a listen address is set in the registry.
	private static final String DISCRIM_LOCAL = ":DAFS";
	private static final String DISCRIM_PARTNER = ":pDAFS";
	// These are the attributes that we want to present to management apps.
	private String _logicalName;
	private String _deviceName;
	private String _numServers;
	private String _isPartner;
	private String _xsumsEnabled;
	private String _isEnabled;
	private String _isActive;


/**
 * Default constructor.
 */
private AttachedInterface() {
	super();
}


/**
 * AttachedInterface constructor comment.
 * @param logicalName java.lang.String
 * @param interfaceTable java.util.Hashtable
 */
private AttachedInterface(String logicalName, Hashtable interfaceTable) {
	super();
	_logicalName = logicalName;
	_deviceName  = (String) interfaceTable.get(DEVICE_NAME_KEY);
	_numServers  = (String) interfaceTable.get(NUM_SERVERS_KEY);
	_isPartner   = (String) interfaceTable.get(PARTNER_KEY);
	_xsumsEnabled= (String) interfaceTable.get(XSUMS_ENABLED_KEY);
	_isEnabled   = (String) interfaceTable.get(ENABLE_KEY);
}


/**
 * Assumes a registry key in the form
 * options.dafsd.devices.<device>.<attribute>
 *
 * Assumes String.indexOf works if all of the registry keys are supported
 * character strings instead of byte arrays.
 *
 * Returns the string between the prefix and the next occurrence of a dot.
 */
private static String getLogicalName(String registryKey) {
	// For example, "options.dafsd.devices.eth0.checksums.enable" gives "eth0.checksums.enable",
	// and then "eth0". If there is no dot, the whole remainder is returned and a message is
	// logged.
	String logicalName = registryKey.substring(INTERFACES_PREFIX_LEN);
	int nextDot = logicalName.indexOf('.');
	if (nextDot != -1) {
		logicalName = logicalName.substring(0, nextDot);
	} else {
		ONTAP.syslog(
			7,
			"Attempt to get logical name may have failed."
				+ "  Didn't find expected '.' in registry key: '"
				+ registryKey
				+ "'");
	}
	return logicalName;
}


/**
 * Assumes a registry key in the form
 * options.dafsd.devices.<device>.<attribute>
 *
 * Returns the string following the logical name (<device>.) substring.
 */
private static String getInterfaceKey(String registryKey, String logicalName) {
	// Strips "<prefix><logicalName>." from the key, so the same key as above gives
	// "checksums.enable". The key must contain that whole string, or substring throws.
	StringBuffer lnDotBuf = new StringBuffer();
	lnDotBuf.append(INTERFACES_PREFIX);
	lnDotBuf.append(logicalName);
	lnDotBuf.append('.');
	String lnDotString = lnDotBuf.toString();
	int lnDotLength = lnDotString.length();
	return registryKey.substring(lnDotLength);
}


/**
 * Has to be package scope so DAFSServer can get at it.
 */
static Hashtable getFromRegistry() {
	// Groups the flat registry keys into one table per logical name, for example "eth0" ->
	// {"enable"="on", "partner"="1"}. If the walk fails with an IOException, the keys gathered so
	// far are still turned into interfaces.
	Hashtable interfaces = new Hashtable();
	try {
		String fromBase = INTERFACES_PREFIX;
		String walkHandle = Registry.walkinit(fromBase);
		String iterator = null;
		while ((iterator = Registry.walknext(walkHandle)) != null) {
			String logicalName = getLogicalName(iterator);
			String interfaceKey = getInterfaceKey(iterator, logicalName);
			String interfaceValue = Registry.get(iterator);
			// Get a handle on the hash table for the interface name.
			Hashtable interfaceTable = (Hashtable) interfaces.get(logicalName);
			if (interfaceTable == null) {
				interfaceTable = new Hashtable();
			}
			// Now we've got a table for this device.  Store the value.
			interfaceTable.put(interfaceKey, interfaceValue);
			// Now let's put it back in the daddy table.  Making sure.
			interfaces.put(logicalName, interfaceTable);
		}
	} catch (IOException ioe) {
		ONTAP.syslog(
			7,
			"Unable to get list of network interfaces from registry in "
				+ "DAFSServer.getDAFSDevices: "
				+ ioe.getMessage());
	}
	// The result maps each logical name to one AttachedInterface. It is empty when no keys are
	// found under the prefix.
	Hashtable newDAFSDevices = new Hashtable();
	Iterator logicalNamesIter = interfaces.keySet().iterator();
	while (logicalNamesIter.hasNext()) {
		String logicalName = (String) logicalNamesIter.next();
		Hashtable interfaceTable = (Hashtable) interfaces.get(logicalName);
		AttachedInterface dafsDevice =
			new AttachedInterface(logicalName, interfaceTable);
		newDAFSDevices.put(logicalName, dafsDevice);
	}
	return newDAFSDevices;
}


/**
 */
public String getLogicalName() {
	return _logicalName;
}


/**
 * From a client's perspective, the logical device name is of sporadic
 * importance compared to the "actual" name used by a client to attach to the
 * server.  This is specified by the devicename option, and defaults to the
 * logical device name.
 */
public String getDeviceName() {
	String device = _deviceName;
	if (_deviceName == null) {
		// Name isn't set, so it defaults to logical name.
		device = getLogicalName();
	}
	return device;
}


/**
 * This only checks to see if the potential hostname contains the substring
 * "-viip".  If the name has this string in it, we return it.  Otherwise,
 * we return the native string that has been passed in without knowing
 * whether it is an IP address or a hostname, and also without knowing
 * whether or not it passes as a legitimate hostname or IP address when
 * used in some context.
 */
public static String getDAFSHostName(String address) {
	// Forward-resolves the address, then returns the first resolved host name that contains
	// "-viip". If resolution fails or no name matches, the input is returned unchanged.
	InetAddress [] iaddrs = null;
	String daddr = address;
	try {
		iaddrs = InetAddress.getAllByName(address);
	} catch (UnknownHostException e) {
		ONTAP.syslog(
			7,
			"Reverse DNS lookup of '"
				+ address
				+ "' failed: "
				+ e.getMessage());
	}
	for (int j = 0; iaddrs != null && j < iaddrs.length; j++) {
		String curAddr = iaddrs[j].getHostName();
		if (curAddr != null && curAddr.lastIndexOf("-viip") != -1) {
			daddr = curAddr;
			break;
		}
	}
	return daddr;
}


/**
 * If the currently active address has been set in the registry, return it.
 * Otherwise return the listen address as set by the user.  If that exists,
 * return it.  Otherwise return the DAFS discriminator for the local or
 * partner, depending on whether or not the interface says it is linked to a
 * remote partner.
 */
public String getListenAddress() {
	// The active address that's stored in the registry.
	String activeAddress = null;
	// Order of lookup: active_address first, then listen_address, then the local or partner
	// discriminator. A registry read failure counts as not set.
	String interfaceKey = ACTIVE_ADDRESS_KEY;
	StringBuffer aaKeyBuf = new StringBuffer();
	aaKeyBuf.append(INTERFACES_PREFIX);
	aaKeyBuf.append(getLogicalName());
	aaKeyBuf.append('.');
	aaKeyBuf.append(interfaceKey);
	String activeAddressKey = aaKeyBuf.toString();
	try {
		activeAddress = Registry.get(activeAddressKey);
	} catch (IOException ioe) {
		// Just catch and fall through.
		activeAddress = null;
		ONTAP.syslog(
			7,
			"Unable to get '" + activeAddressKey + "' from the registry.");
	}
	if (Utilities.isNullOrBlank(activeAddress) == true) {
		// Not set in the registry, so use the saved value.
		interfaceKey = LISTEN_ADDRESS_KEY;
		StringBuffer laKeyBuf = new StringBuffer();
		laKeyBuf.append(INTERFACES_PREFIX);
		laKeyBuf.append(getLogicalName());
		laKeyBuf.append('.');
		laKeyBuf.append(interfaceKey);
		String listenAddressKey = laKeyBuf.toString();
		try {
			activeAddress = Registry.get(listenAddressKey);
		} catch (IOException ioe) {
			// Just catch and fall through.
			activeAddress = null;
			ONTAP.syslog(
				7,
				"Unable to get '" + listenAddressKey + "' from the registry.");
		}
	}
	if (Utilities.isNullOrBlank(activeAddress) == false) {
		// Found the address to use.
		// If it has an address part before the colon, do a reverse
		// DNS lookup to get the VIIP equivalent.
		int indexOfColon = activeAddress.indexOf(':');
		if (indexOfColon != -1 && indexOfColon != 0) {
			String ipAddress = activeAddress.substring(0, indexOfColon);
			String discriminator = activeAddress.substring(indexOfColon);
			StringBuffer returnValue = new StringBuffer();
			returnValue.append(getDAFSHostName(ipAddress));
			returnValue.append(discriminator);
			activeAddress = returnValue.toString();
		}
	} else {
		if (isPartner() == true) {
			activeAddress = DISCRIM_PARTNER;
		} else {
			activeAddress = DISCRIM_LOCAL;
		}
	}
	return activeAddress;
}


/**
 */
public int getNumServers() {
	// A per-interface value wins; if it is unset, options.dafs.num_requestd is used.
	String numServers = null;
	numServers = _numServers;
	if (_numServers == null) {
		// Attribute isn't set, so it defaults to a system-wide value.
		numServers = DAFSServer.getDefault(NUM_SERVERS_KEY);
	}
	int servers = 0;
	try {
		// Use decode to dynamically recognize hex, octal, decimal.
		servers = Integer.decode(numServers).intValue();
	} catch (NumberFormatException nfe) {
		ONTAP.syslog(
			7,
			"Attempt to convert DAFS number of servers string failed for "
				+ "logical device '"
				+ getLogicalName()
				+ "': "
				+ nfe.getMessage());
	} catch (NullPointerException npe) {
		// Got a NULL pointer when converting the number of servers
		// from a string to an integer.  Probably means that the return
		// from getDefault is null.
		ONTAP.syslog(
			7,
			"Default DAFS number of servers string is null: "
				+ npe.getMessage());
	}
	return servers;
}


/**
 * Assumes that a valid boolean registry setting will be "true", "on"
 * or "1".
 */
private boolean stringToBoolean(String theValue) {
	// Matching is exact and case-sensitive, so "TRUE", "yes" or null give false.
	boolean value = false;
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
 */
public boolean isPartner() {
	// There is no system-wide fallback here, so a missing partner setting means false.
	return stringToBoolean(_isPartner);
}


/**
 */
public boolean checksumsEnabled() {
	String enabled = _xsumsEnabled;
	// Only this attribute falls back to options.dafs.checksums.enable; if both are unset,
	// checksums count as off.
	if (enabled == null) {
		// Checksums enabled setting isn't set, so it defaults to a
		// system-wide value.
		enabled = DAFSServer.getDefault(XSUMS_ENABLED_KEY);
		if (enabled == null) {
			ONTAP.syslog(
				7,
				"Default DAFS option checksums.enabled is null");
			// The default is that checksums are disabled.
			return false;
		}
	}
	return stringToBoolean(enabled);
}


/**
 */
public boolean isEnabled() {
	return stringToBoolean(_isEnabled);
}


/**
 */
public boolean isActive() {
	// Read live from the registry on each call; a read failure gives false.
	String isActive = null;
	StringBuffer aKeyBuf = new StringBuffer();
	aKeyBuf.append(INTERFACES_PREFIX);
	aKeyBuf.append(getLogicalName());
	aKeyBuf.append('.');
	aKeyBuf.append(ACTIVE_KEY);
	String activeKey = aKeyBuf.toString();
	try {
		isActive = Registry.get(activeKey);
	} catch (IOException ioe) {
		// Just catch and fall through.
		isActive = null;
	}
	return stringToBoolean(isActive);
}


/**
 */
public int compareTo(Object o) {
	// Sorts by device name, then by logical name. A null or foreign object always compares as -1.
	// Logical names are unique keys in getFromRegistry, so a TreeSet of interfaces never drops
	// one.
	int returnValue = -1;
	if (o == null || ! (o instanceof AttachedInterface)) {
		return returnValue;
	}
	if (o == this) {
		return 0;
	}
	AttachedInterface dafsDevice = (AttachedInterface) o;
	String deviceName = getDeviceName();
	String compDeviceName = dafsDevice.getDeviceName();
	returnValue = deviceName.compareTo(compDeviceName);
	if (returnValue == 0) {
		// Device names are the same, so compare the logical names.
		String logicalName = getLogicalName();
		String compLogicalName = dafsDevice.getLogicalName();
		returnValue = logicalName.compareTo(compLogicalName);
	}
	return returnValue;
}
}
