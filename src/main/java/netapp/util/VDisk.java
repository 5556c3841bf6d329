package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.fv.vdisk.util.Initiator;
import netapp.fv.vdisk.util.InitiatorGroup;

/**
 * Static wrappers around the lun and igroup CLI commands, plus lookups that walk registry keys
 * under status.vdisk and status.target.igroup. Registry keys have the form
 * <prefix>.<index>.<field>, e.g. status.vdisk.5.name.
 */
public class VDisk 
{
	//
	// These are constants for the registry path for the data needed by this class.
	//
	static private final String GroupPrefix = "status.target.igroup";
	static private final String VDiskPrefix = "status.vdisk";

	//
	// These are the program names used to run the commands.
	//

	static private final String LUN_CMD = "lun";
	static private final String IGROUP_CMD = "igroup";

	//
	// default value for space reservation.
	//

	static private final boolean SPACE_RESERVED = true;

	/**
	 * Runs "lun set reservation <lun> enable|disable". The flag picks the last word, so the LUN
	 * name always comes before it.
	 */
	static public Result updateSpaceReservations(String lunName, boolean isReserved,  Credentials creds)
	{
	    Vector arguments = new Vector();
	    arguments.add(LUN_CMD);
	    arguments.add("set");
	    arguments.add("reservation");
	    arguments.add(lunName);
	    if (isReserved)
	    	arguments.add("enable");
	    else
	    	arguments.add("disable");
	    return ONTAP.systemGrab(arguments, creds);
	}

	static public Result updateComments(String lunName, String comment,  Credentials creds)
	{
	    Vector arguments = new Vector();
	    arguments.add(LUN_CMD);
	    arguments.add("comment");
	    arguments.add(lunName);
	    arguments.add(comment);
	    return ONTAP.systemGrab(arguments, creds);
	}

	//
	// This method uses the CLI to add an export to a LUN.  It blocks until the command completes.
	// The command output is returned to the caller.
	//

	static public Result exportVDisk(String lunName, String group, String lunNumber, Credentials creds)
	{
	    Vector arguments = new Vector();	// the args for the proc are stored here
	    arguments.add(LUN_CMD);
	    arguments.add("map");
	    arguments.add(lunName);
	    arguments.add(group);
	    // A null or blank LUN number leaves the argument out entirely, so the command gets only
	    // the LUN and group.
	    if (!Utilities.isNullOrBlank(lunNumber)) {
	    	arguments.add(lunNumber);
	    }
	    return ONTAP.systemGrab(arguments, creds);
	}

	//
	// This method uses the CLI to revoke an export of a LUN from a group and blocks until the
	// system call completes.  It returns any output from the system.
	//

