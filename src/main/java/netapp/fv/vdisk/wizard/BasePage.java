package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.InitiatorGroup;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Utilities;
import netapp.util.VDisk;

/**
 * Abstract base class of the LUN Wizard pages.
 *
 * Most methods are simple helper methods.
 */

public abstract class BasePage extends WizardPage
{
    /* Constants */
    static final String LUN_PATH        = "lun_path";           // Path to the LUN  
    static final String LUN_SIZE        = "lun_size";           // Size of the LUN
    static final String LUN_UNITS       = "lun_size_units";     // Units of the LUN, see LUN_UNITS_MAP below
    static final String LUN_TYPE        = "lun_type";           // Type of LUN
    static final String LUN_DESC        = "lun_desc";           // Description of LUN
    static final String LUN_RESERVATIONS= "lun_reservations";   // Enable space reservations for LUN?
    static final String NEW_GROUPS      = "new_groups";         // New initiator groups
    static final String NEW_GROUP       = "new_group";          // Name of new initiator group
    static final String NEW_GROUP_TYPE  = "new_group_type";     // Type of new initiator group 
    static final String NEW_GROUP_OS    = "new_group_os";       // OS of new initiator group
    static final String WWNS            = "wwns";               // worldwide names of new initiator group
    static final String LUN_MAPS        = "lun_maps";           // igroup/LUN ID pairs
    static final String ANY_LUN         = "";                   // Map the LUN to any free LUN ID
    static final String HDR_PREFIX      = "LUN Wizard: ";       // Prefix for windows
    static final String COMMIT_RESULTS  = "commit_results";     // Tab-delimited result strings of the commit operation
    static final String COMMIT_SUCCESS  = "commit_success";     // Flag for success/failure of the commit operation
    static final String TRUE            = "true";
    static final String FALSE           = "false";
    static final String YES             = "yes";
    static final String NO              = "no";
    static final String OFF             = "off";
    static final String ON              = "on";
    static final boolean NOT_SORTED     = false;
    static final boolean SORTED         = true;
    static final boolean NOT_NORMALIZED = false;
    static final boolean NORMALIZED     = true;
    static final String RADIO_CLASS     = "radio";

    private static final String INPUT_SIZE = "15";

    /* Constants requiring special initialization */
    static final Hashtable LUN_UNITS_MAP;   // Mapping from lun units to values
    static final Vector LUN_UNITS_KEYS;     // Keys to the LUN units map
    static final String DEFAULT_UNITS;      // Default lun units
    static {
        LUN_UNITS_MAP = new Hashtable();
        LUN_UNITS_MAP.put("C", "Bytes");
        LUN_UNITS_MAP.put("W", "Words (double bytes)");
        LUN_UNITS_MAP.put("B", "512 byte blocks");
        LUN_UNITS_MAP.put("K", "KB (KiloBytes)");
        LUN_UNITS_MAP.put("M", "MB (MegaBytes)");
        LUN_UNITS_MAP.put("G", "GB (GigaBytes)");
        LUN_UNITS_MAP.put("T", "TB (TeraBytes)");
        
        // This vector fixes the display order, because Hashtable iteration order is unspecified.
        // Its entries must match the keys of LUN_UNITS_MAP.
        LUN_UNITS_KEYS = new Vector(7);
        LUN_UNITS_KEYS.add("C");
        LUN_UNITS_KEYS.add("W");
        LUN_UNITS_KEYS.add("B");
        LUN_UNITS_KEYS.add("K");
        LUN_UNITS_KEYS.add("M");
        LUN_UNITS_KEYS.add("G");
        LUN_UNITS_KEYS.add("T");

        // This must be one of the keys in LUN_UNITS_KEYS.
        DEFAULT_UNITS = "G";
    }

    /**
     * Checks if there are any existing initiator groups.
     *
     * @return True if any exist, false if none exist or an error occurs.
     */

    protected boolean hasExistingGroups()
    {
        boolean result = false;

        try {
            result = VDisk.getGroupNames().size() > 0;
        }
        catch (IOException ioe) {
            // A failed lookup is logged and reported as "no groups", so the caller cannot tell it
            // apart from an empty list.
            ONTAP.syslog(7, "Exception caught while getting initiator group names: " + ioe.getMessage());
            result = false;
        }

        return result;
    }
    
