/*
 * Final page of the quota wizard, shown once a rule is added. It turns off Back, Next and Cancel
 * and tells the user to turn on quotas for the session's volume. It links to the quota management
 * screen through the popupwin script that QuotaWizard adds, and offers a Close button that closes
 * the window.
 */
package netapp.fv.volumes.quotas.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

/**
 *
 *  Wizard success page
 */

public class SuccessPage extends BasePage
{
	public String getHeader(WizardServlet wizard, HttpServletRequest request)
	{
		return super.getHeader(wizard,request) + " - Success";
	}

	AnchorTag getManageQuotasLink(String label)
	{
		AnchorTag link = new AnchorTag();
		link.add(label);
		// The href calls popupwin, so this link only works on pages whose script includes that
		// function.
		link.setHref("javascript:popupwin('/api?api=/util/true&onsuccess=fv&jumpTo=fv_quota_manage');", false);

		return link;
	}

	public List getPageContent(WizardServlet wizard, HttpServletRequest request)
	{
		// With all three wizard buttons off, the Close button below is the only way to leave the
		// page.
		wizard.disableBack();
		wizard.disableNext();
		wizard.disableCancel();

		Vector messages = new Vector();
		Tag link = getManageQuotasLink("Manage Quotas");

		messages.add("Quota rule successfully added.");
		messages.add("\n");
		// The volume name comes from the session and is written into HTML, so it is escaped first.
		messages.add("To enable the new rule, use the "+link.toString()+" screen to turn on"+
						" (or resize/restart)"+
						" quotas for volume <b>"+escapeHtml(wizard.getSessionParam("volume"))+"</b>");
		messages.add("<p>\n");

		Tag center = new Tag("center");
		messages.add(center);

		Tag closeButton = new InputTag("button","Close","Close");
		closeButton.setAttribute("onClick","javascript:self.close();");
		center.add(closeButton);

		return messages;
	}

	/**
	 * Escapes the five HTML-special characters one by one, so "a<b" becomes "a&lt;b". Null gives
	 * null and an empty string gives an empty string.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;

		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
