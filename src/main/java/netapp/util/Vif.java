package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Vif create and destroy through the CLI. Persistent changes are mirrored into /etc/rc and
 * options.vif registry keys.
 */
public class Vif
{
    private static final String SINGLE = "single";
    private static final String MULTI = "multi";
    private static final String VIF_CREATE = "vif create ";    // vif create {single|multi} [-n] [-v] vifname inter1 [ inter2 .. ]
    private static final String VIF_DESTROY= "vif destroy ";   // vif destroy vifname
	private static final String OPTIONS_VIF = "options.vif";   // options.vif.vifname.links == <comma-delimited-interface-links>
	
	public static final String DEBUG_SUBSYS = "vif";
	
	/**
	* Configure an existing vif, or create one if is doesn't exist yet.
	* 
	* @param vifName name of the vif
	* @param links a vector of all devices in this vif, e.g. {"e4a", "e5d"}
	* @param xmitPolicy choose one of "single" (all requests go out first device),
	*  or "multi" (requests go out all devices)
	* @param persistent are these change in effect across reboot?
	* @param force if true, then only vif create (not vif destroy first) is used to change the definition of this vif
	* @param creds who is running this command
	* @return null if success, otherwise an error message string
	*/

	public static String configure(String vifName, Vector links, String xmitPolicy, boolean persistent,
		boolean force, Credentials creds)
	{
		if (!isValidXmitpolicy(xmitPolicy)) {
			return "Error: invalid xmitpolicy (single/multi mode) value - " + xmitPolicy;
		}

		if (!isValidVifName(vifName)) {
			return "Error: invalid vif name - " + vifName;
		}
		
		// if an identical vif already exists, then do nothing because nothing has changed
		
		NetworkInterface networkInterface = new NetworkInterface(vifName, creds);
		
		// A no-op needs both an existing vif and matching registry options. Without the options,
		// the vif is rebuilt even if it is unchanged.
		if (networkInterface.isVif() && existingIdenticalVif(vifName, links, xmitPolicy)) {
			Log.debug(DEBUG_SUBSYS, "Vif.configure detects existing identical!  No change.");
			return null;
		}
		
		Log.debug(DEBUG_SUBSYS, "Vif.configure detects no existing identical!  Will now destroy/create.");
		
		// fail if vif is up and caller did not specify the force parameter

		String errorMessage = null;
		// With force, the up check and the destroy are both skipped, and create is issued over the
		// existing definition.
		if (!force) {
			if (networkInterface.isCurrentlyUp()) {
				return "Virtual interface " + vifName
						+ " is currently up.  It must be down in order to change its configuration.";
			}
			try {
				Log.debug(DEBUG_SUBSYS, "destroying vif ifname=" + vifName);
				// The destroy is not persistent, so /etc/rc and registry entries stay until
				// makePersistent rewrites them.
				errorMessage = Vif.destroy(vifName, false, creds);
			} catch (Exception e) {
				errorMessage = "Exception thrown: " + e.getMessage();
				Log.exception(e, "in Vif.configure");
			}
			
			if (errorMessage != null) {
				return errorMessage;
			}
		}
		
		try {
			Log.debug(DEBUG_SUBSYS, "recreating vif ifname=" + vifName);
			Vector vifArgs = commandWords(VIF_CREATE);
			vifArgs.addElement(xmitPolicy);
			vifArgs.addElement(vifName);
			for (Enumeration elements=links.elements(); elements.hasMoreElements(); ) {
				String interfaceElement = (String)elements.nextElement();
				vifArgs.addElement(interfaceElement);
			}
			String vifCmd = Utilities.quotizeCommand(vifArgs);
			Log.debug(DEBUG_SUBSYS, "Vif create fullcmd=" + vifCmd);
			String results = ONTAP.systemGrab(vifCmd, 2, creds);
			// Any non-empty output, or null, counts as failure, and persistence is then skipped.
			if (results == null || !results.equals("")) {
				return "Error: " + results;
			}
			// makePersistent logs its own failures, so configure still returns null when saving
			// fails.
			if (persistent) {
				// change the /etc/rc
				makePersistent(vifName, vifCmd, links, xmitPolicy);
			}
		} catch (Exception e) {
			errorMessage = "Exception thrown: " + e.getMessage();
			Log.exception(e, "in Vif.configure");
		}

		return errorMessage;
	}
	