    /**
     * Checks if element contains only hex digits
     *
     * @return True if all characters are hex digits, false otherwise.
     */

    protected boolean isHexNumber(String element)
    {
        boolean result = false;
        try {
        	// BigInteger also accepts a leading '+' or '-', so "-ff" counts as hex, and there is
        	// no length limit. An empty string throws NumberFormatException and gives false.
        	BigInteger bi = new BigInteger(element, 16);
        	result = true;
        }
        catch (NumberFormatException nfe) {
            result = false;
        }
        return result;
    }    

    /**
     * Checks if there any initiator group maps.
     *
     * @return True if any, false if none exist or an error occurs.
     */

    protected boolean hasMaps(WizardServlet wiz)
    {
    	String[] maps = wiz.getSessionParamValues(LUN_MAPS);
    	// A missing session parameter (null) and an empty array both mean no maps.
    	return (maps != null && maps.length > 0);
    }    
    
    /**
     * Returns current time, measured in milliseconds since January 1, 1970.
     */

    static long getCurrentTime()
    {
        return new Date().getTime();
    }

    /**
     * Prints timing results.
     */

    static void printTiming(String msg, long startTime, long endTime)
    {
        // Prints elapsed milliseconds to stderr. endTime should come from the same clock as
        // startTime, such as getCurrentTime().
        System.err.println(msg + ": " + Long.toString(endTime - startTime));
    }

    /**
     * Return a set as a string of concatenated integers,
     * trying to be smart enough to keep them in order numerically,
     * not just alphabetically.  If any element is not an integer,
     * all elements are sorted alphabetically instead.
     *
     * @param s The set of strings to concatenate.
     * @param sep The separator to put between elements.
     */

    static String integerSetToString(Set s, String sep)
    {
        String result = "";
        TreeSet orderedResults;
        Vector strValues;
        Integer i;

        try {
            // Create a list of strings that are integers
            orderedResults = new TreeSet();

            for (Iterator iter = s.iterator(); iter.hasNext(); /* */) {
                // Integer.decode also accepts a sign and hex or octal prefixes, so "0x10" sorts as
                // 16 and "010" as 8. Strings that decode to the same value, such as "1" and "01",
                // collapse into one entry. Any element that does not decode sends the whole set to
                // the alphabetical fallback.
                i = Integer.decode((String)iter.next());
                orderedResults.add(i);
            }

            // Create the final result string
            strValues = new Vector(orderedResults);
            // The set must be non-empty, because get(0) on an empty vector throws. Example with
            // sep ",": {"10", "9", "2"} gives "2,9,10", where alphabetical order would give
            // "10,2,9".
            result = ((Integer)strValues.get(0)).toString();

            for (int j = 1; j < strValues.size(); j++) {
                result += sep + ((Integer)strValues.get(j)).toString();
            }
        }
        catch (NumberFormatException e) {
            // The fallback sorts every element as a string, including the numeric ones, and keeps
            // the original spellings.
            result = setToString(s, sep);
        }

        return result;
    }

    /**
     * Return a set as a string of concatenated strings.
     * Elements of the set are sorted, so order will be deterministic.
     *
     * @param s The set of strings to concatenate.
     * @param sep The separator to put between elements.
     */

    static String setToString(Set s, String sep)
    {
        String result;
        Vector strValues;

        // Elements must be mutually comparable Strings for the TreeSet, and the set must be
        // non-empty for get(0). Equal strings appear once.
        strValues = new Vector(new TreeSet(s));
        result = (String)strValues.get(0);

        for (int j = 1; j < strValues.size(); j++) {
            result += sep + (String)strValues.get(j);
        }

        return result;
    }

    /**
     * Convenience method that strips /vol/ and everything after the
     * next / from a string 
     *
     * @param path The path to strip.  If it doesn't start with /vol/, 
     *             the path will be returned as it was passed in.
     */

    static String getLUNVolume(String path)
    {
        if (Utilities.isNullOrBlank(path)) {
            // Null or blank input returns ANY_LUN instead of a volume name.
            return ANY_LUN;
        }

        // First, delete /vol/
        if (path.startsWith("/vol/")) {
            // 5 is the length of "/vol/". Example: "/vol/vol0/lun1" becomes "vol0", and
            // "/vol/vol0" also becomes "vol0".
            path = path.substring(5);

            // Next, if there is a /, delete everything after it
            int index = path.indexOf('/');

            if (index != -1) {
                path = path.substring(0, index);
            }
        }

        return path;
    }

