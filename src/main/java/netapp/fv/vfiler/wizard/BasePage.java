package netapp.fv.vfiler.wizard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Utilities;

/**
 * Shared session keys, task names and helpers for the vfiler wizard pages. Task names are page
 * class names, so the task list also drives page navigation.
 */
abstract public class BasePage extends WizardPage
{
    // Create Vfiler Wizard Page Parameters
    static final String VF_NAME 	  = "name";
    static final String VF_ROOT_PATH 	  = "root_path";
    static final String VF_ADDL_PATHS 	  = "addl_paths";
    static final String VF_IPSPACE_NAME   = "ip_space_name";
    static final String VF_IP_ADDRESSES   = "ip_addresses";
    static final String VF_PROTOCOLS      = "protocols";

    // Configure Vfiler Wizard Page Parameters
    static final String TASK_LIST         = "tasks";
    static final String CURRENT_TASK      = "current_task";

    // Vfiler Wizard Tasks
    static final String TASK_CREATE_VF    = "netapp.fv.vfiler.wizard.VfilerStoragePage";
    static final String TASK_CONFIG_VF    = "netapp.fv.vfiler.wizard.ConfigVfilerPage";
    static final String TASK_LAST_TASK    = "netapp.fv.vfiler.wizard.AllTasksDonePage";

    // Wizard session parameters
    static final String NIC_CONFIG_INFO   = "nic_config_info";
    static final String VF_ADMIN_HOST 	  = "admin_host";
    static final String VF_ROOT_PASSWORD  = "vf_root";
    static final String VF_DNS_DOMAIN	  = "dns_domain_name";
    /**
     * There are fixed slots for at most three servers of each kind.
     */
    static final String[] VF_DNS_SERVERS  = { "dns_server1", "dns_server2", "dns_server3" };
    static final String VF_NIS_DOMAIN	  = "nis_domain_name";
    static final String[] VF_NIS_SERVERS  = { "nis_server1", "nis_server2", "nis_server3" };

    // flag to determine whether we're in "create" mode or "modify" mode
    static final String OPERATION         = "operation";
    static final String MODIFY            = "modify";

    // HTML title-ish stuff
    static final String HDR_PREFIX        = "Vfiler Wizard: ";

    static final String TRUE  = "true";
    static final String FALSE = "false";
    static final String YES   = "yes";
    static final String NO    = "no";
    static final String OFF   = "off";
    static final String ON    = "on";
    static final boolean NOT_SORTED = false;
    static final boolean SORTED     = true;
    static final String  RADIO_CLASS = "radio";
    static final String RESULTS        = "results";

    /**
     * Runs of these characters collapse, so tokenizing with them never yields empty items.
     */
    static final String DELIMITERS = " \n\r\t ,;";

    /**
     * Page class names contain dots but no colons, so this delimiter splits the task list cleanly.
     */
    private static final String TASK_DELIMITER = ":";

    public String getTitle()
    {
	String localhost = ONTAP.getLocalHostName();
	if (Utilities.isNullOrBlank(localhost)) {
	    return "Vfiler Wizard";
	} else {
	    return "Vfiler Wizard for " + localhost;
	}
    }

    /**
     * Convert a space separated list of items to a hash set.
     * @param str a space separated list
     * @return the HashSet representation of the list
     */
    static Set setFromString(String str)
    {
	// Null or blank input gives an empty set, and duplicate items collapse into one entry.
	HashSet hash = new HashSet();
	if (Utilities.isNullOrBlank(str)) {
	    return hash;
	}
	StringTokenizer toker = new StringTokenizer(str, DELIMITERS);
	while (toker.hasMoreTokens()) {
	    String item = toker.nextToken();
	    hash.add(item);
	}
	return hash;
    }

    /**
     * Get a spacer row with <b>colspan's</b> columns.
     */
    protected static TableRowTag getSpacerRow(String colspan)
    {
	TableRowTag spacerRow = new TableRowTag();
	Tag spacerCol = new TableColumnTag();
	spacerCol.setAttribute("colspan", colspan);
	spacerCol.add("&nbsp;");
	spacerRow.add(spacerCol);
	return spacerRow;
    }