	//
	// does vif of the same name, with same xmitPolicy and same set of links, already exist?
	//

	private static boolean existingIdenticalVif(String vifName, Vector links, String xmitPolicy)
	{
		
		String linksRegKey = OPTIONS_VIF + "." + vifName + ".links";
		String xmitPolicyRegKey = OPTIONS_VIF + "." + vifName + ".xmitpolicy";
		
		String existingLinks;
		String existingXmitMode;
		try {
			existingLinks = Registry.get(linksRegKey);
			existingXmitMode = Registry.get(xmitPolicyRegKey);
		} catch (Exception e) {
			Log.debug(DEBUG_SUBSYS, "caught e=" + e + " in existingIdenticalVif");
			return false;
		}
		if (existingXmitMode == null || !existingXmitMode.equals(xmitPolicy)) {
			return false;
		}
		if (existingLinks == null) {
			return false;
		}
		
		// see that the set of links is identical
		Vector toDo = (Vector)links.clone();
		StringTokenizer st = new StringTokenizer(existingLinks, ",");
		while (st.hasMoreTokens()) {
			String oneLink = st.nextToken();
			int found = toDo.indexOf(oneLink);
			if (found < 0) {
				return false;
			}
			toDo.removeElementAt(found);
		}
		
		if (toDo.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private static void makePersistent(String vifName, String vifCmd, Vector links, String xmitPolicy)
	{
		try {
			EtcRc.setVifLine(vifName, vifCmd, true, true);
			Log.debug(DEBUG_SUBSYS, "Saved vif command in /etc/rc: " + vifCmd);
		} catch (Exception e) {
			Log.exception(e, "while saving vif command in /etc/rc");
		}
		
		/*
		options.vif.multivif.xmitpolicy == multi
		options.vif.multivif.links == e5c,e5d
		*/
		
		String linkList = null;
		// Links are joined with commas to match what existingIdenticalVif splits. An empty vector
		// leaves linkList null.
		for (Enumeration en = links.elements(); en.hasMoreElements();) {
			String oneLink = (String)en.nextElement();
			if (linkList == null) {
				linkList = oneLink;
			} else {
				linkList += "," + oneLink;
			}
		}
		
		String linkKey = OPTIONS_VIF + "." + vifName + ".links";
		String xmitKey = OPTIONS_VIF + "." + vifName + ".xmitpolicy";
		
		try {
			Registry.set(linkKey, linkList);
			Registry.set(xmitKey, xmitPolicy);
		} catch (Exception e) {
			Log.exception(e, "while saving vif options in registry");
		}
		
	}

    public static String destroy(String vifName, boolean isPersistent, Credentials creds) 
    {
    	
        NetworkInterface d = new NetworkInterface(vifName, creds);
        
        // get list of all interfaces and vifs in the vif being deleted so that the registry values
        // corresponding to these can be deleted
        
		Vector deleteVifs = new Vector();
        // Member links are listed before the destroy command runs, because they are read from the
        // status.vif entries of this vif.
        if (d.isVif()) {
        	addLinksToList(vifName, deleteVifs, true, true, creds);
        	Log.debug(DEBUG_SUBSYS, "deleteVifs.size=" + deleteVifs.size());
        } else {
        	deleteVifs = new Vector();
        }
        deleteVifs.addElement(vifName);		// always delete self from registry

        Vector destroyArgs = commandWords(VIF_DESTROY);
        destroyArgs.addElement(vifName);
        String results = ONTAP.systemGrab(Utilities.quotizeCommand(destroyArgs), 2, creds);
        if (results != null && results.equals("")) {
            
            // A non-persistent destroy leaves /etc/rc and the options entries alone.
            if (!isPersistent) {
                return null;
            }
            for (Enumeration en = deleteVifs.elements(); en.hasMoreElements();) {
            	String fixIface = (String)en.nextElement();
            	Log.debug(DEBUG_SUBSYS, "Deleting vif=" + fixIface);
            
	            // Cleanup failures for one interface are logged and the loop goes on; the method
	            // still returns null.
	            try {
	                Log.debug(DEBUG_SUBSYS, "Delete vif command for vif=" + fixIface);
	                EtcRc.setVifLine(fixIface, "", false, false);
	                EtcRc.removeIfconfigLine(fixIface);
	            } catch (Exception e) {
	            	Log.exception(e, "while removing vif " + fixIface + " from /etc/rc");
	            }
            
	            try {
	            	// The trailing dot limits each delete to keys for exactly this name, e.g. e4
	            	// but not e4a.
	            	Registry.deleteTree("options.if." + fixIface + ".");
	            	Registry.deleteTree(OPTIONS_VIF + "." + fixIface + ".");
	            } catch (Exception e) {
	            	Log.exception(e, "while removing registry options of vif " + fixIface);
	            }
        	}       
            return null;    // success
        } else {
            return "Error: " + results;
        }
    }
    
    //
    // add all links recursively to the vector given
    //
    
    public static void addLinksToList(String vifName, Vector aVector, boolean includeInterfaces, boolean includeVifs, Credentials creds)
    {
        String linkNameBase = "status.vif." + vifName + ".link.";
        String iMatch = Registry.walkinit(linkNameBase);             
        String rkey;
        // An IOException from the walk ends the listing as if the walk were done.
        while (true) {
        	try {
        		rkey = Registry.walknext(iMatch);
        	} catch (IOException e) {
        		rkey = null;
        	}
        	if (rkey == null) {
        		break;
        	}
            // only the keys with .state in them have a suffix of .state
            String stateSuffix = ".state";
            if (!rkey.endsWith(stateSuffix)) {
                continue;
            }
            
            // For base status.vif.vif1.link. and key status.vif.vif1.link.e4a.state, this yields
            // "e4a".
            String linkname = rkey.substring(linkNameBase.length());
            linkname = linkname.substring(0, linkname.length() - stateSuffix.length());
        
            NetworkInterface d = new NetworkInterface(linkname, creds);
            boolean isVif = d.isVif();
            if ((isVif && includeVifs) || (!isVif && includeInterfaces)) {
                aVector.addElement(linkname);
            }
            if (isVif && includeInterfaces) {
            	addLinksToList(linkname, aVector, includeVifs, includeInterfaces, creds);
            }   
        }
    }
    
    private static boolean isValidXmitpolicy(String policyVal)
    {
        if (policyVal != null && (policyVal.equals(SINGLE) || policyVal.equals(MULTI))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isValidVifName(String vifName)
    {
        if (vifName == null || vifName.length() == 0) {
            return false;
        }
        // Only the first character is checked; it must be a letter.
        char vifNameFirstLetter = vifName.charAt(0);
        return (Character.isLetter(vifNameFirstLetter));
    }

    private static String createCmd(String vifName, String xmitPolicy)
    {
        return VIF_CREATE + xmitPolicy + " " + vifName;
    }    
    
    private static Vector commandWords(String command)
    {
        Vector words = new Vector();
        // Splits "vif create " into "vif" and "create" so each word is quoted as its own argument.
        StringTokenizer st = new StringTokenizer(command);
        while (st.hasMoreTokens()) {
            words.addElement(st.nextToken());
        }
        return words;
    }

    private static String quoted(String str)
    {
        return "\"" + str + "\"";
    }
}
