/*
 * Lets the user view and change the filer's iSCSI node name and alias. getBody calls getInfo,
 * which captures the submitted values only when Apply was pressed and always reloads the current
 * name and alias through refreshState. On apply, modifyNames compares the submitted values with
 * the current ones and calls the iSCSItarget setters only for fields that differ, after which the
 * state is reloaded. The form then shows both text fields prefilled with the current values.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.vdisk.util.iSCSItarget;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;

// Change the names used by this filer in an iSCSI session

public class iSCSINames extends FilerViewRightPaneServlet
{
    //
    // iSCSI Names form
    //
    static final String FORM_NAME = "iscsi-names-form";

    /**
     * Serves both as the submit button's name and as its visible label; its presence in the
     * request means apply.
     */
    static final String PARAM_APPLY = "Apply";

    static final String PARAM_ALIAS_NAME = "alias_name";
    static final String LABEL_CHANGE_ALIAS = "Change Alias:";
    static final String LABEL_CREATE_ALIAS = "Create Alias:";
    static final String ALIAS_CHANGE_DESCRIPTION = "Change/clear iSCSI Alias";
    static final String ALIAS_CREATE_DESCRIPTION = "Create iSCSI Alias";
    static final String ALIAS_HELP_URL = "LUNs/iSCSI/Names/Fields/Create_alias.htm";

    static final String PARAM_NODE_NAME = "node_name";
    static final String LABEL_CHANGE_NODENAME = "Change node name:";
    static final String NODE_NAME_DESCRIPTION = "Change filer iSCSI nodename";
    static final String NODE_NAME_HELP_URL = "LUNs/iSCSI/Names/Fields/Change_node_name.htm";

    /**
     * Visible width, in characters, of both text inputs.
     */
    static final int TEXT_FIELD_LEN = 44;

    /**
     * Filled only on an Apply submit and compared against the current values in modifyNames.
     */
    String _newNodeName = null;
    String _newAliasName = null;

    String _targetName, _targetAlias;

    private boolean _debug = false;

    private void refreshState() throws IOException
    {
	_targetName = iSCSItarget.getiSCSIName();
	_targetAlias = iSCSItarget.getiSCSIAlias();
	// A missing alias becomes an empty string so it can be compared and shown in the text field
	// without null checks.
	if (_targetAlias == null) 
	{
	    _targetAlias = new String("");
	}
    }

    private FormRow getNodeNameRow()
    {
	FormRow row = new FormRow();
	row.setLabel(LABEL_CHANGE_NODENAME);
	row.setDescription(NODE_NAME_DESCRIPTION);
	row.setHelpURL(NODE_NAME_HELP_URL);
	InputTag nodenameText = new InputTag("text", PARAM_NODE_NAME);
	nodenameText.setValue(_targetName);
	nodenameText.setSize(TEXT_FIELD_LEN);
	row.add(nodenameText);
	return (row);
    }

    private FormRow getAliasNameRow()
    {
	FormRow aliasRow = new FormRow();
	// The label offers to change an alias that exists and to create one otherwise.
	if (!isNullOrBlank(_targetAlias)) 
	{
	    aliasRow.setLabel(LABEL_CHANGE_ALIAS);
	    aliasRow.setDescription(ALIAS_CHANGE_DESCRIPTION);
	} else 
	{
	    aliasRow.setLabel(LABEL_CREATE_ALIAS);
	    aliasRow.setDescription(ALIAS_CREATE_DESCRIPTION);
	}
	aliasRow.setHelpURL(ALIAS_HELP_URL);
	InputTag aliasText = new InputTag("text", PARAM_ALIAS_NAME);
	aliasText.setValue(_targetAlias);
	aliasText.setSize(TEXT_FIELD_LEN);
	aliasRow.add(aliasText);
	return (aliasRow);
    }

    private void addButtons(Tag form)
    {
        Tag center = new Tag("center");
        InputTag button = new InputTag("submit", PARAM_APPLY);
        button.setValue(PARAM_APPLY);
        center.add(button);
        form.add(center);
    }

    private void buildPageForm(Tag form) throws IOException
    {
	FormTable form_table = new FormTable();
	form.add(form_table);

	form_table.add(getNodeNameRow());
	form_table.add(getAliasNameRow());
    }

    private Result modifyNames(HttpServletRequest request)
    {
        Result result = new Result();

	result.setOk();

	try 
	{
	    // When both fields match what was just read, nothing is sent and the result fails with "No
	    // changes requested".
	    if (_targetName.equals(_newNodeName) &&
		_targetAlias.equals(_newAliasName))
	    {
		result.setFailed();
		result.append("No changes requested");
	    } else 
	    {
		// The node name is set before the alias. An IOException from either stops the rest and
		// marks the result failed, keeping messages already appended.
		if (!_targetName.equals(_newNodeName))
		{
		    iSCSItarget.setiSCSIName(_newNodeName);
		    result.append("iSCSI node name updated\n");
		}

		// Example: alias "lab1" submitted as "" differs, so cleariSCSIAlias runs; submitted as
		// "lab2", setiSCSIAlias runs instead.
		if (!_targetAlias.equals(_newAliasName))
		{
		    if (!isNullOrBlank(_newAliasName)) 
		    {
			iSCSItarget.setiSCSIAlias(_newAliasName);
			result.append("iSCSI alias name changed\n");
		    } else 
		    {
			iSCSItarget.cleariSCSIAlias();
			result.append("iSCSI alias cleared\n");
		    }
		}
	    }
	} catch(IOException e) 
	{
	    result.setFailed();
	    result.append(e.getMessage());
	}

	return (result);
    }

    private boolean getInfo(HttpServletRequest request) throws IOException
    {
	boolean applying =
	    !isNullOrBlank(request.getParameter(PARAM_APPLY));
	if (applying) 
        {
	    _newNodeName = request.getParameter(PARAM_NODE_NAME);
	    _newAliasName = request.getParameter(PARAM_ALIAS_NAME);
	    // A missing alias field counts as empty, which modifyNames treats as a request to clear.
	    if (_newAliasName == null)
		_newAliasName = new String("");
	}
	// Runs on every request so the current values are known before comparison or display.
	refreshState();
	return (applying);
    }

    public String getTitle()
    {
        return "Manage iSCSI Names";
    }

    public BodyTag getBody(HttpServletRequest request, 
			   HttpServletResponse response)
    {
        BodyTag body = super.getBody(request,response);

        if (_debug) 
	    {
		body.add(new PreTag(parameterDump(request).toString()));
	    }
	try
	{
	    boolean applying = getInfo(request);
	    if (applying) 
	    {
		addResult(body, modifyNames(request));
		// Reloads so the form shows the names as they are after the change.
		refreshState();
	    }

	    body.add(new TableTag());
	    FormTag iSCSIForm = new FormTag(this.getResource());
	    body.add(iSCSIForm);

	    buildPageForm(iSCSIForm);
	    addButtons(iSCSIForm);
	} catch(IOException e)
	{
	    // Any IOException while reading or building the page is shown as a failed result.
	    Result result = new Result();
	    result.setFailed();
	    result.append(e.getMessage());
	    addResult(body, result);
	}
        return body;
    }
}