    /**
     * Get a one column text row.
     */
    protected static TableRowTag getTextRow(String text, String colspan)
    {
	TableRowTag textRow = new TableRowTag();
	Tag textCol = new TableColumnTag();
	textCol.setAttribute("colspan", colspan);
	textCol.add(text);
	textRow.add(textCol);
	return textRow;
    }

    /**
     * Add line breaks at the beginning of each "token" so as to make the text
     * look as if it is being wrapped, but then add a \n at that point,
     * which decouples the text from being able to wrap through HTML 
     * formatting.
     * E.g., <pre>
     * foo bar foo bar foo bar
     * </pre>
     *
     * becomes<pre>
     *
     * foo bar foo 
     * bar foo bar
     * </pre>
     * @param str the string to process
     * @param indent the indentation to add to each new line after a line break
     * @param maxWidthStr the maximum line width (this is somewhat white"-space"y)
     * @return the processed string
     */
    protected String addLineBreaks(String str, String indent, String maxWidthStr)
    {
	// txt with whitespace tokens to calc width
	// once width is exceeded, add a line break and some indent, keeping any whitespace

	int maxWidth;
	try {
	    // A null or non-numeric width falls back to 40 columns.
	    maxWidth = Integer.parseInt(maxWidthStr);
	} catch (NumberFormatException e) {
	    maxWidth = 40;
	}

	// Spaces come back as their own one-character tokens, so existing spacing is kept. Both str
	// and indent must be non-null.
	StringTokenizer toker = new StringTokenizer(str, " ", true);
	StringBuffer buffer = new StringBuffer(str.length());
	int len = 0;
	int indentLen = indent.length();

	while (toker.hasMoreTokens()) {
	    String tok = toker.nextToken();
	    int tokLen = tok.length();

	    // if this is >= the right margin, break at the whitespace
	    if (len + tokLen >= maxWidth) {
		buffer.append("\n" + indent);
		len = indentLen;
		// eat the whitespace
		if (tok.equals(" ")) {
		    tok    = "";
		    tokLen = 0;
		}
	    }

	    buffer.append(tok);
	    len += tokLen;
	}

	return buffer.toString();
    }

    /**
     * Append a result string to the tab-delimited results session parameter.
     * @param servlet servlet object
     * @param result string result to append
     */
    protected void addResult(WizardServlet servlet, String result)
    {
	String resultsString = servlet.getSessionParam(RESULTS);
	if (resultsString == null) {
	    // The first result is stored bare, with no leading tab.
	    servlet.setSessionParam(RESULTS, result);
	} else {
	    // this will break if any results actually contain tabs
	    servlet.setSessionParam(RESULTS, resultsString + "\t" + result);
	}
    }

    /**
     * Get all result strings.
     */
    protected Vector getResults(WizardServlet servlet)
    {
	Vector v = new Vector();
	String resultsString = servlet.getSessionParam(RESULTS);
	// An absent or empty parameter yields an empty vector.
	if (resultsString == null || resultsString.length() <= 0) {
	    return v;
	}
	// The tokenizer skips empty tokens, so an empty result string added through addResult never
	// appears.
	StringTokenizer toker = new StringTokenizer(resultsString, "\t");
	while (toker.hasMoreTokens()) {
	    v.add(toker.nextToken());
	}
	return v;
    }

    /**
     * Clear all result strings.
     */
    protected void clearResults(WizardServlet servlet)
    {
	servlet.removeSessionParam(RESULTS);
    }

    protected boolean hasResults(WizardServlet servlet)
    {
	// Every call re-parses the whole results string.
	Vector v = getResults(servlet);
	return (v.size() > 0);
    }

    protected String replaceTabs(String str)
    {
	// Each tab becomes the two characters backslash and t, so "a<TAB>b" becomes "a\tb". A null str
	// throws NullPointerException.
	StringTokenizer toker = new StringTokenizer(str, "\t", true);
	StringBuffer buf = new StringBuffer();
	while (toker.hasMoreTokens()) {
	    String token = toker.nextToken();
	    if (token.equals("\t")) { // tab
		buf.append("\\t");
	    } else {
		buf.append(token);
	    }
	}
	return buf.toString();
    }

