package netapp.jaf;

import java.io.IOException;

import netapp.util.Registry;

public class JafUtil {

    /**
     * Returns "on", "off", or null when the value is not recognised. Words match in any case, and
     * the empty string counts as off. The value must not be null.
     */
    static String checkBooleanValue(String value, boolean printerr) {

	if (   value.equals("1") 
	    || value.equalsIgnoreCase("on")
	    || value.equalsIgnoreCase("yes")
	    || value.equalsIgnoreCase("true")) {
	    return "on";

	} else if (   value.equals("")
		   || value.equals("0") 
		   || value.equalsIgnoreCase("off") 
		   || value.equalsIgnoreCase("no")
		   || value.equalsIgnoreCase("false")) {
	    return "off";

	} else {
	    if (printerr) {
		System.err.println("Value must be TRUE (1, on, ON, yes, YES, true, TRUE)");
		System.err.println("or FALSE (0, off, OFF, no, NO, false, FALSE)");
	    }
	    return null;
	}
    }

    /*
     * Get a text option value.  Returns null if not found.
     */
    public static String getOption(String name) {
	// An invalid name returns null without reading the Registry.
	if (!AppSpace.isValidOptionName(name))
	    return null;

	byte [] optvalTemp = null;
	String key = "options." + name;

        try {
	    return Registry.get(key);
	} catch (IOException e) {
	    return null;
	}
    }

    /*
     * Set a text option value.
     */
    public static boolean setOption(String name, String value) {

	if (!AppSpace.isValidOptionName(name))
	    return false;

	String key = "options." + name;

	try {
	    Registry.set(key, value);
	    // Every set is committed at once, so a batch of options means one commit each.
	    Registry.commit();
	} catch (IOException ex) {
	    return false;
	}
	return true;
    }

    /*
     * Get a boolean option value.  If not found, off is returned.
     */
    public static boolean getBooleanOption(String name) {
	// A missing, unreadable or unrecognised value all read as false.
	String val = getOption(name);
	if (val == null) {
	    return false;
	} else {
	    val = checkBooleanValue(val, false);
	    if (val == null) {
		return false;
	    } else if (val.equals("on")) {
		return true;
	    } else { // off
		return false;
	    }
	}
    }

    /*
     * Set a boolean option value.
     */
    public static boolean setBooleanOption(String name, boolean flag) {
	return setOption(name, (flag ? "on" : "off"));
    }

    /*
     * Start a service, which is the same as setting <optionname>.enable
     * on.
     */
    public static boolean startService(String service) {
	// Service "foo" maps to option "foo.enable", the same key ServiceNode registers.
	String optname = service + ".enable";
	if (!AppSpace.isValidOptionName(optname))
	    return false;

	return setBooleanOption(optname, true);
    }

    /*
     * Terminate a service, which is the same as setting <optionname>.enable
     * off.
     */
    public static boolean stopService(String service) {
	String optname = service + ".enable";
	if (!AppSpace.isValidOptionName(optname))
	    return false;

	return setBooleanOption(optname, false);
    }

    /*
     * Determine if a service is running, which is the same as returning
     * the state of <optionname>.enable.
     */
    public static boolean isServiceRunning(String service) {
	String optname = service + ".enable";
	if (!AppSpace.isValidOptionName(optname))
	    return false;

	return getBooleanOption(optname);
    }
}