    /**
     * Convenience method that checks if a space reservation option exists
     * for a volume.
     *
     * @param vol Name of volume whose status is required.
     * @return True if reservations can be made on the volume; otherwise false.
     */

    static boolean volSupportsSpaceReservations(String vol)
    {

        if (Utilities.isNullOrBlank(vol)) return false;

        boolean result;
        String status;

        try {
            // The registry key is built from the volume name. A missing value (null) or anything
            // other than exactly "on" means no reservations.
            status = Registry.get("status.vols." + vol + ".space_reservations");
            result = status != null && status.equals("on");
        }
        catch (IOException e) {
            // A registry read failure is treated as "not supported" rather than passed to the
            // caller.
            result = false;
            ONTAP.syslog(7, "Exception caught while checking if volume '" + vol + "' " +
                         "supports space reservations: " + e.getMessage());
        }

        return result;
    }

    /**
     * From one line of text, create rows of consistent length.
     * Based on startInset.
     *
     * @param msg The string to break into lines.
     * @param startInset The string to start each line with
     * @param maxLineLengthStr The maximum string.  If this is not an 
     *                         integer, it will default to 40.
     */

    protected String addLineBreaks(String msg, String startInset, String maxLineLengthStr)
    {
        int tokenLen, maxLineLength, startInsetLen, lineLen;
    
    	// Set the maximum line length
    	try {
    		maxLineLength = Integer.parseInt(maxLineLengthStr);
    	}
    	catch (NumberFormatException e) {
    		// This also covers a null string, because Integer.parseInt(null) throws
    		// NumberFormatException.
    		maxLineLength = 40;
    	}
        
    	// Spaces are returned as their own tokens, so they count towards the line length and can
    	// be dropped when they fall at the start of a wrapped line. Each space in a run arrives as
    	// a separate token.
    	StringTokenizer st = new StringTokenizer(msg, " ", true);
    	StringBuffer result = new StringBuffer(msg.length());
    
    	lineLen = 0;
    
    	// Cache commonly used values
    	startInsetLen = startInset.length();
    
    	while (st.hasMoreTokens()) {
    		String token = st.nextToken();
    		tokenLen = token.length();
    
    		// If the line is longer than the max, break it out
    		if (lineLen + tokenLen >= maxLineLength) {
    			result.append("\n" + startInset);
    			// The inset counts towards the limit on every wrapped line, but not on the first
    			// line.
    			lineLen = startInsetLen;
    
    			// Do not concatenate a space as the first the character
    			// of the line
    			if (token.equals(" ")) {
    				token = "";
    				tokenLen = 0;
    			}
    		}
            
    		result.append(token);
    		lineLen = lineLen + tokenLen;
    	}
    
    	return result.toString();
    }
    
    /**
     * Create a row for the main server form that lets the user specify
     * the LUN number an initiator group sees the LUN at.
     *
     * @param wiz The wizard servlet.
     * @param req The servlet request object that contained the
     * incoming request information
     * @param lunMapName The name of the input and of its session parameter
     * @return A FormRow object that allows the user to enter a LUN number
     */
    
    protected FormRow getLUNRow(WizardServlet wiz, 
                                HttpServletRequest req,
                                String lunMapName)
    {
        FormRow row;   
        InputTag input;
        String sessionLUNMap;
    
        row = new FormRow();
        row.setLabel("LUN Mapping:");
        row.setDescription("Enter the number that the initiator group should see the LUN at. To use the next available number for the group, leave this blank.");
    
        // Create an input box for the LUN mapping
        input = new InputTag("text", lunMapName);
    
        sessionLUNMap = wiz.getSessionParam(lunMapName);
    
        input.setValue(sessionLUNMap);
    
        // After using the LUN mapping, remove it from the session. 
        // This assures that when the initiator group is returned to, the map
        // is not used again
        wiz.removeSessionParam(lunMapName);
    
        // Set the width of the input box.
        input.setAttribute("size", INPUT_SIZE);
        row.add(input);
        return row;
    }

    /**
     * Get a hashtable of igroup mappings indexed by igroup name
     * from the session.
     *
     * @param wiz The WizardServlet that contains the session param.
     */