    /**
     * Get "operation" parameter.
     */
    boolean isModifyOp(WizardServlet servlet, HttpServletRequest request)
    {
	// A non-blank request parameter overrides the session value. Only the exact, case-sensitive
	// value "modify" counts.
	String opParam = trim(request.getParameter(OPERATION));
	if (isNullOrBlank(opParam)) {
	    opParam = servlet.getSessionParam(OPERATION);
	}
	return ((opParam != null) && opParam.equals(MODIFY));
    }

    /**
     * Set "current task" parameter to <code>task</code>.
     */
    void setCurrentTask(WizardServlet servlet, String task)
    {
	servlet.setSessionParam(CURRENT_TASK, task);
    }

    /**
     * Get "current task" task.
     */
    String getCurrentTask(WizardServlet servlet)
    {
	return trim(servlet.getSessionParam(CURRENT_TASK));
    }

    /**
     * Set "task list" to the names of the pages specified by the "tasks"
     * array.
     * @param tasks pages to perform "tasks" on
     */
    void setTaskList(WizardServlet servlet, String[] tasks)
    {
	// The stored order is always create, then configure, whatever the input order. Duplicates and
	// unknown names are dropped. {config, create} is stored as "create:config" with the full class
	// names.
	String taskParam = "";
	String prefix = "";

	// put tasks into a set, so we have the set operation "contains"
	Set taskSet = new HashSet();
	taskSet.addAll(Arrays.asList(tasks));

	if (taskSet.contains(TASK_CREATE_VF)) {
	    taskParam += prefix + TASK_CREATE_VF;
	    prefix = TASK_DELIMITER;
	}

	if (taskSet.contains(TASK_CONFIG_VF)) {
	    taskParam += prefix + TASK_CONFIG_VF;
	    prefix = TASK_DELIMITER;
	}

	servlet.setSessionParam(TASK_LIST, taskParam);
    }

    /**
     * Get "task list" by breaking up delimited items.
     */
    List getTaskList(WizardServlet servlet)
    {
	Vector v = new Vector();
	String taskParam = trim(servlet.getSessionParam(TASK_LIST));
	StringTokenizer toker = new StringTokenizer(taskParam, TASK_DELIMITER);
	while (toker.hasMoreTokens()) {
	    String aTask = toker.nextToken();
	    v.add(aTask);
	}
	return v;
    }

    String getPrevTask(List taskList, String current)
    {
	String prev = null;
	// A blank current task means the first task. An empty list throws IndexOutOfBoundsException
	// here.
	if (isNullOrBlank(current)) {
	    prev = (String) taskList.get(0);
	} else {
	    int index = taskList.indexOf(current);
	    if (index != -1) {
		// The first task has no previous task, and a current task missing from the list also
		// yields null.
		if (index > 0) {
		    prev = (String) taskList.get(index - 1);
		}
	    }
	}
	return prev;
    }

    String getNextTask(List taskList, String current)
    {
	String next = null;
	if (isNullOrBlank(current)) {
	    next = (String) taskList.get(0);
	} else {
	    int index = taskList.indexOf(current);
	    // Past the last task, or for an unknown current task, navigation goes to the
	    // all-tasks-done page.
	    if (index != -1 && index < taskList.size() - 1) {
		next = (String) taskList.get(index + 1);
	    } else { // end of the task list, or current task not in it
		next = TASK_LAST_TASK;
	    }
	}
	return next;
    }

    /**
     * Get set of IP addresses from session params.
     * @param servlet wizard servlet
     * @return set of IP addresses, added during create vfiler wizard page
     *         processing
     */
    Set getIPAddresses(WizardServlet servlet)
    {
	// Duplicate addresses collapse and input order is not kept.
	Set retSet = new HashSet();
	String ipAddrParam = trim(servlet.getSessionParam(VF_IP_ADDRESSES));
	StringTokenizer toker = new StringTokenizer(ipAddrParam, DELIMITERS);
	while (toker.hasMoreTokens()) {
	    String ipAddr = toker.nextToken();
	    retSet.add(ipAddr);
	}
	return retSet;
    }

}
