package netapp.fv.dafs.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.Utilities;

/**
 * Provides methods that can get and set the state of the DAFS server and
 * exports.
 *
 */
public class DAFSServer {
	private static final String DAFS_CMD = "dafs";
	/**
	 * This is the interface status tree, which is separate from the "options.dafsd.devices." tree
	 * read by AttachedInterface.
	 */
	private static final String INTERFACES_PREFIX = "status.if.";
	private static final int INTERFACES_PREFIX_LEN = INTERFACES_PREFIX.length();
	private static final String INTERFACE_TYPE_KEY = ".type";
	private static final String DEFAULTS_PREFIX = "options.dafs.";
	private static final int DEFAULTS_PREFIX_LEN = DEFAULTS_PREFIX.length();



/**
 * Try to determine whether the DAFS server is running by querying the 
 * registry.
 */
public static boolean isRunning() {
	boolean isRunning = false;
	try {
		// Reports the configured enable option, matching "on", "true" or "1" exactly. A read
		// failure reports not running.
		String registryKey = DEFAULTS_PREFIX + "enable";
		String enablesValue = Registry.get(registryKey);
		if (enablesValue != null && (enablesValue.equals("on") == true
			|| enablesValue.equals("true") == true
			|| enablesValue.equals("1") == true)) {
			isRunning = true;
		}
	} catch (IOException ioe) {
		ONTAP.syslog(
			7,
			"IOException while getting DAFS server status from the registry: "
				+ ioe.getMessage());
		// We can't tell from here whether or not DAFS is running, so let's
		// assume that it isn't.
		isRunning = false;
	}
	return isRunning;
}


/**
 * Currently invokes the "dafs start" CLI command to enable DAFS.
 *
 * Returns a netapp.util.Result object that encapsulates the status and
 * output of the command execution.
 */
public static Result enable(Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("start");
	Result result = ONTAP.systemGrab(argv, credential);
	// Success is judged only by empty command output; any output at all marks the result failed.
	if (Utilities.isNullOrBlank(result.getOutput()) == true) {
		result.setOk();
		result.append("DAFS service started.");
	} else {
		result.setFailed();
	}
	return result;
}


/**
 * Currently invokes the "dafs stop" CLI command to disable DAFS.
 *
 * Returns a netapp.util.Result object that encapsulates the status and
 * output of the command execution.
 */
public static Result disable(Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("stop");
	Result result = ONTAP.systemGrab(argv, credential);
	// Success is judged only by empty command output; any output at all marks the result failed.
	if (Utilities.isNullOrBlank(result.getOutput()) == true) {
		result.setOk();
		result.append("DAFS service stopped.");
	} else {
		result.setFailed();
	}
	return result;
}


/**
 * Runs the "dafs detach" CLI command on the specified logical device.
 *
 * Returns a netapp.util.Result object that encapsulates the status and
 * output of the command execution.
 */
public static Result detach(String device, Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("detach");
	argv.add(device);
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 * Runs the "dafs attach" CLI command on the specified logical device.
 *
 * Returns a netapp.util.Result object that encapsulates the status and
 * output of the command execution.
 */
public static Result attach(String device, String devname, boolean isPartner, Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("attach");
	argv.add(device);
	// Get the DAFS device name, and if it's different than the logical
	// device name, add it to the command line.
	if (Utilities.isNullOrBlank(devname) == false && ! devname.equals(device)) {
		argv.add("-d");
		argv.add(devname);
	}
	// DAFS device is a partner, so add the -p switch.
	if (isPartner == true) {
		argv.add("-p");
	}
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 * Goes to the registry and walks status.if. to find all of the interfaces,
 * and returns the logical names of those whose type is vi-ip.
 */
public static List getDAFSDevices() {
	List dafsDevices = new Vector();
	try {
		String fromBase = INTERFACES_PREFIX;
		String walkHandle = Registry.walkinit(fromBase);
		String iterator = null;
		while ((iterator = Registry.walknext(walkHandle)) != null) {
			// Every walked key is read, but only keys ending in ".type" with the value "vi-ip"
			// count. For example, "status.if.eth0.type" = "vi-ip" yields "eth0".
			String deviceType = Registry.get(iterator);
			if (Utilities.isNullOrBlank(deviceType) == false
				&& iterator.endsWith(INTERFACE_TYPE_KEY) == true
				&& deviceType.equals("vi-ip")) {
				// If iterator doesn't contain a '.', String.indexOf will
				// return -1 when we call it here.
				String logicalName = iterator.substring(INTERFACES_PREFIX_LEN);
				int nextDot = logicalName.indexOf('.');
				if (nextDot != -1) {
					logicalName = logicalName.substring(0, nextDot);
					dafsDevices.add(logicalName);
				}
			}
		}
	} catch (IOException ioe) {
		// On failure, the devices found so far are still returned.
		ONTAP.syslog(
			7,
			"Unable to get list of network interfaces from registry in "
				+ "DAFSServer.getDAFSDevices: "
				+ ioe.getMessage());
	}
	return dafsDevices;
}


/**
 * Returns the DAFS devices, leaving out every device name that is used by
 * two or more attached interfaces.
 */
public static List getAvailableDAFSDevices() {
	List dafsDevices = getDAFSDevices();
	// Groups attached interfaces by device name, which falls back to the logical name when
	// devicename is unset.
	Hashtable logicals = new Hashtable();
	Set attachedInterfaces = getAttachedInterfaces(false);
	Iterator aiIter = attachedInterfaces.iterator();
	while (aiIter.hasNext() == true) {
		AttachedInterface attached = (AttachedInterface) aiIter.next();
		String deviceName = attached.getDeviceName();
		Vector logList = (Vector) logicals.get(deviceName);
		if (logList == null) {
			logList = new Vector();
		}
		logList.add(attached);
		logicals.put(deviceName, logList);
	}
	List availableDAFSDevices = new Vector(dafsDevices);
	Set logicalDevices = logicals.keySet();
	for (Iterator i = logicalDevices.iterator();i.hasNext();) {
		String device = (String)i.next();
		// A device name used by two or more interfaces is removed from the vi-ip list, but only
		// where that list holds an equal string.
		if (((List)logicals.get(device)).size() >= 2) {
			availableDAFSDevices.remove(device);
		}
	}
	return availableDAFSDevices;
}


/**
 * Since the default system-wide value can be retrieved for some of the
 * per-interface options, we need a way to get that information.  By
 * convention, all per-interface settings default to the appropriate
 * system-wide value.
 */
public static String getDefault(String option) {
	// The appropriate default setting is found in the registry.  The system
	// position is that all null-valued matching per-interface options
	// default to the current system-wide settings.
	String defaultValue = null;
	// For example, getDefault("num_requestd") reads "options.dafs.num_requestd". A read failure
	// gives null, so callers must handle null.
	StringBuffer registryKeyBuf = new StringBuffer();
	registryKeyBuf.append(DEFAULTS_PREFIX);
	registryKeyBuf.append(option);
	String registryKey = registryKeyBuf.toString();
	try {
		defaultValue = Registry.get(registryKey);
	} catch (IOException ioe) {
		// Couldn't get the stupid registry key.
		defaultValue = null;
		ONTAP.syslog(
			7,
			"Unable to retrieve DAFS default '"
				+ registryKey
				+ "' from the registry.");
	}
	return defaultValue;
}


/**
 */
public static Set getAttachedInterfaces(boolean sorted) {
	// Rereads the whole registry subtree on every call. The sorted form uses
	// AttachedInterface.compareTo.
	Hashtable attached = AttachedInterface.getFromRegistry();
	Set attachedDevices = null;
	if (sorted == true) {
		attachedDevices = new TreeSet(attached.values());
	} else {
		attachedDevices = new HashSet(attached.values());
	}
	return attachedDevices;
}


/**
 */
public static AttachedInterface getAttachedInterface(String logDevName) {
	Hashtable attachedInterfaces = AttachedInterface.getFromRegistry();
	// Null when no attached interface has this logical name.
	return (AttachedInterface) attachedInterfaces.get(logDevName);
}


/**
 * Invokes DAFS CLI export create command with correct options, parameters.
 */
public static Result addExport(
	String exportName,
	String path,
	boolean ro,
	Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("export");
	argv.add("create");
	if (ro == true) {
		argv.add("-r");
	}
	argv.add(exportName);
	argv.add(path);
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 * Invokes DAFS CLI export destroy command with correct options, parameters.
 */
public static Result removeExport(
	String exportName,
	Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("export");
	argv.add("destroy");
	argv.add(exportName);
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 * Invokes DAFS CLI export enable command with correct options, parameters.
 */
public static Result enableExport(
	String exportName,
	Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("export");
	argv.add("enable");
	argv.add(exportName);
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 * Invokes DAFS CLI export disable command with correct options, parameters.
 */
public static Result disableExport(
	String exportName,
	Credentials credential) {
	Vector argv = new Vector();
	argv.add(DAFS_CMD);
	argv.add("export");
	argv.add("disable");
	argv.add(exportName);
	Result result = ONTAP.systemGrab(argv, credential);
	return result;
}


/**
 */
public static Set getExports(boolean sorted) {
	// Rereads the registry on every call. The sorted form orders by export name.
	Hashtable eHashes = DAFSExport.getFromRegistry();
	Set exports;
	if (sorted == true) {
		exports = new TreeSet(eHashes.values());
	} else {
		exports = new HashSet(eHashes.values());
	}
	return exports;
}


/**
 */
public static DAFSExport getExport(String exportName) {
	Hashtable eHashes = DAFSExport.getFromRegistry();
	// Null when no export has this name.
	return (DAFSExport) eHashes.get(exportName);
}
}
