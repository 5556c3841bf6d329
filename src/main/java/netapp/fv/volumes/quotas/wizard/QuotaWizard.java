/*
 * Servlet that runs the quota wizard. It titles the window with the filer's host name and starts
 * each run on QuotaTypePage. It also adds a popupwin script function to the page; SuccessPage's
 * Manage Quotas link calls it.
 */
package netapp.fv.volumes.quotas.wizard;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ScriptTag;
import netapp.util.ONTAP;

/**
 *
 * Quota Wizard
 *
 */

public class QuotaWizard extends WizardServlet
{
	public String getTitle()
	{
		String hostname = "";

		// If the host name lookup throws IOException, hostname stays empty, so the title is just
		// "Quota Wizard".
		try { hostname = (ONTAP.getHostName()); hostname = " for "+hostname; } catch (IOException e) {}	

		return "Quota Wizard" + hostname;		
	}

	public QuotaWizard()
	{
		_cancelButton = getSimpleCancelButton();
		setHeight(400);
	}

	public WizardPage getDefaultPage()
	{
		return new QuotaTypePage();
	}

	public WizardPage getCancelPage()
	{
		return null;
	}

    protected String contentType()
    {
        return "text/html; charset=UTF-8";
    }

	public ScriptTag getScript(HttpServletRequest req, HttpServletResponse resp)
	{
		ScriptTag script = super.getScript(req, resp);
		script.add("\n");
		script.add("function popupwin(str, params) {\n");
		script.add("var d = new Date();\n");
		// The window name comes from the current hour, minute and second, so calls made at
		// different times open separate windows.
		script.add("var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n");
		script.add("var w = window.open(str, nm, params);\n");
		// mainWin gives the popup a reference back to the window that opened it.
		script.add("w.mainWin = this;\n");
		script.add("w.focus();\n");
		script.add("}\n");

		return script;
	}
}
