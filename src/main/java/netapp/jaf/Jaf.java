/*
 * Runs the JAF command line and the static entry points that other code calls. Loading the class
 * builds one Jaf thread, which fills the two per-host appspace tables and then idles. main reads
 * leading flags and does any giveback, parse or unload asked for, in that order. If none was
 * given, the next argument names a command, which is resolved to its AppSpace and executed with
 * the remaining arguments. validateOption, serviceEnable, serviceGet and snmpGet each resolve the
 * AppSpace for a name and delegate to it, returning null or false when nothing is installed for
 * that name.
 */
package netapp.jaf;

import java.util.Hashtable;

import netapp.util.ONTAP;

public final class Jaf extends Thread {

    static final int HOSTS = 2;

    // index 0 holds the local host's appspaces, index 1 the partner's
    static Hashtable[] appSpaces = new Hashtable[HOSTS];
    static int debug = 0;
    /**
     * Static initializers run in textual order, so appSpaces must stay declared above this field;
     * otherwise the constructor would index a null array.
     */
    private static Jaf jaf = new Jaf();

    private Jaf() {
	super("jaf");
        for (int i = 0; i < HOSTS; i++) 
	    appSpaces[i] = new Hashtable();
	// Started only after both tables exist, so the thread never sees an unfilled array.
	start();
    }

    private static void populate() {
	if (debug > 0) {
	    System.err.println("Jaf: populating etc.install.* namespace");
	}
	// parse must run before translate on the same parser.
	JafParser jafparser = new JafParser();
	jafparser.parse();
	jafparser.translate();
    }

    /**
     * On the local cf host (index 0) this does nothing; otherwise it drops every cached partner
     * appspace so the next lookup builds a new one.
     */
    private static void giveback() {
	int hostIndex = ONTAP.isCfLocalHost() ? 0 : 1;
	// only the partner's appspaces are released
	if (hostIndex == 0)
	    return;
	if (debug > 0) {
	    System.err.println("Jaf: giveback");
	}
	appSpaces[hostIndex].clear();
	if (debug > 0) {
	    System.err.println("Jaf: released all the partner appspaces");
	}
    }

    public static void main(String args[]) {

	// flag, commandline argument and registry values
	boolean givebackFlag, parseFlag, unloadFlag;
	String jafPackage = null;

	// assume all is well
	givebackFlag = parseFlag = unloadFlag = false;

	// process the elements of argv string array
	int argindex = 0;
	String argument;
	// Stops at the first argument not starting with "-", leaving argindex on the command. For
	// {"-debug","2","cmd","x"}, debug becomes 2, argindex is 2, the command is "cmd" and ca is
	// {"x"}.
	while (argindex < args.length) {
	    argument = args[argindex];
	    if (!argument.startsWith("-"))
		break;
	    argindex++;
	    if (argument.equals("-unload")) {
		if (argindex >= args.length) {
		    System.err.println(
			"Jaf: missing argument for option: " +
			    argument);
		    return;
		}
		jafPackage = args[argindex++];
		unloadFlag = true;
	    } else if (argument.equals("-parse")) {
		parseFlag = true;
	    } else if (argument.equals("-giveback")) {
		givebackFlag = true;
	    } else if (argument.equals("-debug")) {
		if (argindex >= args.length) {
		    System.err.println(
			"Jaf: missing argument for option: " +
			    argument);
		    return;
		}
		try {
		    // A non-numeric level falls back to 0 instead of aborting.
		    debug = Integer.parseInt(args[argindex++]);
		} catch (NumberFormatException e) {
		    debug = 0;
		}
		System.out.println("Jaf: debug level=" + debug);
	    } else {
		System.err.println("Jaf: unrecongnized option " + 
				   argument);
		return;
	    }
	}

	if (givebackFlag == true)
	    giveback();

	if (parseFlag == true)
	    populate();

	if (unloadFlag == true) {
	    // unload appspace based on jafPackage argument
	    if ((false == AppSpace.unloadAppSpace(jafPackage)) && 
		(debug > 0))
		System.err.println
		    ("Jaf: AppSpace object for package "+jafPackage+" not found.");
	    
	    // Logged whether or not a matching appspace was found.
	    if (debug > 0)
		System.err.println("Jaf: AppSpace object for package "
				   +jafPackage+" unloaded.");
	}

	// already completed
	if ((givebackFlag == true) ||
	    (parseFlag == true) ||
	    (unloadFlag == true))
	    return;

	if (argindex >= args.length)
	    // no command given
	    return;

	if (debug > 0) {
	    System.err.print("Jaf: arguments - ");
	    for (int i = argindex; i < args.length; i++) {
		System.err.print(args[i]+" ");
	    }
	    System.err.print("\n");
	}

	// locate command and execute it
	AppSpace appSpace = AppSpace.getAppSpaceByCommand(args[argindex]);
	if (appSpace == null) {
	    System.err.println(args[argindex] + " is not installed.");
	    return;
	}
	// Holds only the arguments after the command name, so its length is args.length - 1 -
	// argindex.
	String ca[] = new String[args.length - 1 - argindex];
	for (int i = argindex + 1; i < args.length; i++) {
	    ca[i - argindex - 1] = args[i];
	}
	if (debug > 0) 
	    System.out.println("Jaf: executing command " + args[argindex]);

	appSpace.execute(args[argindex], ca);
    }

    public static String validateOption(String option, String arg) {

	AppSpace appSpace;
	if (null == (appSpace = AppSpace.getAppSpaceByOption(option)))
	    return (null);
	return (appSpace.validateOption(option, arg));
    }

    public static boolean serviceEnable(String service,
					boolean enable, boolean startup) {
	AppSpace appSpace;
	if (null == (appSpace = AppSpace.getAppSpaceByService(service)))
	    return (false);
	return (appSpace.serviceEnable(service, enable, startup));
    }

    public static String serviceGet(String service, String value) {
	AppSpace appSpace;
	if (null == (appSpace = AppSpace.getAppSpaceByService(service)))
	    return (null);
	return (appSpace.serviceGet(service, value));
    }

    public static Object snmpGet(String snmp, String arguments[]) {
	AppSpace appSpace;
	if (null == (appSpace = AppSpace.getAppSpaceBySnmp(snmp)))
	    return (null); // SNMP module not installed
	return (appSpace.snmpGet(snmp, arguments));
    }

    // sleep 24.86 days :-) and ignore exceptions

    public void run() {
	while (true) {
	    try {
		// Wakes only on interrupt or timeout, then sleeps again, so this thread never ends.
		sleep(Integer.MAX_VALUE);
	    } catch (Exception e) {
		;
	    }
	}
    }
}
