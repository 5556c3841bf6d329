/*
 * Serves a form that creates a DAFS export, or changes an existing export's read-only flag and its
 * host access list. getBody runs update when the Update button was submitted and then rebuilds the
 * form with getForm, where each field takes its value from the request if present, else from the
 * existing export during a modify. The op parameter, "Add" or "Modify" with blank meaning Add,
 * travels as a hidden field and is reused as the submit button's label. update validates input,
 * adds the export or sets its read-only flag, and only if that succeeds applies the ACL, gathering
 * every message into one Result.
 */
package netapp.fv.dafs.exports;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.dafs.util.DAFSExport;
import netapp.fv.dafs.util.DAFSServer;
import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.Credentials;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;

public class AddExport extends	FilerViewRightPaneServlet
{
	// Query parameters
	static final String OPERATION		= "op";
	static final String ADD				= "Add";
	static final String MODIFY			= "Modify";

	static final String NAME		= "name";
	private static final String UPDATE_BUTTON		= "Update";
	private static final String PATH	= "path";
	private static final String IS_READONLY	= "readonly";
	private static final String HOSTS	= "hosts";
	private static final String ALLOWED_DENIED	= "allow_deny";
	/**
	 * Passed to getACLHosts so an existing export's hosts are listed in sorted order.
	 */
	private static final boolean SORTED = true;

	public AddExport()
	{
	}

	public String getTitle()
	{
		return "Add/Modify DAFS Export";
	}

	public FormRow getNameRow (HttpServletRequest	req,
							   DAFSExport			export)
	{
		FormRow row = new FormRow();
		row.setLabel	("Name");
		row.setHelpURL	("DAFS/Manage_Exports/Fields/Name.htm");

		InputTag inp;
		String	 param = null;

		// A new export gets an editable field prefilled from the request, so a failed submit keeps
		// the typed name; an existing export shows the escaped name as text and submits it through
		// a hidden field, so it cannot be changed.
		if (export == null)
		{
			row.setDescription	("Enter the name for the DAFS export.");
			param	= req.getParameter (NAME);
			inp		= new InputTag ("text", NAME);
		}
		else
		{
			row.setDescription ("The name of the DAFS export.");
			inp		= new InputTag ("hidden", NAME);
			param	= export.getName();
			Tag p	= new Tag ("p");
			p.add	(escapeHtml (param));
			row.add (p);
		}

		// A blank value leaves the field empty rather than setting an empty value.
		if (!isNullOrBlank (param))
			inp.setValue (param);

		row.add (inp);
		return row;
	}

	public FormRow getPathRow (HttpServletRequest	req,
							   DAFSExport			export)
	{
		FormRow row = new FormRow();
		row.setLabel	("Export path");
		row.setHelpURL	("DAFS/Manage_Exports/Fields/Export_Path.htm");

		InputTag	inp;
		String		param = null;

		// Same split as the name row: editable for a new export, shown as text plus a hidden field
		// for an existing one.
		if (export == null)
		{
			row.setDescription ("Enter the path to export via DAFS.");
			inp		= new InputTag ("text", PATH);
			param	= req.getParameter (PATH);
		}
		else
		{
			row.setDescription ("The exported path.");
			inp		= new InputTag ("hidden", PATH);
			param	= export.getPath();
			Tag p	= new Tag ("p");
			p.add	(escapeHtml (param));
			row.add	(p);
		}

		if (!isNullOrBlank (param))
			inp.setValue (param);

		row.add (inp);
		return row;
	}

	public FormRow getReadOnlyRow (HttpServletRequest	req,
								   DAFSExport			export)
	{
		FormRow row = new FormRow();
		row.setLabel ("Export read-only");
		row.setDescription ("Click the box to the right if you would like "+
							"the export to be marked as read-only.");
		row.setHelpURL ("DAFS/Manage_Exports/Fields/Export_Read-only.htm");
		SimpleInputTag inp = new InputTag ("checkbox", IS_READONLY, IS_READONLY);

		String param = req.getParameter (IS_READONLY);

		// Any non-blank request value checks the box; without one, the existing export's flag
		// decides, and a new export starts unchecked.
		if (!isNullOrBlank (param))
			inp.setChecked (true);
		else
			if (export != null)
				inp.setChecked (export.isReadOnly());

		Tag p = new Tag ("p");
		p.add (inp);
		p.add ("&nbsp;Read-Only");
		row.add (p);
		return row;
	}

