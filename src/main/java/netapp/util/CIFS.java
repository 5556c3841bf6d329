package netapp.util;

import java.io.IOException;

/**
 * This class encapsulates the control and configuration operations for 
 * NetApp's CIFS (Common Internet File System) protocol.  CIFS is a protocol
 * used to share files among Microsoft Windows clients.  Management
 * operations for this protocol include creation and destruction
 * of a CIFS file share, access rights to the file share, and 
 * general CIFS server operations such as restarting.
 * @see CIFSControl
 * @see CIFSShares
 */
public final class CIFS implements CIFSControl, CIFSShares
{
	// single instance of class
	private static final CIFS self = new CIFS(); 
	
	/**
	 * Registry key read by isRunning. Its value is compared, ignoring case, with CIFS_REG_running.
	 */
	public static final String CIFS_REG_cifsIsEnabled = "snmp.1.3.6.1.4.1.789.1.7.1.1.0";
	public static final String CIFS_REG_running = "2";
	public static final String CIFS_REG_licensed = "1";
	public static final String CIFS_REG_unlicensed = "0";
	
	// PARAM names used in methods
	public static final String CIFS_DESC_PARAM_NAME = "CIFSDescription";
	public static final String CIFS_MAXUSERS_PARAM_NAME = "CIFSMaxUsers";
	public static final String CIFS_FORCEGROUP_PARAM_NAME = "CIFSForceGroup";
	
	public static final String CIFS_USER_PARAM_NAME = "CIFSUser";
	public static final String CIFS_RIGHTS_PARAM_NAME = "CIFSRights";
	// Static Constants
	private static final String CIFS_COMMAND_ENCODING = "stty encoding sgml";
	/**
	 * doCmdAndCheckReturn and CommandTask are given the two *_RETURN_STRING constants below as the
	 * text expected back from the start and terminate commands.
	 */
	private static final String CIFS_COMMAND 			= "cifs"; 
	private static final String CIFS_SHUTDOWN_COMMAND 	= CIFS_COMMAND + " terminate"; 
	private static final String CIFS_START_COMMAND 		= CIFS_COMMAND + " restart";
	private static final String CIFS_TIMED_SHUTDOWN_FLAG= "-t"; // "-t <minutes>" 
	private static final String CIFS_SHUTDOWN_RETURN_STRING = "CIFS local server is shutting down";
	private static final String CIFS_START_RETURN_STRING 	= "CIFS local server is running";

	// CIFS_SHARE private String constants
	private static final String CIFS_SHARES_COMMAND 	= CIFS_COMMAND + " shares";
	/**
	 * Commands built on the stty prefix carry names converted by quoteString(s, true). The
	 * encoding step runs first on the same command line. domainType has no prefix and converts
	 * nothing.
	 */
	private static final String CIFS_SHARES_ADD_COMMAND = CIFS_COMMAND_ENCODING + " ; " + CIFS_SHARES_COMMAND + " -add";
	private static final String CIFS_SHARES_DELETE_COMMAND = CIFS_COMMAND_ENCODING + " ; " + CIFS_SHARES_COMMAND + " -delete";
	private static final String CIFS_SHARES_CHANGE_COMMAND = CIFS_COMMAND_ENCODING + " ; " + CIFS_SHARES_COMMAND + " -change";
	/**
	 * The "-no..." forms are sent only by modifyShare, to clear a setting. createShare sends only
	 * the positive flags.
	 */
	private static final String CIFS_DESCRIPTION_FLAG	= "-comment";
	private static final String CIFS_NODESCRIPTION_FLAG = "-nocomment";

	private static final String CIFS_MAXUSERS_FLAG		= "-maxusers";
	private static final String CIFS_NOMAXUSERS_FLAG	= "-nomaxusers";

	private static final String CIFS_FORCEGROUP_FLAG	= "-forcegroup";
	private static final String CIFS_NOFORCEGROUP_FLAG	= "-noforcegroup";

