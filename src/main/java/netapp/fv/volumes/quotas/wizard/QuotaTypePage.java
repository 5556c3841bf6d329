/*
 * First wizard step: collects the quota type (tree, user or group), volume, default flag and
 * comment, keeping them in the session for later pages. Before rendering, getInfo reloads volume
 * and qtree data. When the request asks to update an existing rule, getInfo fills a Quota from the
 * request and copies its values into the session, so every page starts prefilled. On next, a
 * missing type keeps the user here. Otherwise skipTargetPage sends them to the target page or
 * straight to the limits page.
 */
package netapp.fv.volumes.quotas.wizard;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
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
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

/**
 * The quota type and volume selection page for the Quota Wizard.
 */
public class QuotaTypePage extends BasePage {

    public String getHeader (WizardServlet servlet, HttpServletRequest request) {
	return super.getHeader (servlet, request) + " - Type and Volume";
    }

    /**
     * The type check reads the request, not the session, so every submit of this page must carry a
     * chosen radio button even if a type was stored before.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request ) {
	clearErrorList ();

	copyParameter (servlet, request, PARAM_TYPE);
	copyParameter (servlet, request, PARAM_VOLUME);
	copyParameter (servlet, request, PARAM_DEFAULT);
	copyParameter (servlet, request, PARAM_COMMENT);
	if (request.getParameter (PARAM_TYPE) == null)
	    addError ("You must select a Quota Type");

	// A default quota has no individual target, so target, user map and qtree values from an
	// earlier pass are removed before moving on.
	if (isDefault (servlet)) {
	    clearTarget (servlet);
	}

	if (hasErrors ())
	    return this;

	if (skipTargetPage (servlet))
	    return new QuotaLimitsPage ();
	else
	    return new TargetPage ();
    }

    /**
     * Three radio buttons share the type parameter. The one matching the session type is checked,
     * and none is checked when no type is stored.
     */
    FormRow typeRow (WizardServlet servlet) {
	FormRow row = new FormRow ();
	row.setLabel ("Quota Type:");
	row.setDescription ("Select the type of quota.");
	row.setHelpURL ("volumes/Quotas/Add/Fields/Quota_Type.htm");
	SimpleInputTag checkbox;

	TableTag table = new TableTag ();
	TableRowTag tr;
	tr = table.newRow ();
	tr.newColumn ().add (checkbox = new InputTag ("radio", PARAM_TYPE, TYPE_TREE));
	if (isTypeTree (servlet))
	    checkbox.setChecked (true);
	tr.newColumn ().add ("Tree");

	tr = table.newRow ();
	tr.newColumn ().add (checkbox = new InputTag ("radio", PARAM_TYPE, TYPE_USER));
	if (isTypeUser (servlet))
	    checkbox.setChecked (true);
	tr.newColumn ().add ("User");

	tr = table.newRow ();
	tr.newColumn ().add (checkbox = new InputTag ("radio", PARAM_TYPE, TYPE_GROUP));
	if (isTypeGroup (servlet))
	    checkbox.setChecked (true);
	tr.newColumn ().add ("Group");
	row.add (table);
	return row;
    }

    /**
     * Preselects the session volume when one is stored, otherwise the root volume. If the root
     * volume lookup throws, the name stays null and no option is preselected. Iterates _volumes,
     * so getVolumeInfo must have run first, which getPageContent ensures through getInfo.
     */
    FormRow volumeRow (WizardServlet servlet) {
	String currentVolumeName = servlet.getSessionParam (PARAM_VOLUME);
	String rootVolumeName = null;
	try {
	    rootVolumeName = Volume.getRootVolumeName ();
	} catch (Exception e) {}

	FormRow row = new FormRow ();
	row.setLabel ("Quota Volume:");
	row.setDescription ("Select the volume for which the quota applies.");
	row.setHelpURL ("volumes/Quotas/Add/Fields/Quota_Volume.htm");
	SelectTag select = new SelectTag (PARAM_VOLUME);
	Iterator iterator = _volumes.iterator ();
	while (iterator.hasNext ()) {
	    Volume volume = (Volume) iterator.next ();
	    String volumeName = volume.getName ();
	    boolean selected = false;
	    if (currentVolumeName != null) {
		if (currentVolumeName.equals (volumeName)) {
		    selected = true;
		}
	    } else {
		if (rootVolumeName != null && rootVolumeName.equals (volumeName)) {
		    selected = true;
		}
	    }
	    select.addOption (volumeName, selected);
	}
	row.add (select);
	return row;
    }