   protected Hashtable getGroupMappingsFromSession(WizardServlet wiz)
    {
        String[] luns = wiz.getSessionParamValues(LUN_MAPS);
        Hashtable result = new Hashtable();

        if (luns != null) {
            InitiatorGroupMapping ilm;
            
            for (int i = 0; i < luns.length; i++) {
                ilm = new InitiatorGroupMapping(luns[i]);
                // When two mappings share a group name, the later one in the session array
                // replaces the earlier one.
                result.put(ilm.getGroupName(), ilm);
            }
        }        
        
        return result;
    }

    /**
     * Return a row that spans the entire row and is empty.
     *
     * @param colSpan The number of columns the row spans
     * @return A TR tag that spans the entire row
     */

    protected static TableRowTag getSpacerRow(String colSpan)
    {
        TableRowTag row = new TableRowTag();
        Tag col         = new TableColumnTag();
        
        col.setAttribute("colspan", colSpan);
        // A non-breaking space keeps the empty cell from collapsing, so the spacer row keeps its
        // height.
        col.add("&nbsp;");
        row.add(col);
        return row;
    }

    /**
     * Return a row with one TD to span the length of the row,
     * containing the text specified.
     *
     * @param msg The text to be put into the row
     * @param colSpan The number of columns the row spans
     * @return A TR tag that spans the entire row
     */

    protected static TableRowTag getTextRow(String msg, String colSpan)
    {
        TableRowTag row = new TableRowTag();
        Tag col         = new TableColumnTag();
        
        col.setAttribute("colspan", colSpan);
        col.add(msg);
        row.add(col);
        return row;
    }

    /**
     * Returns the current window title.
     * Override if you have some different behavior
     * (i.e. if you want the title to change based on instance values).
     */

    public String getTitle()
    {
        String hostName = ONTAP.getLocalHostName();
        // Falls back to the plain title when no host name is available.
        return (Utilities.isNullOrBlank(hostName) ?
            "LUN Wizard" : "LUN Wizard for " + hostName);
    }
    
    /*
     * Adds an InitiatorGroupMapping to the session
     *
     * @param groupName The name of the Initiator Group
     * @param lun The LUN number the Initiator Group sees the LUN at
     * @param wiz The WizardServlet that contains the session information
     */

   protected void addLUNMappingToSession(String groupName,
                                         String lun,
                                         WizardServlet wiz)
    {
        InitiatorGroupMapping ilm = new InitiatorGroupMapping();
        ilm.setGroupName(groupName);
        ilm.setLUN(lun);
        String[] sessLUNS = wiz.getSessionParamValues(LUN_MAPS);

        // If the session doesn't have it, add it
        if (sessLUNS == null) {
            // The first value is stored as a single String and later values as a HashSet. Readers
            // must go through getSessionParamValues to see both forms.
            wiz.setSessionParam(LUN_MAPS, ilm.toString());
        }
        else {
            // Append the new lun
            // We use a HashSet to immediately remove any duplication of luns
            // This is better than searching the array first and then doing
            // duplication
            HashSet newLUNMaps = new HashSet(sessLUNS.length+1);
            // Duplicates are dropped only when the toString() values are equal. The HashSet does
            // not keep the order of the earlier values.
            newLUNMaps.addAll(Arrays.asList(sessLUNS));
            newLUNMaps.add(ilm.toString());
            wiz.setSessionParam(LUN_MAPS, newLUNMaps);
        }
    }

    /**
     * Adds a result string to the session
     *
     * @param result The result to add
     */        

    protected void addResult(String result, WizardServlet wiz)
    {
        String currResult = wiz.getSessionParam(COMMIT_RESULTS);

        if (currResult == null) {
            wiz.setSessionParam(COMMIT_RESULTS, result);
        }
        else {
            // Results are tab-delimited
            wiz.setSessionParam(COMMIT_RESULTS, currResult + "\t" + result);
        }
    }

    /**
     * Get the current results strings
     *
     * @return The strings in this session.
     */        

    protected Vector getResults(WizardServlet wiz)
    {
        Vector result = new Vector();
        String currResult = wiz.getSessionParam(COMMIT_RESULTS);

        if (currResult == null || currResult.length() <= 0) {
            return result;
        }

        // StringTokenizer skips empty tokens, so empty results and consecutive tabs produce no
        // entries.
        StringTokenizer st = new StringTokenizer(currResult, "\t");

        while (st.hasMoreTokens()) {
           result.add(st.nextToken());
        }
    
        return result;
    }