	// CIFS_ACCESS private String constant
	private static final String CIFS_ACCESS_COMMAND 		  = CIFS_COMMAND_ENCODING + " ; " + CIFS_COMMAND + " access";
	private static final String CIFS_ACCESS_DELETE_COMMAND = CIFS_ACCESS_COMMAND + " -delete";
	private static final String CIFS_GROUP_FLAG 		  = "-g";

	private CIFS() {}
	
	/** 
	 *	Singleton constructor
	 *	Returns the only instance of the CIFS class
	 */
	public static CIFS getInstance( )  {
		return self; // there is only one instance of this class
	}  
	
	/**
	 * Returns a boolean depending on whether the CIFS Service is running,
	 * using metrics obtained from ONTAP's local system. 
	 * @return boolean True if CIFS is running, False otherwise.
	 */
	// isRunning uses registry params to see if it's running or not.
	public boolean isRunning()  {
		String run = null;
		// A failed registry read leaves run null, so isRunning reports false instead of throwing.
		try {
			run = Registry.get(CIFS_REG_cifsIsEnabled);
		} catch (IOException e) {}
		return (run!=null && run.equalsIgnoreCase( CIFS_REG_running ));
	}											
		
	// If convertSgml is true, use UTF8.UnicodetoSGML() on argument string
	private static final String quoteString(String s,
														 boolean convertSgml) {
		// Conversion happens before quoting, so the quotes added by quotize are never converted.
		if (convertSgml) {
			s = (UTF8.UnicodetoSGML(s));
		}
		return Utilities.quotize(s);	}

	public ApiStatus startCIFS(Credentials cred) {
		// When the service is already running this returns "0" and issues no command.
		if (isRunning()) {
			return new ApiStatus( "0", "CIFS services already running");
		} else {
			return Utilities.doCmdAndCheckReturn(CIFS_START_COMMAND,
												 CIFS_START_RETURN_STRING,
												 cred);
		}
	}

	public ApiStatus shutdownCIFS( Credentials cred ){
		// A zero delay still goes through the timed branch, giving "cifs terminate -t 0".
		return shutdownCIFS( 0, null, cred );
	}

	public ApiStatus shutdownCIFS( int delay, Credentials cred ) {
		return shutdownCIFS( delay, null, cred );
	}
	
	// Starts the shutdown as a background task; on success the status
	// message carries the task ID.
	public ApiStatus shutdownCIFS( int timetowait, String debugflag, Credentials cred ) {
		ApiStatus res = null;
		CommandTask cmdTask = null;
		String timedCommand = null;

		// This check runs before the delay is validated, so a negative delay against a stopped
		// service still returns "0".
		if ( !isRunning() ) {
			return new ApiStatus( "0" , "CIFS Services are not running");
		}
		String shutdown = CIFS_SHUTDOWN_COMMAND;

		if (debugflag != null) {
			// The extra flag is quoted but not converted, and it goes before "-t". Example: flag f
			// with a 5 minute delay gives "cifs terminate <quoted f> -t 5".
			shutdown += " " + quoteString(debugflag, false);
		}
		
		// Only negative delays are rejected.
		if (timetowait >= 0) {
			// Add "in N minute" delayed shutdown command
			timedCommand = shutdown + " " + CIFS_TIMED_SHUTDOWN_FLAG + " " + timetowait;
			// The constructor starts the thread immediately. This method returns without waiting,
			// and the outcome is found later through the task ID.
			cmdTask = new CommandTask(timedCommand, CIFS_SHUTDOWN_RETURN_STRING, cred);
			if (cmdTask == null) {
				res = new ApiStatus("4", "Unable to create shutdown task for: " + timedCommand);
			} else {
				// On success the status message is the task ID, not descriptive text.
				res = new ApiStatus("0", cmdTask.getID());
			}
		} else {
			// Bad time frame for waiting
			res = new ApiStatus("2","Delay time should be >= 0");
		}
		return res;
	}