    /**
     * The checkbox is checked only when the session value is "on", mirroring isDefault.
     */
    FormRow defaultRow (WizardServlet servlet) {
	FormRow row = new FormRow ();
	row.setLabel ("Default Quota:");
	row.setDescription ("If selected, this quota will apply for users and groups which "
			    + "do not have individual quota rules on the specified volume "
			    + "or qtree.");
	row.setHelpURL ("volumes/Quotas/Add/Fields/Default_Quota.htm");
	SimpleInputTag input;
	input = new InputTag ("checkbox", PARAM_DEFAULT);
	if (isDefault (servlet))
	    input.setChecked (true);
	row.add (input);
	row.add ("&nbsp;");
	row.add ( "Default");
	return row;
    }

    /**
     * Text field for the optional description, prefilled from the session when a value is stored.
     */
    FormRow commentRow (WizardServlet servlet) {
	FormRow row = new FormRow ();
	row.setLabel ("Description:");
	row.setDescription ("Enter an optional "
			    + " description for this quota.");
	row.setHelpURL ("volumes/Quotas/Add/Fields/comment-f.htm");
	InputTag input = new InputTag ("text", PARAM_COMMENT);
	input.setAttribute ("size", "30");
	String value = servlet.getSessionParam (PARAM_COMMENT);
	if (value != null)
	    input.setValue (value);
	row.add (input);
	return row;
    }    
    
    Tag getForm(WizardServlet servlet) {
	FormTable table = new FormTable();
	table.add (typeRow (servlet));
	table.add (volumeRow (servlet));
	table.add (defaultRow (servlet));
	return table;
    }

    /**
     * Volume and qtree data are refreshed on every render, so the volume list and hasQTrees see
     * current state. For an update request, a target of "*" marks the rule as default. The Quota
     * is then located from the request's volume, type, qtree and target, filled, and copied into
     * the session, overwriting values from any earlier pass.
     */
    void getInfo (WizardServlet servlet, HttpServletRequest request)
	throws IOException {
	
	getVolumeInfo ();
	// must load QTrees
	QTree.refresh (true);
	
	if (isUpdating (request)) {
	    String target = request.getParameter (PARAM_TARGET);
	    if (target != null && target.equals ("*"))
		servlet.setSessionParam (PARAM_DEFAULT, "on");
	    Quota quota = new Quota ();
	    quota.setVolume (request.getParameter (PARAM_VOLUME));
	    quota.setType (request.getParameter (PARAM_TYPE));
	    quota.setQTree (request.getParameter (PARAM_QTREE));
	    quota.setTarget (request.getParameter (PARAM_TARGET));
	    quota.fill ();
	    copyQuotaToSession (quota, servlet);
	}
    }
        
    /**
     * Generates the contents of the wizard page.
     * @return A List of various Tag objects.
     */
    public List getPageContent (WizardServlet servlet, HttpServletRequest request) {
	// Back is disabled because this is the wizard's first page.
	servlet.disableBack ();
	Vector contents = new Vector ();

	// If refreshing the volume or qtree data fails, only the error tag is returned and the form is
	// not built.
	try {
	    getInfo (servlet, request);
	} catch (IOException e) {
	    contents.add (FilerViewServlet.getErrorTag (e));
	    return contents;
	}
	
	if (hasErrors ())
	    contents.add (getErrorList ());

	Tag center = new Tag ("center");
	contents.add (center);

	center.add (getForm (servlet));
	
	return contents;
    }
}