    /**
     * Adds a new Initiator Group to the session. 
     * Does nothing if the IG already exists.
     *
     * @param groupName The name of the Initiator Group
     * @param groupType The type of the Initiator Group
     * @param osType The OS type of the Initiator Group
     * @param initiators The worldwide names to the 
     *                         Initiator Group
     * @param wiz The WizardServlet that contains the session information
     */

   protected void addNewGroupToSession(String groupName,
                                       String groupType,
                                       String osType,
                                       HashSet initiators,
                                       WizardServlet wiz)
    {
        // Incomplete groups are dropped silently, and no error reaches the caller.
        if (Utilities.isNullOrBlank(groupName) ||
            Utilities.isNullOrBlank(groupType) ||
            Utilities.isNullOrBlank(osType)    ||
            initiators == null ||
            initiators.size() == 0) {
            // Bad group: do nothing
            return;
        }

        InitiatorGroup ig = new InitiatorGroup(groupName, groupType, osType, initiators);

        // Search for the group in the session
        String[] sessGroups = wiz.getSessionParamValues(NEW_GROUPS);

        // If the session doesn't have it, add it
        if (sessGroups == null) {
            wiz.setSessionParam(NEW_GROUPS, ig.toString());
        }
        else {
            // Append the new group
            // We use a HashSet to immediately remove any duplication of groups
            // This is better than searching the array first and then doing
            // duplication
            HashSet newGroups = new HashSet(sessGroups.length+1);
            // Duplicates are removed only when the toString() forms are equal.
            newGroups.addAll(Arrays.asList(sessGroups));
            newGroups.add(ig.toString());
            wiz.setSessionParam(NEW_GROUPS, newGroups);
        }
    }

    /**
     * Adds new Initiator Groups to the session. Simply sets
     * the session value to the strings value of each group.
     * The actual group values are not altered.
     *
     * @param newGroups The new groups
     * @param wiz The WizardServlet that contains the session information
     */

   protected void addNewGroupsToSession(Hashtable newGroups, WizardServlet wiz)
    {
        Iterator iter = newGroups.keySet().iterator();
        HashSet groupStrings = new HashSet();

        // Go through all the remaining groups and make them strings
        while (iter.hasNext()) {
            // Keys must be Strings and values must be InitiatorGroup objects, otherwise the casts
            // throw ClassCastException.
            groupStrings.add(((InitiatorGroup)newGroups.
                              get((String)iter.next())).toString());
        }

        // If there are no new initiator groups, remove the NEW_GROUPS
        // from the session. Otherwise set it.
        if (groupStrings.isEmpty()) {
            // The parameter is removed rather than stored as an empty set, so
            // getNewGroupsFromSession then returns an empty table.
            wiz.removeSessionParam(NEW_GROUPS);
        }
        else {
            wiz.setSessionParam(NEW_GROUPS, groupStrings);
        }
    }

    /**
     * Get a hashtable of Initiator Groups.
     *
     * @param wiz The WizardServlet that contains the session information
     */

   protected Hashtable getNewGroupsFromSession(WizardServlet wiz)
    {
        String[] groups = wiz.getSessionParamValues(NEW_GROUPS);
        Hashtable groupsTable = new Hashtable();
        
        if (groups == null || groups.length <= 0) {
            return groupsTable;
        }
        
        InitiatorGroup ig;        
        
        for (int i = 0; i < groups.length; i++) {
            ig = new InitiatorGroup(groups[i]);
            // When two stored groups share a name, the later one replaces the earlier one.
            groupsTable.put(ig.getName(), ig);
        }
    
        return groupsTable;
    }

    /**
     * Replaces tab characters with the two-character sequence \t.
     *
     * @param str The string to convert
     */

    protected String replaceTabs(String str)
    {
        StringTokenizer st = new StringTokenizer(str, "\t", true);
        StringBuffer newStr = new StringBuffer();

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            
            // Each tab becomes a backslash followed by 't'. Example: "a<TAB>b" becomes "a\tb",
            // five characters. Backslashes already in the string are left unchanged.
            if (tok.equals("\t")) {
                newStr.append("\\t");
            }
            else {
                newStr.append(tok);
            }
        }

        return newStr.toString();
    }

}