	/**
	 * Splits on CR, LF, space, colon and comma and drops empty tokens, so "a, b\r\nc" gives [a, b,
	 * c]; null or blank input gives an empty Vector.
	 */
	private Vector getHostsFromParam (String param)
	{
		Vector hosts = new Vector();

		if (!isNullOrBlank (param))
		{
			StringTokenizer tok = new StringTokenizer (param, "\r\n :,");

			while (tok.hasMoreTokens())
				hosts.add (tok.nextToken());
		}

		return hosts;
	}

	public FormRow getACLRow (HttpServletRequest req, DAFSExport export)
	{
		FormRow row = new FormRow();
		String param;

		row.setLabel ("Access Control");
		row.setDescription ("Specify the hosts that should be allowed or denied "+
							"access to the  export by entering the names of "+
							"the hosts separated by newlines.  Then click on "+
							"<b>Allowed</b> or <b>Denied</b> to indicate whether the "+
							"hosts should be allowed or denied access.");
		row.setHelpURL ("DAFS/Manage_Exports/Fields/Access_Control.htm");

		TextAreaTag inp = new TextAreaTag (HOSTS);
		inp.setWrapStyle ("off");
		inp.setRows ("5");
		inp.setColumns ("20");

		Iterator it = null;

		// A submitted hosts parameter, even an empty one, takes priority over the export's stored
		// list, so a list the user cleared stays cleared on redisplay.
		param = req.getParameter (HOSTS);
		if (param != null)
			it = getHostsFromParam (param).iterator();
		else
		{
			if (export != null)
				it = export.getACLHosts (SORTED).iterator();
		}

		if (it != null)
		{
			while (it.hasNext())
				inp.add (escapeHtml ((String)it.next()) + "\n");
		}

		row.add (inp);
		param = req.getParameter (ALLOWED_DENIED);

		// Without a submitted choice the radio buttons follow the export's ACL type; a new export
		// uses "", which checks neither button.
		if (param == null)
		{
			if (export == null)
				param	= "";
			else
				param	= export.getACLType();
		}

		Tag p			= new Tag ("p");
		SimpleInputTag r = new InputTag ("radio", ALLOWED_DENIED, "Allowed");
		r.setChecked (param.equals ("Allowed"));
		p.add (r);
		p.add ("Allowed");
		p.add (new Tag ("br"));

		r = new InputTag ("radio", ALLOWED_DENIED, "Denied");
		r.setChecked (param.equals ("Denied"));
		p.add (r);
		p.add ("Denied");

		row.add (p);
		return row;
	}

	public TableRowTag getButtonRow (HttpServletRequest req, DAFSExport export)
	{
		TableRowTag row = new TableRowTag();
		TableColumnTag col = new TableColumnTag();
		col.setColSpan (2);
		col.setAlign ("center");
		String op = req.getParameter (OPERATION);

		// A blank op labels the button Add; whatever label is shown is sent back as the Update
		// parameter.
		if (Utilities.isNullOrBlank (op))
			op = ADD;

		col.add (new InputTag ("submit", UPDATE_BUTTON, op));
		row.add (col);
		return row;
	}

	private static String escapeHtml (String s)
	{
		if (s == null)
			return null;

		StringBuffer buf = new StringBuffer (s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt (i);
			switch (c)
			{
				case '<':	buf.append ("&lt;");	break;
				case '>':	buf.append ("&gt;");	break;
				case '&':	buf.append ("&amp;");	break;
				case '"':	buf.append ("&quot;");	break;
				case '\'':	buf.append ("&#39;");	break;
				default:	buf.append (c);
			}
		}
		return buf.toString();
	}

	private boolean isModifyOperation (HttpServletRequest req)
	{
		// Any op other than blank or "Add" is treated as a modify.
		return !isAddOperation (req);
	}

	private boolean isAddOperation (HttpServletRequest req)
	{
		String op = req.getParameter (OPERATION);
		return (isNullOrBlank (op) || op.equals (ADD));
	}

	private FormTag getForm (HttpServletRequest req)
	{
		FormTag form		= new FormTag (getURL());
		FormTable table		= new FormTable();
		DAFSExport export	= null;
		String op = req.getParameter (OPERATION);
		String name = req.getParameter (NAME);

		if (!isNullOrBlank (op))
			form.addHidden (OPERATION, op);

		// The existing export is looked up only for a modify with a name; otherwise every row
		// builds from the request alone.
		if (isModifyOperation (req) && !isNullOrBlank (name))
			export = DAFSServer.getExport (name);

		table.add (getNameRow (req, export));
		table.add (getPathRow (req, export));
		table.add (getReadOnlyRow (req, export));
		table.add (getACLRow (req, export));
		table.add (getButtonRow (req, export));
		form.add (table);
		return form;
	}

