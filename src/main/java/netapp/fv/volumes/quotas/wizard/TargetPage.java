/*
 * Quota wizard step that asks for the quota's qtree and, for a user or group quota that is not the
 * default, the user or group name. Each render in getPageContent loads the volume named in the
 * session into _volumeName and _volume, which getQTreeRow then reads. handleBack and handleNext
 * both save the form into the session through persistParameters. handleNext then checks the target
 * and either moves to QuotaLimitsPage or shows this page again with errors.
 */
package netapp.fv.volumes.quotas.wizard;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Volume;
import netapp.fv.volumes.qtrees.QTree;
import netapp.fv.volumes.quotas.Quota;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.Tag;
import netapp.util.UTF8;

/**
 *
 *  Wizard page where the user specifies the quota target based on the quota type.
 */

public class TargetPage extends BasePage
{
	/**
	 * Set by getPageContent on each render; getQTreeRow reads both, so they are valid only after
	 * that load.
	 */
	String _volumeName;
	Volume _volume;

	/**
	 * Joins the parts that apply. A user quota on a volume with qtrees gives "... - QTree and
	 * User"; if no part applies, the header ends in " - ".
	 */
	public String getHeader(WizardServlet wizard, HttpServletRequest request)
	{
		String what = "";

		if (hasQTrees(wizard))
			what += "QTree";

		if (isTypeUser(wizard) && !isDefault(wizard))
		{
			if (what.length() != 0) what += " and ";
			what += "User";
		}

		if (isTypeGroup(wizard) && !isDefault(wizard))
		{
			if (what.length() != 0) what += " and ";
			what += "Group";
		}
			
		return super.getHeader(wizard,request) + " - " + what;
	}

	void persistParameters(WizardServlet wizard, HttpServletRequest request)
	{
		copyParameter(wizard, request, "qtree");
		copyParameter(wizard, request, "target", true);
		copyParameter(wizard, request, "user_map");

		String qtree = wizard.getSessionParam("qtree");

		// A tree quota with no qtree chosen ("All QTrees") is treated as a default quota.
		if (isTypeTree(wizard) && isNullOrBlank(qtree))
			wizard.setSessionParam("default","on");

		// A non-default tree quota stores a path as its target, so volume "vol0" with qtree "q1"
		// gives "/vol/vol0/q1". The qtree key is then removed, and getQTreeRow later recovers the
		// qtree from this path.
		if (isTypeTree(wizard) && !isDefault(wizard))
		{
			String volName = wizard.getSessionParam("volume");
			wizard.setSessionParam("target","/vol/"+volName+"/"+qtree,true);
			wizard.removeSessionParam("qtree");
		}
	}

	/**
	 * Returns without error for null or any target containing a double quote. Otherwise it adds
	 * one error at the first space, newline, comma, '#' or tab, so "john smith" fails.
	 */
	void checkTargetQuoting(String target, String name)
	{
		if (isNull(target))
			return;

		if (target.indexOf("\"") != -1)
			// Already quoted
			return;

		for (int i = 0; i < target.length(); i++)
			switch(target.charAt(i))
			{
				case ' ':
				case '\n':
				case ',':
				case '#':
				case '\t':
				{
					addError(name+" contains special characters - please add quotes as needed (see help for details)");
					return;
				}

			}
	}

	/**
	 * Saves the fields without checking them, so they are still filled in when the user comes back
	 * to this page.
	 */
	public WizardPage handleBack(WizardServlet wizard, HttpServletRequest request)
	{
			persistParameters(wizard, request);

			return new QuotaTypePage();
	}

	public WizardPage handleNext(WizardServlet wizard, HttpServletRequest request)
	{
		// Clears earlier errors so only this submission's problems are shown.
		clearErrorList();

		persistParameters(wizard, request);

		// The checks read the submitted field; for tree quotas the session target has been
		// rewritten to a path, but those checks apply only to user and group types.
		String target = request.getParameter("target");

		if (isTypeUser(wizard) && !isDefault(wizard) &&
			(target == null || target.length() == 0))
			addError("You must specify a value for Users");
														
		if (isTypeGroup(wizard) && !isDefault(wizard) &&
			(target == null || target.length() == 0))
			addError("You must specify a value for Group");

		// Only the exact strings "0" and "root" are rejected here.
		if ((isTypeUser(wizard) || isTypeGroup(wizard)) &&
			("0".equals(target) || "root".equals(target)))
			addError("You cannot specify a quota for the root user nor group");

		// Returning this page shows it again, and getPageContent then lists the errors above the
		// form.
		if (hasErrors())
			return this;

		return new QuotaLimitsPage();
	}

