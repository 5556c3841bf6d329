/*
 * Renders the last page of the vfiler wizard. The page shows which of the create and configure
 * tasks ran, any errors and result messages, and, when CIFS is licensed, a link to the CIFS setup
 * wizard. getPageContent drives the page: getInfo first loads the modify flag, vfiler name and
 * CIFS license state into instance fields. It then leaves a single Close Window button and stacks
 * error, result and summary rows in one table. getQueryRow reads those fields, so getInfo must run
 * earlier in the same request; result messages come from a tab-separated session parameter and are
 * removed once shown.
 */
package netapp.fv.vfiler.wizard;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.License;
import netapp.util.ONTAP;

public class AllTasksDonePage extends BasePage
{
    /**
     * The resource name looked up in the TreeMenu to find the CIFS wizard node; the parameter name
     * below is the key under which the vfiler name is handed to that wizard.
     */
    static final String CIFS_WIZARD = "netapp.fv.cifs.configure.wizard.SetupWizard";
    static final String CIFS_WIZARD_PARAM_VFILER_NAME = "vfiler-name-arg";

    /**
     * Set by getInfo on every getPageContent call; until then they hold defaults or the previous
     * request's values.
     */
    private boolean _isModifyOp;
    private String  _vfName;
    private boolean _hasCIFS;

    /**
     * One shared tag, configured once in the static block, is added to every completed-task row.
     */
    private static final ImageTag CHECK_IMG = new ImageTag("/na_admin/images/check16x16white.gif");

    static {
	CHECK_IMG.setSize("16", "16");
	CHECK_IMG.setBorder("0");
	CHECK_IMG.setAlt("Completed Task");
    }

