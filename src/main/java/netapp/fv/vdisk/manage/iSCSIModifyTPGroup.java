/*
 * Shows one iSCSI portal group, found by the tag in the request, and lets the user change which
 * interfaces belong to it. getBody calls getInfo, which requires the hidden tag parameter and
 * collects the selected interface names when Apply was pressed. getInfo then has refreshState load
 * the group and a fresh enumeration of all interfaces. When an action was submitted,
 * modifyPortalGroup adds newly selected interfaces and removes deselected ones, the result is
 * shown, and the state is reloaded before the form is built. The form shows name and tag as text,
 * a multi-select of every interface with this group's members preselected, and a hidden field that
 * carries the tag into the next submit.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.UTF8;

public class iSCSIModifyTPGroup extends FilerViewRightPaneServlet
{
    /**
     * Name of the submit button; getInfo treats a non-blank value under this name as a request to
     * modify.
     */
    private static final String PARAM_MODIFY = "Modify";
    private static final String MODIFY_BUTTON_NAME = "Apply";
    private static final String MODIFY_BUTTON_CONFIRM =
        "Modify Portal Group Interfaces?";

    /**
     * Name of the hidden field carrying the group tag; the portal group list page links here with
     * the same parameter name.
     */
    private static final String PARAM_TPGROUP_TAG = "TPGroupTag";

    private static final String LABEL_TPGROUP_NAME = "Portal Group Name:";
    private static final String TPGROUP_NAME_DESCRIPTION = 
             "The name of the portal group.";
    private static final String NAME_HELP_URL =
           "LUNs/iSCSI/Port_grp/Modify/Fields/Port_grp_name_mod.htm";

    private static final String LABEL_TPGROUP_TAG = "Portal Group Tag:";
    private static final String TPGROUP_TAG_DESCRIPTION =
	    "Tag assigned by filer or user when created.";
    private static final String TAG_HELP_URL =
        "LUNs/iSCSI/Port_grp/Modify/Fields/Port_grp_tag_mod.htm";

    private static final String LABEL_INTERFACE_SELECT = "Interfaces:";
    private static final String LABEL_INTERFACE_DESCRIPTION = 
       "Modify interface list for this portal group.<BR>" +
       "If you add or delete interfaces from this portal<BR>" +
       "group, sessions using those interfaces will be<BR>" +
       "temporarily disconnected.";
    private static final String INTERFACE_HELP_URL =
        "LUNs/iSCSI/Port_grp/Modify/Fields/Interfaces_mod.htm";
    /**
     * Name of the multi-select; every selected option arrives as one value under this name.
     */
    private static final String INTERFACE_TAG = "InterfaceTag";


    private String _tpGroupTag;
    private iSCSITPGroup _tpGroup;
    /**
     * Consumed once by getInterfaceTag, so refreshState must run before each rendering or the
     * select would come out empty.
     */
    private Enumeration _interfaceEnum;
    private boolean _debug = false;

    // new Interfaces from form submission
    private Hashtable _newInterfacesHash = null;

    /**
     * Must run after _tpGroupTag is set, since the group is looked up by that tag.
     */
    private void refreshState() throws IOException
    {
	_tpGroup = new iSCSITPGroup(_tpGroupTag);
	_interfaceEnum = iSCSIInterface.getAllInterfaces();
    }

    private SelectTag getInterfaceTag() throws IOException
    {
	// Counts the options so the select can be sized to show them all.
	int nInts = 0;
	SelectTag interfaceTag = new SelectTag(INTERFACE_TAG);

	while (_interfaceEnum.hasMoreElements()) 
	  {
	    iSCSIInterface newIface = 
		new iSCSIInterface((NaElement)_interfaceEnum.nextElement());

	    OptionTag ifaceOpt = new OptionTag(newIface.name());
	    ifaceOpt.add(newIface.name());
	    // Preselects interfaces already assigned to this group, so a submit with no edits
	    // reproduces the current membership.
	    if (newIface.portalGroupTag().equals(_tpGroupTag)) 
	    {
		ifaceOpt.setSelected();
	    }
	    interfaceTag.add(ifaceOpt);
	    interfaceTag.addNL();
	    nInts++;
	  }

	// With four interfaces the size becomes "4", so the whole list shows without scrolling.
	interfaceTag.setSize(Integer.toString(nInts));
	interfaceTag.setMultiple();
	interfaceTag.addNL();
	return (interfaceTag);
    }

    void addButtons(Tag form)
    {
        TableTag table = new TableTag();
        table.setBorder("0");
        table.setWidth("100%");
        table.setCellpadding("5");
        form.add(table);

        TableRowTag row = table.newRow();
        TableColumnTag td = row.newColumn();
        td.setAlign("center");

        // The button is named PARAM_MODIFY, which is what getInfo looks for on the next request.
        InputTag button1 = new InputTag("submit", PARAM_MODIFY);
        button1.setValue(MODIFY_BUTTON_NAME);
        button1.setConfirm(MODIFY_BUTTON_CONFIRM);
        td.add(button1);

    }

    private void addFormRows(Tag form) throws IOException
    {
	FormTable ft = new FormTable();
	form.add(ft);

        // name row
	FormRow row = new FormRow();
        row.setLabel(LABEL_TPGROUP_NAME);
        row.setDescription(TPGROUP_NAME_DESCRIPTION);
	// Name and tag are display-only text escaped for HTML; only the interface list is editable.
	row.add(UTF8.UnicodetoSGML(_tpGroup.name()));
        row.setHelpURL(NAME_HELP_URL);
        ft.add(row);

        // tag row
	FormRow tagrow = new FormRow();
        tagrow.setLabel(LABEL_TPGROUP_TAG);
        tagrow.setDescription(TPGROUP_TAG_DESCRIPTION);
	tagrow.add(UTF8.UnicodetoSGML(_tpGroup.tag()));
        tagrow.setHelpURL(TAG_HELP_URL);
        ft.add(tagrow);

	// interface list
        FormRow introw = new FormRow();
        introw.setLabel(LABEL_INTERFACE_SELECT);
        introw.setDescription(LABEL_INTERFACE_DESCRIPTION);
        introw.setHelpURL(INTERFACE_HELP_URL);
        introw.add(getInterfaceTag());
        ft.add(introw);

        // Without this hidden tag the next submit would reach getInfo with no tag and fail with a
        // missing-parameter error.
        InputTag tagInput = new InputTag("hidden", PARAM_TPGROUP_TAG);
        tagInput.setValue(_tpGroupTag);
        form.add(tagInput);
    }

    // attempt to modify all interfaces for this group;
    // if no interface changes are requested then fail.
    private Result modifyPortalGroup()
    {
        // Runs only after getInfo has filled _newInterfacesHash from an Apply submit.
        Result result = new Result();
	boolean modified = false;
	result.setOk();
	
	try
	{
	    // Example: current {e0a, e0b} and selected {e0b, e0c} add e0c in the first loop and delete
	    // e0a in the second.
	    Enumeration newEnum = _newInterfacesHash.keys();
	    Hashtable oldHash = _tpGroup.getInterfaces();
	    Enumeration oldEnum = oldHash.keys();

	    // first, add any new interfaces the user wanted
	    while (newEnum.hasMoreElements()) 
	    {
		String newint = (String) newEnum.nextElement();
		if (!oldHash.containsKey(newint)) 
		{
		    _tpGroup.addInterface(newint);
		    modified = true;
		}
	    }

	    // second, delete interfaces that aren't in the new
	    // interfaces.
	    while (oldEnum.hasMoreElements()) 
	    {
		String oldint = (String) oldEnum.nextElement();
		if (!_newInterfacesHash.containsKey(oldint)) 
		{
		    _tpGroup.deleteInterface(oldint);
		    modified = true;
		}
	    }

	    // If the selection equals the current membership, no call is made and the result fails
	    // with a message that nothing changed.
	    if (modified)
	    {
		result.append("Portal Group " + _tpGroup.name() +
			      " modified successfully");
	    } else
	    {
		result.setFailed();
		result.append("No interface changes requested");
	    }
	} catch(IOException e)
	{
	    // An IOException from any add or delete stops the remaining changes; those already made
	    // are not undone here.
	    result.setFailed();
	    result.append(e.getMessage());
	}

	return result;
    }

    // examine servletRequest and pick out the action to be performed
    // and process the information given by the user
    //
    // Modify - the user wants to modify this portal group
    private String getInfo(HttpServletRequest request) throws IOException
    {
	// Non-blank only when the Apply button submitted the form; on first display it is null.
	String actionParam = request.getParameter(PARAM_MODIFY);
	
	_tpGroupTag = request.getParameter(PARAM_TPGROUP_TAG);
	// The tag is required on every request, including the first display reached from a link.
	if (isNullOrBlank(_tpGroupTag)) 
	{
	    throw new IOException("Missing parameter: " +
				  PARAM_TPGROUP_TAG);
	}

	if (!isNullOrBlank(actionParam)) 
	{
	    String[] ifaceValues = 
		request.getParameterValues(INTERFACE_TAG);
	    // A fresh table is built for each submit. With no option selected, getParameterValues
	    // gives null and the table stays empty, so modifyPortalGroup then deletes every current
	    // interface.
	    _newInterfacesHash = new Hashtable();
	    if (ifaceValues != null)
	    {
		for (int i = 0; i < ifaceValues.length; i++)
		{
		    // Only the keys are used; a name submitted twice collapses to one entry.
		    _newInterfacesHash.put(ifaceValues[i], ifaceValues[i]);
		}
	    }
	}

	// Runs after the tag is read so that the group lookup uses it.
	refreshState();

	return (actionParam);
    }

    public String getTitle()
    {
	return "Modify iSCSI Portal Group";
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
		result = modifyPortalGroup();
		addResult(body, result);
		// Reloads so the form reflects membership after the change.
		refreshState(); // get update state
	    }

	    FormTag form = new FormTag(this.getResource());
	    body.add(form);
	    addFormRows(form);
	    addButtons(form);
	} catch(IOException e)
	{
	    // Any IOException, including a missing tag, ends page building and is shown as a failed
	    // result.
	    result.setFailed();
	    result.append(e.getMessage());
	    addResult(body, result);
	}

	return body;
      }
}