	FormRow getQTreeRow(WizardServlet wizard)
	{
		String sessionQTree = null;

		// For a non-default tree quota, persistParameters has already removed "qtree", so the
		// selection comes from the stored target path.
		if (isTypeTree(wizard) && !isDefault(wizard))
			sessionQTree = Quota.getQTreeFromTarget(wizard.getSessionParam("target"));
		else
			sessionQTree = wizard.getSessionParam("qtree");

		FormRow row = new FormRow();
		row.setLabel("QTree:");
		row.setDescription("Select the qtree affected by the quota in volume <b><i>"+escapeHtml(_volumeName)+"</i></b>.");
		row.setHelpURL("volumes/Quotas/Add/Fields/Qtree.htm");
		SelectTag qtree = new SelectTag("qtree");
		// The empty value means all qtrees; for a tree quota, persistParameters turns that choice
		// into a default quota.
		qtree.addOption("","All QTrees");
		
		TreeSet trees = _volume.getQTrees();

		for (Iterator i = trees.iterator(); i.hasNext(); )
		{
			QTree tree = (QTree) i.next();

			String name = tree.getName();

			// Qtrees with an empty name get no option, so they can't be chosen.
			if (name.length() == 0)
				continue;

			boolean selected = false;

			// The match uses the raw name, while the option text is converted with UnicodetoSGML.
			if (sessionQTree != null && sessionQTree.equals(name))
				selected = true;
				
			qtree.addOption(UTF8.UnicodetoSGML(name), selected);
		}

		row.add(qtree);

		return row;
	}

	FormRow getGroupRow(WizardServlet wizard)
	{
		FormRow row = new FormRow();
		row.setLabel("Group:");
		row.setDescription("Enter the group affected by the quota.");
		row.setHelpURL("volumes/Quotas/Add/Fields/Group.htm");
		InputTag value = new InputTag("text", "target");
		value.setSize(30);
		row.add(value);

		// The group and user rows share the "target" field and session key, and each is refilled
		// from the session.
		String target = wizard.getSessionParam("target");

		if (target != null)
			value.setValue(target);

		return row;
	}

	FormRow getUserRow(WizardServlet wizard)
	{
		FormRow row = new FormRow();
		row.setLabel("User:");
		row.setDescription("Enter the user (or users) affected by the quota.");
		row.setHelpURL("volumes/Quotas/Add/Fields/User.htm");
		InputTag value = new InputTag("text", "target");
		value.setSize(30);
		row.add(value);

		String target = wizard.getSessionParam("target");

		if (target != null)
			value.setValue(target);

		return row;
	}

	FormRow getUserMapRow(WizardServlet wizard)
	{
		FormRow row = new FormRow();
		row.setLabel("User Mapping:");
		row.setDescription("Select to include matching Windows or Unix users from <i>/etc/usermap.cfg</i> for this quota.");
		SimpleInputTag user_map = new InputTag("checkbox", "user_map");
		row.add(user_map);
		row.add("&nbsp;");
		row.add("User Mapping");

		String u_map = wizard.getSessionParam("user_map");

		// The checkbox is checked for any non-blank saved value.
		if (!isNullOrBlank(u_map))
			user_map.setChecked(true);

		return row;
	}

	/**
	 * Adds the qtree row only when the volume has qtrees, then at most one name row. If both the
	 * group and user checks are true, the group row wins.
	 */
	Tag getForm(WizardServlet wizard)
	{
		FormTable form = new FormTable();

		if (hasQTrees(wizard))
			form.add(getQTreeRow(wizard));

		if (isTypeGroup(wizard) && !isDefault(wizard))
			form.add(getGroupRow(wizard));
		else
		if (isTypeUser(wizard) && !isDefault(wizard))
			form.add(getUserRow(wizard));

		return form;
	}

	public List getPageContent(WizardServlet wizard, HttpServletRequest request)
	{
		List results = new Vector();

		try
		{
			// The volume list is refreshed before the lookup; any exception shows only an error
			// tag and no form.
			Volume.refresh(true);
			_volumeName = wizard.getSessionParam("volume");
			_volume = Volume.getVolumeByName(_volumeName);
		}
		catch (Exception e)
		{
			results.add(FilerViewServlet.getErrorTag(e));
			return results;
		}

		if (hasErrors())
		{
			results.add(getErrorList());
		}

		Tag center = new Tag("center");
		center.add(getForm(wizard));
		results.add(center);

		return results;
	}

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