	public ApiStatus abortCIFSShutdown(String taskId) {
		if (Utilities.isNullOrBlank(taskId)) {
			return new ApiStatus("2", "No Shutdown ID provided");
		}
		// An unknown ID makes abortTask do nothing, and deleteTask then returns "0" with "not
		// found".
		CommandTask.abortTask(taskId);  // abort it
		try {
			// deleteTask refuses a task that is still running. If the aborted thread has not
			// marked itself stopped within this second, the result is "4" and the task stays
			// listed.
			Thread.sleep(1000);  	     // give it some time to either start dying or take too long
		} catch (Exception e) {}
		return CommandTask.deleteTask(taskId);  // delete it
	}

	public ApiStatus createShare(String shareName, String path, Pairs parms, Credentials cred) {
		Pairs CIFS_PARMS = parms;
		if (Utilities.isNullOrBlank(shareName)) {
			return new ApiStatus("2", "No share name provided for creation");
		} 
		if (Utilities.isNullOrBlank(path)) {
			return new ApiStatus("2", "No path provided for share creation");
		}

		// Null or empty parms become an empty Pairs, so the optional lookups below need no null
		// check.
		if ( CIFS_PARMS == null || CIFS_PARMS.getNamesVector().size() <=0 ) {
			// don't barf if parms are NULL -- there just aren't any
			CIFS_PARMS = new Pairs();
		}

		// Example: share docs on path p gives "stty encoding sgml ; cifs shares -add <docs> <p>",
		// each argument converted and quoted.
		String shareCreateCommand = CIFS_SHARES_ADD_COMMAND + " " + quoteString(shareName, true) + " "  + quoteString(path, true);
		String temp;

		// add optional cmd parms
		temp = CIFS_PARMS.get(CIFS_DESC_PARAM_NAME);
		// Blank optional values are left out here. Clearing a setting is only possible through
		// modifyShare.
		if (!Utilities.isNullOrBlank(temp)) {
			shareCreateCommand += " " + CIFS_DESCRIPTION_FLAG + " " + quoteString(temp,true);
		}
		temp = CIFS_PARMS.get(CIFS_MAXUSERS_PARAM_NAME);
		if (!Utilities.isNullOrBlank(temp)) {
			// maxusers is passed unconverted and is not checked for being numeric.
			shareCreateCommand += " " + CIFS_MAXUSERS_FLAG + " " + quoteString(temp, false);
		}

		temp = CIFS_PARMS.get(CIFS_FORCEGROUP_PARAM_NAME);
		if (!Utilities.isNullOrBlank(temp)) {
			shareCreateCommand += " " + CIFS_FORCEGROUP_FLAG + " " + quoteString(temp, false);
		}

		return Utilities.doCmd(shareCreateCommand, cred);
	}

	public ApiStatus modifyShare(String shareName, Pairs parms, Credentials cred) {
		int anyChanges = 0;
		String temp ;
		if (Utilities.isNullOrBlank(shareName)) {
			return new ApiStatus("2", "No share name provided for modification");
		} 
		// Null or empty parms return "0" without running any command.
		if ((parms == null) || (parms.getNamesVector().size() <= 0)){
			return new ApiStatus("0", "No parameters were provided for modification");
		}
		String shareChangeCommand = CIFS_SHARES_CHANGE_COMMAND + " " + quoteString(shareName,true);

		// A present but empty value removes the setting via its "-no..." flag

		temp = parms.get(CIFS_DESC_PARAM_NAME);
		// Null means leave the setting unchanged, and "" clears it through the "-no" flag. Unlike
		// createShare, a value of only spaces is not treated as empty here and is sent as given.
		if (temp != null) {
			if (temp.length() > 0) {
				shareChangeCommand += " " + CIFS_DESCRIPTION_FLAG + " " + quoteString(temp,true);
			} else {
				shareChangeCommand += " " + CIFS_NODESCRIPTION_FLAG;
			}
			anyChanges = 1;
		}
		
		temp = parms.get(CIFS_MAXUSERS_PARAM_NAME);
		if (temp != null) {
			if (temp.length() > 0) {
				shareChangeCommand += " " + CIFS_MAXUSERS_FLAG + " " +  quoteString(temp,false);
			} else {
				shareChangeCommand += " " + CIFS_NOMAXUSERS_FLAG;
			}
			anyChanges = 1;
		}
			
		temp = parms.get(CIFS_FORCEGROUP_PARAM_NAME);
		if (temp != null) {
			if (temp.length() > 0) {
				shareChangeCommand += " " + CIFS_FORCEGROUP_FLAG + " " +  quoteString(temp,false);
			} else {
				shareChangeCommand += " " + CIFS_NOFORCEGROUP_FLAG;
			}
			anyChanges = 1;
		}

		// anyChanges stays 0 when parms holds only other names. In that case no command runs.
		if (anyChanges != 0) {
			return Utilities.doCmd(shareChangeCommand,cred);
		} 
		return new ApiStatus( "0", "No changes to be done");
	} 