	static public String unexportVDisk(String lunName, String groupName, Credentials creds)
	{
	    String cmd = Utilities.quotizeCommand(new String[]{LUN_CMD, "unmap", lunName, groupName});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This method uses the CLI to update the size of a LUN and blocks until the system call is done.  It
	// will return any output from the system.  If the current size of the LUN cannot be determined, or the
	// new size is smaller than the current one, an error message is returned instead.  If the size does
	// not change, null is returned.
	//

	static public String updateSize(String lunName, long newSize, char units , Credentials creds)
	{
	    long LUN_SIZE;
	    try {
	    	// Any failure to find the LUN, read the registry or parse size_raw is returned as a
	    	// message, and no resize is attempted.
	    	String vdisk_index = getVdiskIndex(lunName);
	    	String statusReg = VDiskPrefix + "." + vdisk_index + ".size_raw";
	    	LUN_SIZE = Long.parseLong(Registry.get(statusReg));
	    } catch (Exception e) {
	    	return "Could not determine current lun size: " + e.getMessage();
	    }
	    // The comparison is in bytes, but the command below gets the caller's own number and unit,
	    // e.g. 10 and 'g' give "10g".
	    long size = sizeUnits.rawSize(newSize, units);	// new size in bytes
	    if (size == LUN_SIZE) {
	        return null;
	    }
	    // Shrinking is refused here, so this method only ever issues a grow.
	    if (size < LUN_SIZE) {
	        return "Reducing the size of a LUN may\n result in data corruption.  Use 'lun resize'\n on the command line to reduce the size of the LUN.";
	    }
	    String cmd = Utilities.quotizeCommand(new String[]{LUN_CMD, "resize", lunName, Long.toString(newSize) + units});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This method creates a LUN on the filer with the given size in 'units' and the given type.
	//
	// this method returns the result of the command.
	//

	static public Result add(String lunName, long size, char units, String lunType, boolean isSpaceReserved, Credentials creds)
	throws IllegalArgumentException
	{
	    // Units are checked before any argument is built, so a bad unit never reaches the CLI.
	    if (!sizeUnits.isOkUnit(units)) {
	        throw new IllegalArgumentException("units");
	    }

	    Vector arguments = new Vector();	// the args for the proc are stored here
	    arguments.add(LUN_CMD);
	    arguments.add("create");
	    arguments.add("-s");
	    arguments.add(Long.toString(size) + units);
	    
	    arguments.add("-t");
	    arguments.add(lunType);
	
	    // if this LUN isn't supposed to be space reserved, add the option that makes it so

	    if (!isSpaceReserved) {
	    	arguments.add("-o");
	    	arguments.add("noreserve");
	    }
	    // The LUN name goes last, after all options, including the optional "-o noreserve".
	    arguments.add(lunName);

	    return ONTAP.systemGrab(arguments, creds);
	}

	//
	// This method removes a LUN from the filer's configuration and blocks until the system call finishes.  It returns any system's output,
	// including error messages.
	//

	static public String destroy(String lunName, Credentials creds)
	{
	    // The offline output is discarded, and destroy runs even if offline reported an error.
	    offline(lunName, creds);     // need to offline before destroying
	    String cmd = Utilities.quotizeCommand(new String[]{LUN_CMD, "destroy", lunName});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This method adds an igroup with the specified name, type and osType and adds the specified nodes to the group.
	// The nodes must be separated by commas or spaces.  The command output is returned.
	//

	static public String addIGroup(String groupName, String type, String osType, 
								   String nodes, Credentials creds)
	throws IllegalArgumentException
	{
		String protocol;		// this is the protocol switch used to specify the protocol.

		// The protocol match is case sensitive; only "iSCSI" and "FCP" are accepted.
		if (type.equals("iSCSI")) {
			protocol = "-i";
		} else if (type.equals("FCP"))  {
			protocol = "-f";
		} else {
			throw new IllegalArgumentException("type");
		}

		// A null or empty osType becomes "default"; any other value must exactly match one of the
		// listed names.
		if (osType == null || osType.length() == 0) {
			osType = "default";
		} else if (!osType.equals("windows") &&
				   !osType.equals("solaris") &&
				   !osType.equals("hpux") &&
				   !osType.equals("aix") &&
				   !osType.equals("linux") &&
				   !osType.equals("netware") &&
				   !osType.equals("vmware") &&
				   !osType.equals("default")) {
			throw new IllegalArgumentException("operating system type");				   	
		}
		Vector args = new Vector();
		args.addElement(IGROUP_CMD);
		args.addElement("create");
		args.addElement(protocol);
		args.addElement("-t");
		args.addElement(osType);
		args.addElement(groupName);
		// Nodes may be separated by spaces, commas, semicolons or line breaks. Tabs do not
		// separate here, unlike updateGroupNodes. An empty string creates the group with no nodes.
		StringTokenizer st = new StringTokenizer(nodes, " ,;\r\n");
		while (st.hasMoreTokens()) {
			args.addElement(st.nextToken());
		}
		return ONTAP.systemGrab(Utilities.quotizeCommand(args), creds);
	}

	//
	// This signature is for the case where only a type and group name is passed into this method.  The osType
	// will then be defaulted to 'default'.
	//

	static public String addIGroup(String groupName, String type, String nodes, Credentials creds)
	throws IllegalArgumentException
	{
		return addIGroup(groupName, type, "default", nodes, creds);
	}

	// this signature of addIGroup adds the nodes in the nodeList Set to the group named 'groupName'

	static public String addIGroup(String groupName, String type, String osType, 
								   Set nodeList, Credentials creds)
	throws IllegalArgumentException
	{

		String protocol;		// this is the protocol switch used to specify the protocol.

		if (type.equals("iSCSI")) {
			protocol = "-i";
		} else if (type.equals("FCP"))  {
			protocol = "-f";
		} else {
			throw new IllegalArgumentException("type");
		}

		if (osType == null || osType.length() == 0) {
			osType = "default";
		} else if (!osType.equals("windows") &&
				   !osType.equals("solaris") &&
				   !osType.equals("hpux") &&
				   !osType.equals("aix") &&
				   !osType.equals("linux") &&
				   !osType.equals("netware") &&
				   !osType.equals("vmware") &&
				   !osType.equals("default")) {
			throw new IllegalArgumentException("operating system type");				   	
		}

		Vector args = new Vector();
		args.addElement(IGROUP_CMD);
		args.addElement("create");
		args.addElement(protocol);
		args.addElement("-t");
		args.addElement(osType);
		args.addElement(groupName);
		// Nodes are appended in the Set's iteration order. Each element is cast as a String when
		// the command is quoted.
		args.addAll(nodeList);
		return ONTAP.systemGrab(Utilities.quotizeCommand(args), creds);
	}

	//
	// This signature is for the case where only a type and group name is passed into this method.  The osType
	// will then be defaulted to 'default'.
	//

	static public String addIGroup(String groupName, String type, Set nodeList, Credentials creds)
	throws IllegalArgumentException
	{
		return addIGroup(groupName, type, "default", nodeList, creds);
	}

	//
	// This method uses the CLI to remove a group from the target and blocks until the remove is done.
	//

	static public String destroyIGroup(String groupName, Credentials creds)
	{
	    String cmd = Utilities.quotizeCommand(new String[]{IGROUP_CMD, "destroy", groupName});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This method will update the nodes in a group.  It throws an IOException if the group does not exist,
	// otherwise it removes and adds nodes so that the group holds the requested nodes.  The nodes are specified
	// with the same separation rule as in the addIGroup() method.  This method returns the command output from
	// each command that was done.
	//

	static public String updateGroupNodes(String groupName, String nodes, boolean force,  Credentials creds)
	throws IOException
	{
	    String output = "";

	    // first get all nodes added to the group
	    Set currentKeys = InitiatorGroup.normalizeNodeNames(getGroupNodes(groupName).keySet());
	
	    // then get a hash of all nodes requested to be in the group
	    
	    Hashtable wantedSet = new Hashtable();
	    // Duplicate requested names collapse to one key. An empty string means every current node
	    // is removed.
	    StringTokenizer st = new StringTokenizer(nodes, ",\t\n\r ");
	    while (st.hasMoreTokens()) {
	    	wantedSet.put(Initiator.normalizeNodeName(st.nextToken()), "");
	    }
	
	    // iterate each key in the two groups.  For nodes that exist in the target group but not in the requested set,
	    // run the command to remove the node
	    
	    Iterator keysIt = currentKeys.iterator();
	    // All removals run before any additions. The force flag adds "-f" to removals only.
	    while (keysIt.hasNext()) {
	        String node = (String)keysIt.next();
	        if (wantedSet.get(node) == null)
	        {
	            Vector arguments = new Vector();	// the args for the proc are stored here
	
	            arguments.add(IGROUP_CMD);
	            arguments.add("remove");
	            if (force) {
	            	arguments.add("-f");
	            }
	            arguments.add(groupName);
	            arguments.add(node);
	
	            String cmd = Utilities.quotizeCommand(arguments);
	            // The output of every command is concatenated in the order the commands ran.
	            output = output + ONTAP.systemGrab(cmd, creds);
	        }
	    }
	
	    Enumeration wantKeys = wantedSet.keys();
	    while (wantKeys.hasMoreElements()) {
	    	String node = (String)wantKeys.nextElement();
	    	if (!currentKeys.contains(node)) {
	    		String [] arguments = {IGROUP_CMD, "add", groupName, node};
	    		String cmd = Utilities.quotizeCommand(arguments);
	    		output += ONTAP.systemGrab(cmd, creds);
	    	}
	    }
	    
	    return output;
	}

	//
	// This method returns the names of all the vdisks, skipping the export entries
	//

	static public Vector getVDiskNames()
	throws IOException

	{
	    Vector results = new Vector();
	    String walkid = Registry.walkinit(VDiskPrefix);
	
	    String s;
	
		while ((s = Registry.walknext(walkid)) != null) {
	    	// Export entries also end in ".name", so keys containing ".export" are skipped to keep
	    	// only LUN names.
	    	if (s.endsWith(".name") && s.indexOf(".export") == -1) {
	       	    results.addElement(Registry.get(s));
			}
	    }
	    return results;
	}

	static public boolean isGroup(String groupname)
	throws IOException
	{
	    Hashtable h = getGroupNames();
	    return h.containsKey(groupname);
	}

	//
	// This method gets a list of all the group names in the registry and returns a hashtable where the key 
	//    is the name of the group and the value is the group index.
	//

	static public Hashtable getGroupNames()
	throws IOException
	{
	    Hashtable results = new Hashtable();
	    String walkid = Registry.walkinit(GroupPrefix);
	
	    String s;
	
		while ((s = Registry.walknext(walkid)) != null) {
			if (s.endsWith(".name")) {
		    String name = Registry.get(s);
		    // For key status.target.igroup.3.name, index becomes "status.target.igroup.3" and the
		    // stored value is "3".
		    String index = s.substring(0, s.lastIndexOf(".name"));
		    results.put(name, index.substring(index.lastIndexOf(".") + 1));
		}
	    }
	    return results;
	}

	//
	// This gets a Hashtable with each export name of a vdisk mapped to its virtual lun id
	//

	static public Hashtable getVdiskExportsFromIndex(String vdiskIndex)
	throws IOException
	{
	
	    Hashtable results = new Hashtable();
	    String walkid = Registry.walkinit(VDiskPrefix+ "." + vdiskIndex + ".export");
	    String s;
	
		while ((s = Registry.walknext(walkid)) != null) {
			if (s.endsWith(".name")) {
		    String name = Registry.get(s);
		    String index = s.substring(0, s.lastIndexOf(".name"));
		    // Each export's LUN id is read from the sibling key, e.g.
		    // status.vdisk.5.export.2.virtual_lun.
		    String lunid = Registry.get(index + ".virtual_lun");
		    results.put(name, lunid);
			}
	    }
	    return results;
	}
	
	//
	// This method takes in the vdisk path, gets the vdisk index and returns the same Hashtable as getVdiskExportsFromIndex
	//

	static public Hashtable getVdiskExports(String vdiskName)
	throws IOException
	{
		return getVdiskExportsFromIndex(getVdiskIndex(vdiskName));
	}

	//
	// This method reads the registry and finds all the nodes associated to a specified group.  It returns
	// a reference to a hashtable where the keys are the strings of the node names.  All the
	// values are an empty string.  If the group name is not found, it throws an IOException.
	//
	static public Hashtable getGroupNodes(String groupName)
	throws IOException
	{
	    String index1 = getGroupIndex(groupName);
	    Hashtable results = new Hashtable();
	
	    String walkid = Registry.walkinit(GroupPrefix + "." + index1 + ".node");
	    String s;
	
		// Every key under the node prefix is taken as a node name, and values are left as empty
		// strings.
		while ((s = Registry.walknext(walkid)) != null) {

	    String nodeName = Registry.get(s);
	    results.put(nodeName, "");
	    }
	    return results;
	}

	//
	// This method returns the name of the given vdiskIndex in the registry and throws an IOException if
	// vdiskIndex is not valid in the registry.
	//

	static public String getVdiskFromIndex(String vdiskIndex)
	throws IOException
	{
	    String regname = VDiskPrefix + "." + vdiskIndex + ".name";
	    return Registry.get(regname);
	}

	//
	// This method takes in a manage vdisk name (no registry path) and returns the registry index for
	// that vdisk.
	//

	static public String getVdiskIndex(String vdiskName)
	throws IOException
	{
	    String walkid = Registry.walkinit(VDiskPrefix);
	    String n = null;
	    String s;
	    
		// Stops at the first ".name" key whose value equals vdiskName. If none matches, s ends up
		// null.
		while (((s = Registry.walknext(walkid)) != null)) {
			if (s.endsWith(".name")) {
		    n = s;
		    if (Registry.get(n).equals(vdiskName)) break;
			}
			
		    n = null;
	    }

	    if (s == null)
	        throw new IOException("could not find lun " + vdiskName);
	
	    // For status.vdisk.5.name, the remainder is "5.name" and the returned index is "5". A key
	    // with no further dot gives null.
	    String index = s.substring(VDiskPrefix.length()+1);
	    int firstDot = index.indexOf(".");
	    if (firstDot < 0)
	        return null;
	
	    return index.substring(0, firstDot);
	}

	//
	// This method returns the name of a given group index.
	//

	static public String getGroupFromIndex(String groupIndex)
	throws IOException
	{
	    String regname = GroupPrefix + "." + groupIndex + ".name";
	    return Registry.get(regname);
	}

	//
	// This method takes in a specified group name and returns the group id.
	//

	static public String getGroupIndex(String groupName)
	throws IOException
	{
	    String walkid = Registry.walkinit(GroupPrefix);
	    String n = null;
	    String s;
	    
		// Same walk as getVdiskIndex, but over group keys; the first matching name wins.
		while ((s = Registry.walknext(walkid)) != null) {
			if (s.endsWith(".name")) {
				n = s;
		    	if (Registry.get(n).equals(groupName)) break;
			}
			n = null;
	    }
	
	    if (s == null)
	        throw new IOException("could not find group name " + groupName);
	
	    // For status.target.igroup.3.name, the result is "3".
	    String index = s.substring(GroupPrefix.length()+1);
	    int firstDot = index.indexOf(".");
	    if (firstDot < 0)
	        return null;
	
	    return index.substring(0, firstDot);
	}

	//
	// This method sets the specified lun to be online by executing the command line.  It blocks until the
	// system call finishes.
	//

	static public String online(String lunName, Credentials creds)
	{
	    String cmd = Utilities.quotizeCommand(new String[]{LUN_CMD, "online", lunName});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This command takes the specified lun and makes it offline by executing the command line.  It blocks until the
	// system call finishes.
	//

	static public String offline(String lunName, Credentials creds)
	{
	    String cmd = Utilities.quotizeCommand(new String[]{LUN_CMD, "offline", lunName});
	    return ONTAP.systemGrab(cmd, creds);
	}

	//
	// This method returns the raw size in bytes for a LUN on the filer given the length in 'units'.
	//

	static public long calculateRawSize(long size, char units)
	throws IllegalArgumentException
	{
	    return sizeUnits.rawSize(size, units);
	}
}