    /**
     * Encode plain text for inclusion in HTML content.
     */
    private static String escapeHtml(String s)
    {
	// Null passes through as null; otherwise each of the five HTML-special characters becomes its
	// entity, e.g. "a<b" becomes "a&lt;b".
	if (s == null) {
	    return null;
	}
	StringBuffer buf = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&':  buf.append("&amp;");  break;
	    case '<':  buf.append("&lt;");   break;
	    case '>':  buf.append("&gt;");   break;
	    case '"':  buf.append("&quot;"); break;
	    case '\'': buf.append("&#39;");  break;
	    default:   buf.append(c);
	    }
	}
	return buf.toString();
    }

    /**
     * Get a new <td align="center" valign="top"> tag.
     */
    private TableColumnTag getNewTaskRowCheckCol()
    {
	TableColumnTag col = new TableColumnTag();
	col.setAlign("center");
	col.setVAlign("top");
	return col;
    }

    /**
     * Get a new <td align="left" valign="top"> tag.
     */
    private TableColumnTag getNewTaskRowDescCol()
    {
	TableColumnTag col = new TableColumnTag();
	col.setAlign("left");
	col.setVAlign("top");
	return col;
    }

    /**
     * Get a grayed out task description.
     */
    private Tag getGrayedOutTaskDesc(String desc)
    {
	Tag gray = new Tag("font");
	gray.setAttribute("color", "#888888");
	gray.add(desc);
	return gray;
    }

    /**
     * Get a task row.
     */
    private TableRowTag getTaskRow(String task, String desc, boolean completed)
    {
	TableRowTag row = new TableRowTag();
	TableColumnTag checkCol = getNewTaskRowCheckCol();
	TableColumnTag descCol  = getNewTaskRowDescCol();

	// A completed row also carries a hidden "tasks" input named after the task, so a form submit
	// includes it. An incomplete row is grayed, and its non-breaking space keeps the empty check
	// cell from collapsing.
	if (completed) {
	    descCol.add(desc);
	    checkCol.add(new InputTag("hidden", "tasks", task));
	    checkCol.add(CHECK_IMG);
	} else { // incomplete (or skipped task)
	    descCol.add(getGrayedOutTaskDesc(desc));
	    checkCol.add("&nbsp;");
	}
	row.add(checkCol);
	row.add(descCol);
	return row;
    }

    /**
     * Get the query string to the user.
     */
    private TableRowTag getQueryRow(WizardServlet servlet)
    {
	TableRowTag row = new TableRowTag();
	TableColumnTag col = new TableColumnTag();
	Tag center = new Tag("center");
	TableTag tab = new TableTag();
	tab.setBorder("0");
	tab.setAttribute("width", "70%");
	TableRowTag queryRow = new TableRowTag();
	TableColumnTag queryCol = new TableColumnTag();

	queryCol.setAttribute("width", "70%");

	// The same br tag instance is added several times to produce separate line breaks.
	Tag br = new Tag("br");
	queryCol.add(br);
	queryCol.add("All of your chosen tasks have been completed:");
	queryCol.add(br); queryCol.add(br);

	TableTag tasksTab = new TableTag();
	tasksTab.setBorder("0");

	List taskList = getTaskList(servlet);
	String current = getCurrentTask(servlet);
	String prev = null;
	String next = null;
	int index = taskList.indexOf(current);
	if (index != -1) {
	    if (index + 1 < taskList.size()) {
		next = (String) taskList.get(index + 1);
	    }
	}

	String createVf = null;
	String configVf = null;
	String cifsDesc = null;
	if (_isModifyOp) {
	    // The vfiler name comes from the session and is placed in HTML text, so it is escaped
	    // first.
	    String vfNameHtml = escapeHtml(_vfName);
	    createVf = "Modified vfiler " + vfNameHtml;
	    configVf = "Configured vfiler " + vfNameHtml;
	    cifsDesc = "Configured CIFS for vfiler " + vfNameHtml;
	} else {
	    createVf = "Created a new vfiler";
	    configVf = "Configured the new vfiler";
	    cifsDesc = "Configured CIFS for the new vfiler";
	}

	// A task counts as done when it is in the session task list, which setTaskList stores
	// colon-joined in fixed create-then-config order; with only the config page listed, the create
	// row is grayed and the config row is checked.
	tasksTab.add(getTaskRow(TASK_CREATE_VF, createVf,
				taskList.contains(TASK_CREATE_VF)));
	tasksTab.add(getTaskRow(TASK_CONFIG_VF, configVf,
				taskList.contains(TASK_CONFIG_VF)));

	queryCol.add(tasksTab);
	queryCol.add(br);

	// build the CIFS wizard link if the CIFS license is present
	if (_hasCIFS) {
	    String cifsWizardLink = "";
	    try {
		TreeMenu treeMenu = new TreeMenu();
		TreeNode cifsWizardNode = treeMenu.getNodeByResource(CIFS_WIZARD);
		Hashtable params = new Hashtable();
		// The raw name goes into the parameter table, not into HTML text, so it is not escaped
		// here.
		params.put(CIFS_WIZARD_PARAM_VFILER_NAME, _vfName);
		cifsWizardLink = "javascript:" + cifsWizardNode.getLeafNodeLink(params);
	    } catch (TreeNodeException e) {
		cifsWizardLink = "";
	    }
	    if (!isNullOrBlank(cifsWizardLink)) {
		// The href is just "#"; the click handler runs the javascript: link built above.
		AnchorTag cifsAnchor = new AnchorTag("#");
		cifsAnchor.setOnClick(cifsWizardLink);
		cifsAnchor.add("CIFS Setup Wizard");
		queryCol.add("To configure CIFS for vfiler '" + escapeHtml(_vfName) + "', use the ");
		queryCol.add(cifsAnchor);
		queryCol.add(". ");
	    }
	}

	queryCol.add("Press the <b>Close Window</b> button to close this window.");

	queryRow.add(queryCol);
	tab.add(queryRow);
	center.add(tab);
	col.add(center);
	row.add(col);
	return row;
    }

    public TableRowTag getResultsRow(WizardServlet servlet)
    {
	// Results are read, then removed from the session at once, so a reload of this page no longer
	// shows them.
	Vector resultList = getResults(servlet);
	clearResults(servlet);
	TableRowTag resultsRow = new TableRowTag();
	TableColumnTag resultsCol = new TableColumnTag();
	Tag resultsCenter = new Tag("center");
	TableTag resultsTab = new TableTag();
	resultsTab.setWidth("70%");
	resultsTab.setCellpadding("5");
	TableRowTag resultsInnerRow = new TableRowTag();
	TableColumnTag resultsInnerIconCol = new TableColumnTag();
	resultsInnerIconCol.setWidth("1%");
	resultsInnerIconCol.setVAlign("center");
	resultsInnerIconCol.add(FilerViewServlet.getInfoImage());
	resultsInnerRow.add(resultsInnerIconCol);
	TableColumnTag resultsInnerDescCol = new TableColumnTag();
	resultsInnerDescCol.setWidth("95%");
	// Each result gets its own line via a trailing br.
	for (int i = 0; i < resultList.size(); i++) {
	    resultsInnerDescCol.add(((String) resultList.get(i)) + "<br>");
	}
	resultsInnerRow.add(resultsInnerDescCol);
	resultsTab.add(resultsInnerRow);
	resultsCenter.add(resultsTab);
	resultsCol.add(resultsCenter);
	resultsRow.add(resultsCol);
	return resultsRow;
    }

    public String getHeader(WizardServlet servlet, HttpServletRequest request)
    {
	return HDR_PREFIX + "All Chosen Tasks Completed";
    }

    /**
     * Get information about the vfiler.
     */
    private void getInfo(WizardServlet servlet, HttpServletRequest request)
    {
	// isModifyOp prefers the request's "operation" parameter, falls back to the session value, and
	// is true only for exactly "modify".
	_isModifyOp = isModifyOp(servlet, request);

	_vfName  = servlet.getSessionParam(VF_NAME);

	_hasCIFS = false;
	try {
	    // An I/O failure is logged at level 7 and treated as no license, which only hides the CIFS
	    // link.
	    _hasCIFS = License.hasCIFS();
	} catch (IOException e) {
	    ONTAP.syslog(7, "Error determining CIFS license status: " + e.getMessage());
	    _hasCIFS = false;
	}
    }

    /**
     * Get all of the content for the page.
     */
    public List getPageContent(WizardServlet servlet, HttpServletRequest request)
    {
	// getInfo has to come before the rows are built because getQueryRow reads the fields it sets.
	getInfo(servlet, request);
	// Back and Next are disabled and the cancel button becomes a finish button labelled Close
	// Window, leaving closing as the only action.
	servlet.disableBack();
	servlet.setCancelButton(WizardServlet.getSimpleFinishButton());
	servlet.setCancelButtonLabel("Close Window");
	servlet.disableNext();

	Vector v = new Vector();
	Tag br = new Tag("br");

	TableTag tab = new TableTag();
	tab.setWidth("100%");
	tab.add(BasePage.getSpacerRow("1"));

	// add some errors if there are any
	if (hasErrors()) {
	    TableRowTag errRow = new TableRowTag();
	    TableColumnTag errCol = new TableColumnTag();
	    errCol.add(getErrorList());
	    errRow.add(errCol);
	    tab.add(errRow);
	}

	// add the results if any; getResultsRow clears them from the session
	if (hasResults(servlet)) {
	    tab.add(getResultsRow(servlet));
	}

	tab.add(getQueryRow(servlet));

	v.add(tab);
	return v;
    }
}
