/*
 * Renders a page that turns the DAFS service on or off. getBody first applies any submitted button
 * through update, then refreshes the running flag and builds a one-button form whose text and
 * label follow that flag. The button's value comes back as the Update parameter, so the label
 * shown is the operation update later compares against. The instance field _isRunning is shared
 * between update and getForm, and each relies on getServerStatus having refreshed it just before.
 */
package netapp.fv.dafs.configure;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.dafs.util.DAFSServer;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Credentials;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;

public class Enable extends FilerViewRightPaneServlet
{
	private static final String UPDATE_BUTTON = "Update";
	private static final String ENABLE = "Enable";
	private static final String DISABLE = "Disable";
	/**
	 * Holds the last answer from DAFSServer.isRunning and is only as current as the latest
	 * getServerStatus call.
	 */
	private boolean _isRunning;

	public Enable()
	{
	}

	public String getTitle()
	{
		return "Enable/Disable DAFS";
	}

	private boolean isRunning() throws IOException
	{
		String val = Registry.get ("options.dafs.enable");

		// Only the exact strings "on", "true" and "1" count as enabled; a missing option or any
		// other value, such as "yes" or "ON", reads as off.
		if (val != null && (val.equals ("on") || val.equals ("true") || val.equals ("1")))
			return true;

		return false;
	}

	private FormTag	getForm()
	{
		FormTag form = new FormTag (getURL());
		TableTag		table	= new TableTag();
		TableRowTag		row		= new TableRowTag();
		TableColumnTag	col		= new TableColumnTag();
		Tag				descr	= new Tag ("p");
		InputTag		button	= new InputTag ("submit", UPDATE_BUTTON);
		Tag				center	= new Tag ("center");

		descr.addNL();

		// The description and the button label both follow _isRunning, so the caller must refresh
		// it first or the page can offer the wrong action.
		if (_isRunning)
		{
			descr.add ("The DAFS service is currently <b>enabled</b>.  "+
					   "To disable it, click on the <b>Disable</b> "+
					   "button below.  Note: disabling DAFS will disable " +
					   "any active DAFS sessions.\n");
		}
		else
		{
			descr.add ("The DAFS service is currently <b>disabled</b>.  "+
					   "To enable it, click on the <b>Enable</b> "+
					   "button below.\n");
		}

		col.add (descr);
		col.addNL();

		center.add (button);

		// The submit value is sent back as the Update parameter, so a running server shows Disable
		// and a stopped one shows Enable.
		if (_isRunning)
			button.setValue (DISABLE);
		else
			button.setValue (ENABLE);

		col.add (center);
		row.add (col);
		table.add (row);
		form.add (table);
		return form;
	}

	private Result update (HttpServletRequest req)
	{
		Result result	= new Result (true);
		String op		= req.getParameter (UPDATE_BUTTON);

		// Re-reads the status so the request is checked against the server's present state, not
		// the state shown when the page was rendered.
		getServerStatus();

		// Calling equals on the constant lets a null op fall through to the failure branch instead
		// of throwing.
		if (DISABLE.equals (op))
		{
			if (_isRunning)
				result = DAFSServer.disable (new Credentials (req));
			else
			{
				// Asking for the state already in effect is reported as success with a note rather
				// than as an error.
				result.setOk();
				result.append ("The DAFS server is not currently enabled.");
			}
		}
		else if (ENABLE.equals (op))
		{
			if (!_isRunning)
				result = DAFSServer.enable (new Credentials (req));
			else
			{
				result.setOk();
				result.append ("The DAFS server is already enabled.");
			}
		}
		else
		{
			String msg = "Unexpected operation '" + op + "' attempted.";
			result.setFailed();
			// The op is echoed into HTML only in escaped form, while the syslog line gets the raw
			// text.
			result.append ("Unexpected operation '" + escapeHtml (op) + "' attempted.");
			ONTAP.syslog (7, "bad DAFS enable/disable op: "+msg);
		}

		return result;
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies the rest; null stays
	 * null, and for example a<b becomes a&lt;b.
	 */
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

	private void getServerStatus()
	{
		_isRunning = DAFSServer.isRunning();
	}

	public BodyTag	getBody (HttpServletRequest req, HttpServletResponse rsp)
	{
		BodyTag tag = super.getBody (req, rsp);

		String op = req.getParameter (UPDATE_BUTTON);
		// update runs only when the form was submitted; a missing or blank button value just shows
		// the form.
		if (!isNullOrBlank (op))
			addResult (tag, update (req));

		// Read again after update so the form describes the state after the change.
		getServerStatus();

		Tag center = new Tag("center");
		center.add (getForm());

		tag.add (center);
		return tag;
	}
}
