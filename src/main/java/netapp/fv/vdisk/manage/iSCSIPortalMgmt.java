/*
 * Lists every iSCSI portal group and lets the user destroy selected user-defined groups or open
 * pages that add or modify one. getBody calls getInfo, which gathers the checked group checkboxes
 * when Destroy was pressed and loads all groups through refreshState. destroyPortalGroups then
 * deletes the selected tags, and the list is reloaded before rendering. The table puts system
 * groups first and shows them without checkbox or link. Each user-defined group gets a checkbox
 * named by prefix plus tag and a link to the modify page carrying its tag. getScript adds a
 * setChecked function that checks or clears checkboxes by name prefix.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.UTF8;

public class iSCSIPortalMgmt extends FilerViewRightPaneServlet
{
    /**
     * Class names of the target pages, handed to iSCSIUtil.GetLink.
     */
    static final String TPGROUP_MODIFY_PAGE =
	"netapp.fv.vdisk.manage.iSCSIModifyTPGroup";
    static final String TPGROUP_ADD_PAGE =
  "netapp.fv.vdisk.manage.iSCSIAddTPGroup";
    /**
     * The same parameter name that iSCSIModifyTPGroup reads to find which group to show.
     */
    static final String PARAM_TPGROUP_TAG = "TPGroupTag";


    /**
     * Set as the form's name and given to getSelectAllTag along with the checkbox prefix.
     */
    static final String FORM_NAME = "iscsiPortalmgmtForm";

    private static final String PARAM_DESTROY = "TPGroupDestroy";

    private static final String DESTROY_BUTTON_NAME = "Destroy";
    private static final String DESTROY_CONFIRM_TEXT =
     "If you destroy a portal group, sessions using interfaces in " +
     "that group will be temporarily disconnected. " +
     "Destroy Selected Portal Group(s)?";

    /**
     * Each checkbox is named this prefix plus the group tag, so tag "3" gives "TPGroup-3";
     * destroyPortalGroups passes the prefix length, 8, to removePrefix.
     */
    private static final String PARAM_TPGROUP_PREFIX = "TPGroup-";

    private Vector _portal_group_list = null;
    /**
     * Checked checkbox parameters, gathered only when Destroy was pressed.
     */
    private Hashtable _tpGroups;
    private boolean _debug = false;

    private void refreshState() throws IOException
    {
	// Rereads the full group list; each entry is an NaElement that gets wrapped in iSCSITPGroup
	// where it is used.
	_portal_group_list = iSCSITPGroup.getAllTPGroups();
    }

    private void addTopButtons(Tag form)
    {
	TableTag table = new TableTag();
	table.setBorder("0");
	table.setWidth("100%");
	table.setCellpadding("5");
	form.add(table);

	TableRowTag row = table.newRow();

	TableColumnTag td1 = row.newColumn();
	td1.setAlign("center");
	td1.setWidth("33%");
	td1.setBGColor("#CECFD6");
	td1.add(iSCSIUtil.GetLink("Add Portal Group", TPGROUP_ADD_PAGE));
	
        // fill this in later
	TableColumnTag td2 = row.newColumn();
	td2.setWidth("33%");
	td2.add("&nbsp;");

        // fill this in later
	TableColumnTag td3 = row.newColumn();
	td3.setWidth("33%");
	td3.add("&nbsp;");
    }

    private void addButtons(Tag form)
    {
        TableTag table = new TableTag();
        table.setBorder("0");
        table.setWidth("100%");
        table.setCellpadding("5");
        form.add(table);

        TableRowTag row = table.newRow();

	row.newColumn().add(getSelectAllTag(FORM_NAME, PARAM_TPGROUP_PREFIX));

        TableColumnTag td = row.newColumn();
        td.setAlign("right");
        InputTag button = new InputTag("submit", PARAM_DESTROY);
        button.setValue(DESTROY_BUTTON_NAME);
        button.setConfirm(DESTROY_CONFIRM_TEXT);
        td.add(button);
    }

    private void addTPGroupRows(FormTag form) throws IOException
    {
	String tgroupType = "";
	Vector new_grouplist = new Vector();
	DFMTableTag tpGroupTable = new DFMTableTag();
	
	// rotate the list so that it starts at the first system group
	for(int x = 0 ; x < _portal_group_list.size(); x++)
	{
	    NaElement tpgroup = (NaElement) _portal_group_list.get(x);
	    iSCSITPGroup tmpgrp = new iSCSITPGroup(tpgroup);
	    // User-defined groups before the first system group are skipped. At the first system
	    // group, found at index x, the list is copied from x to the end and then from 0 up to x.
	    // Example: [U1, U2, S1, S2] becomes [S1, S2, U1, U2].
	    if (tmpgrp.isUserDefined()) 
	    {
		continue;
	    } else 
	    {
		new_grouplist.addAll(_portal_group_list.subList(x,_portal_group_list.size()));
		if (x != 0)
		  {
		  new_grouplist.addAll(_portal_group_list.subList(0,
								  x));
		  }
		break;
	    }
	}
	
	// With no system group the loop copies nothing, so the original order is used.
	if (new_grouplist.isEmpty())
	{
	    new_grouplist.addAll(_portal_group_list);
	}
	tpGroupTable.setBorder("0");
	tpGroupTable.setWidth("100%");
	
        // first row is the header
        DFMTableRowTag theader = tpGroupTable.trHeader();

	// header columns
        theader.th().add("&nbsp");
        theader.th().add("Portal Group");
        theader.th().add("Type");
	theader.th().add("Tag");
	theader.th().add("Interfaces");

	Enumeration portalEnum = new_grouplist.elements();
	while (portalEnum.hasMoreElements()) 
	{
	    NaElement portalgroup = (NaElement) portalEnum.nextElement();
	    iSCSITPGroup tpgroup = new iSCSITPGroup(portalgroup);

	    DFMTableRowTag trow = tpGroupTable.tr();
	   
	    // System groups get no checkbox and no link, so they can be neither destroyed nor modified
	    // from this page.
	    if (!tpgroup.isUserDefined()) 
	    {
		trow.td().add("&nbsp");
		trow.td().add(UTF8.UnicodetoSGML(tpgroup.name()));
		trow.td().add("system");
	    } else 
	    {
		// The checkbox name is the prefix plus the tag, which getInfo later gathers by that
		// prefix.
		trow.td().add(iSCSIUtil.GetCheckBox(PARAM_TPGROUP_PREFIX +
						    tpgroup.tag()));
		trow.td().add(iSCSIUtil.GetLink(tpgroup.name(),
						      TPGROUP_MODIFY_PAGE,
						      PARAM_TPGROUP_TAG,
						      tpgroup.tag()));
		trow.td().add("user-defined");
	    }
	    // Tag and interface list are escaped for HTML in both kinds of row.
	    trow.td().add(UTF8.UnicodetoSGML(tpgroup.tag()));
	    trow.td().add(UTF8.UnicodetoSGML(tpgroup.interfaceDisplayString()));
	}
	form.add(tpGroupTable);
    }
    
    private Result destroyPortalGroups() throws IOException
    {
	Result result = new Result();
	result.setOk(); 

	// An empty selection fails with a message. Otherwise all selected tags go to one deleteTPGroup
	// call after the prefix is removed.
	if (_tpGroups.size() == 0)
	    {
	    result.setFailed();
	    result.append("No portal groups selected for destroy");
	    } else 
	    {
		iSCSITPGroupUtil.deleteTPGroup(
		    iSCSIUtil.removePrefix(_tpGroups, PARAM_TPGROUP_PREFIX.length()));
		result.append("Portal group(s) successfully destroyed");
	    }

	return (result);
    }

    // examine the request to figure out what button was pushed
    // and collect the multiple selections on the form
    // 
    // Destroy - the user wants to destroy selected portal groups
    private String getInfo(HttpServletRequest request) throws IOException
    {
	// Non-blank only when the Destroy button submitted the form.
	String actionParam = request.getParameter(PARAM_DESTROY);
	if (!isNullOrBlank(actionParam)) 
	  {
	    _tpGroups = getPrefixParameters(request, PARAM_TPGROUP_PREFIX);
	  }
	refreshState();
	return (actionParam);
    }

    public String getTitle()
    {
	return "Manage iSCSI Portal Groups";
    }

  /**
   * Adds setChecked, which sets every checkbox in the form whose name starts with the prefix, or
   * every checkbox when prefix is null, to the given state.
   */
  public ScriptTag getScript(HttpServletRequest request, 
      HttpServletResponse response){
    ScriptTag sc = super.getScript(request, response);
    sc.addNL();
    sc.add("function setChecked(theform,checked,prefix) {\n" +
       "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
       "    // if this element is a checkbox, and it begins\n" +
       "    // with prefix (if prefix is given), set it to checked\n" +
       "    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
       "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
       "      theform.elements[i].checked = checked;\n" +
       "    }\n" +
       "  }\n" +
       "}\n");
    sc.addNL();
    return sc;
  }

    public BodyTag getBody(HttpServletRequest request, 
			   HttpServletResponse response)
    {
	Result result = new Result();

        BodyTag body = super.getBody(request,response);

        if (_debug) 
	    {
		body.add(new PreTag(parameterDump(request).toString()));
	    }

	try 
	{
	    String actionPerformed = getInfo(request);

	    if (!isNullOrBlank(actionPerformed))
	    {
                result = destroyPortalGroups();
		addResult(body, result);
		// Reloads so destroyed groups drop out of the table.
		refreshState();
	    }

	    Tag center = new Tag("center");
	    body.add(center);
	    FormTag form = new FormTag(this.getResource());
	    center.add(form);
	    form.setName(FORM_NAME);
	    addTopButtons(form);
	    form.add("<p>");    // just to separate the top grid
	    addTPGroupRows(form);
	    form.add(new Tag("hr"));
	    addButtons(form);
	} catch(IOException e)
	{
	    // Any IOException while reading, destroying or building is shown as a failed result.
	    result.setFailed();
	    result.append(e.getMessage());
	    addResult(body, result);
	}

	return body;
    }
}