	public ApiStatus deleteShare(String shareName, Credentials cred) {
		if (Utilities.isNullOrBlank(shareName) ) {
			return new ApiStatus("2", "No share name provided for deletion");
		}
		String shareDeleteCommand = CIFS_SHARES_DELETE_COMMAND + " " + quoteString(shareName, true);
		return Utilities.doCmd(shareDeleteCommand, cred);
	}

	public ApiStatus modifyShareAccess(String shareName, 
									   String userOrGroupName, 
									   String accessString, 
									   boolean isGroup, Credentials cred) {
		if (Utilities.isNullOrBlank(shareName) ) {
			return new ApiStatus("2", "No share name provided for access modification");
		}
		if (Utilities.isNullOrBlank(userOrGroupName)) {
			return new ApiStatus("2", "No user/group name provided for access modification");
		}
		if (Utilities.isNullOrBlank(accessString)) {
			return new ApiStatus("2", "No access input provided for access modification");
		}

		String accessCommand = CIFS_ACCESS_COMMAND + " " + quoteString(shareName,true);

		// The group flag must come between the share and the name. Example: "... cifs access
		// <share> -g <name> <rights>".
		if (isGroup) accessCommand += " " + CIFS_GROUP_FLAG;

		accessCommand += " " + quoteString(userOrGroupName,true) 
			+ " " + quoteString(accessString,false);

		return Utilities.doCmd(accessCommand,cred);
	}
	
	public ApiStatus deleteShareAccess(String shareName,
									   String userOrGroupName,
									   boolean isGroup, Credentials cred ) {
		if (Utilities.isNullOrBlank(shareName) ) {
			return new ApiStatus("2", "No share name provided for access deletion");
		}
		if (Utilities.isNullOrBlank(userOrGroupName)) {
			return new ApiStatus("2", "No user name provided for access deletion");
		}

		String deleteAccessCommand = CIFS_ACCESS_DELETE_COMMAND + " " + quoteString(shareName,true);

		// The order is the same as in modifyShareAccess, without the rights argument.
		if (isGroup) deleteAccessCommand += " " + CIFS_GROUP_FLAG;

		deleteAccessCommand += " " + quoteString(userOrGroupName, true);

 		return Utilities.doCmd(deleteAccessCommand,cred);
	}


	/**
	 * Returns the text after the first "Type: " up to the next newline. Output "Type: X\nY: Z"
	 * gives "X". Null output or a missing keyword gives "".
	 */
	public static String domainType (String name, Credentials cred) {
		String out = ONTAP.systemGrab("cifs domaininfo " + quoteString(name, false), cred);
		if (out == null) return "";
		String keyword = "Type: ";
		int indx = out.indexOf(keyword);
		if (indx < 0) return "";
		out = out.substring(indx + keyword.length());
		indx = out.indexOf("\n");
		if (indx < 0) {
			return out;
		} else {
			return out.substring(0, indx);
		}
	}

}