	private Result update (HttpServletRequest req)
	{
		Result result = new Result (true);
		Result tmpResult;

		boolean	isAddOperation	= isAddOperation (req);

		String			name		= req.getParameter (NAME);

		// The name is required in both modes, but the path only for an add, since a modify never
		// changes the path.
		if (isNullOrBlank (name))
		{
			result.append ("You must specify the name of the export.");
			result.setFailed();
			return result;
		}

		// The escaped name is used in every HTML message below.
		String htmlName = escapeHtml (name);
		String path = req.getParameter (PATH);

		if (isAddOperation && isNullOrBlank (path))
		{
			result.append ("You must specify the path to export.");
			result.setFailed();
			return result;
		}

		// A checked box sends a value and means read-only; an unchecked box sends nothing and
		// means read-write.
		boolean isReadOnly	= !isNullOrBlank (req.getParameter (IS_READONLY));
		Vector hosts		= getHostsFromParam (req.getParameter (HOSTS));
		String allowDeny	= req.getParameter (ALLOWED_DENIED);

		// A host list with no Allowed or Denied choice is rejected, while an empty list needs no
		// choice; this also guarantees allowDeny is non-blank whenever hosts is non-empty further
		// down.
		if (isNullOrBlank (allowDeny) && (hosts.size() != 0))
		{
			result.append ("If you specify a list of hosts for access control, you must\n"+
						   "also indicate whether they are Allowed or Denied.");
			result.setFailed();
			return result;
		}

		// An add creates the export with its path and flag; a modify changes only the read-only
		// flag of the named export.
		if (isAddOperation)
			tmpResult = DAFSServer.addExport (name,
											  path,
											  isReadOnly,
											  new Credentials (req));
		else
			tmpResult	= DAFSServer.getExport (name).setReadOnly (isReadOnly,
																   new Credentials (req));
		try
		{
			if (tmpResult.isOk())
			{
				if (isAddOperation)
					result.append ("Added export "+htmlName+".\n");
				else
				{
					String readOnlyText;
					
					if (isReadOnly)
						readOnlyText = "read-only";
					else
						readOnlyText = "read-write";

					result.append ("Marked export "+htmlName+" as " +
								   readOnlyText + ".\n");
				}
			}
			else
			{
				String fail = tmpResult.getOutput();
		
				// Falls back to a generic message naming the operation when the command gave no
				// output.
				if (isNullOrBlank (fail))
				{
					if (isAddOperation)
						fail = "Error while adding export " + htmlName + ".\n";
					else
					{
						String readOnlyText;
						
						if (isReadOnly)
							readOnlyText = "read-only";
						else
							readOnlyText = "read-write";

						fail = "Error while marking export "+htmlName+" as "+
							   readOnlyText+".\n";
					}
				}

				result.append (fail);
				result.setFailed();
				// Returning here skips the ACL step, so no ACL is applied after the add or flag
				// change has failed.
				return result;
			}

			// The ACL is set in both modes, even with an empty host list; for an add this happens
			// right after the export is created.
			tmpResult = DAFSServer.getExport (name).setACL (hosts,
															allowDeny,
															new Credentials (req));
			if (tmpResult.isOk())
			{
				String aclText = "";

				// An empty list on an add produces no message, while on a modify it is reported as
				// clearing the list.
				if (hosts.size() == 0)
				{
					if (!isAddOperation)
						aclText = "Cleared access control list for export "+htmlName+".\n";
				}
				else
				{
					// Any choice other than "Denied" is reported as an allowed-hosts list.
					if (allowDeny.equals ("Denied"))
						aclText = "Set list of denied hosts for export "+htmlName+".\n";
					else
						aclText = "Set list of allowed hosts for export "+htmlName+".\n";
				}

				result.append (aclText);
			}
			else
			{
				String fail = tmpResult.getOutput();
		
				if (isNullOrBlank (fail))
				{
					fail = "Error while setting access control list for "+
						   "export "+htmlName+".\n";
				}

				result.append (fail);
				result.setFailed();
			}
		}
		catch (ResultUnknownException rue)
		{
			// A ResultUnknownException from any step in the try ends the update with a single
			// failure message that names the export.
			result.append ("Unknown result returned while adding/modifying " +
						   "export '" + htmlName + "': "+rue.getMessage());
			result.setFailed();
		}

		return result;
	}

	public BodyTag	getBody (HttpServletRequest req, HttpServletResponse rsp)
	{
		BodyTag tag = super.getBody (req, rsp);

		String op = req.getParameter (UPDATE_BUTTON);
		// update runs before the form is built, so the result appears above a form that still
		// carries the submitted values.
		if (!isNullOrBlank (op))
			addResult (tag, update (req));

		Tag center = new Tag("center");
		center.add (getForm (req));

		tag.add (center);
		return tag;
	}
}
