/*
 * Final wizard step: renders five limit fields (disk soft and hard, threshold, file soft and
 * hard), each a text box paired with a units drop-down and prefilled from the session. On next,
 * the submitted values are copied into the session. Then update rebuilds a Quota from every
 * session parameter gathered by earlier pages and commits it. Failures become errors shown on this
 * page, and success leads to SuccessPage. Going back saves the entered limits first, then returns
 * to the type page or target page using the same skip rule the type page applied going forward.
 */
package netapp.fv.volumes.quotas.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.quotas.BadLimitException;
import netapp.fv.volumes.quotas.Quota;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

/**
 * Displays the limits page for the Quota Wizard.
 */
public class QuotaLimitsPage
extends BasePage
{
    /**
     * Width in characters of every limit text box.
     */
    static final String TEXT_WIDTH = "4";
    static final String LEAVE_BLANK_TEXT = " If the field is left blank, no quota limit will be enforced.";
    static final String ROUNDED_TEXT = " Limits will be rounded up to the nearest 4KB.";

    public String getHeader (WizardServlet servlet, HttpServletRequest request) {
	return super.getHeader (servlet, request) + " - Limits";
    }

    /**
     * Copies all ten limit fields, a value and a units entry for each of five limits, from the
     * request into the session so they survive going back and are available to update.
     */
    void copyParams (WizardServlet servlet, HttpServletRequest request) {
	copyParameter (servlet, request, PARAM_DISK_LIMIT_HARD);
	copyParameter (servlet, request, PARAM_DISK_LIMIT_HARD_U);
	copyParameter (servlet, request, PARAM_DISK_LIMIT_SOFT);
	copyParameter (servlet, request, PARAM_DISK_LIMIT_SOFT_U);
	copyParameter (servlet, request, PARAM_THRESHOLD);
	copyParameter (servlet, request, PARAM_THRESHOLD_U);
	copyParameter (servlet, request, PARAM_FILE_LIMIT_HARD);
	copyParameter (servlet, request, PARAM_FILE_LIMIT_HARD_U);
	copyParameter (servlet, request, PARAM_FILE_LIMIT_SOFT);
	copyParameter (servlet, request, PARAM_FILE_LIMIT_SOFT_U);
    }

    /**
     * Handles the previous button.
     * @return The previous wizard page.
     */
    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest request ) {
	// Values are saved before leaving so they are shown again when the user returns to this page.
	copyParams (servlet, request);
	// Uses the same test as the type page's forward step, so back returns to whichever page
	// actually preceded this one.
	if (skipTargetPage (servlet))
	    return new QuotaTypePage ();
	else
	    return new TargetPage ();
    }
    
    /**
     * Handles the next and commit button.
     * @return This page on errors, otherwise the success page.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest request ) {
	// Errors from the previous submit are dropped so only this attempt's problems are shown.
	clearErrorList ();

	copyParams (servlet, request);
	// Stops before committing if copying the parameters recorded any error.
	if (hasErrors ())
	    return this;

	// A failed result's output becomes the page error. If the result's state cannot be determined,
	// the ResultUnknownException is ignored, no error is added, and the wizard proceeds to
	// SuccessPage.
	Result result = update (servlet);
	try {
	    if (result.isFailed ())
		addError (result.getOutput ());
	} catch (ResultUnknownException e) {}
	if (hasErrors ())
	    return this;

	return new SuccessPage ();
    }

    /**
     * Handles committing the entire wizard.
     * @return A Result from the update.
     */
    Result update (WizardServlet servlet) {
	Quota quota = new Quota ();
	quota.setTarget (servlet.getSessionParam (PARAM_TARGET));
	quota.setType (servlet.getSessionParam (PARAM_TYPE));
	quota.setVolume (servlet.getSessionParam (PARAM_VOLUME));
	quota.setQTree (servlet.getSessionParam (PARAM_QTREE));
	quota.setUserMapped (!isNullOrBlank (servlet.getSessionParam (PARAM_USER_MAP)));
	try {
	    quota.getDiskHardLimit ().setLimit (servlet.getSessionParam (PARAM_DISK_LIMIT_HARD),
						servlet.getSessionParam (PARAM_DISK_LIMIT_HARD_U));
	    quota.getDiskSoftLimit ().setLimit (servlet.getSessionParam (PARAM_DISK_LIMIT_SOFT),
						servlet.getSessionParam (PARAM_DISK_LIMIT_SOFT_U));
	    quota.getThresholdLimit ().setLimit (servlet.getSessionParam (PARAM_THRESHOLD),
						 servlet.getSessionParam (PARAM_THRESHOLD_U));
	    quota.getFileHardLimit ().setLimit (servlet.getSessionParam (PARAM_FILE_LIMIT_HARD),
						servlet.getSessionParam (PARAM_FILE_LIMIT_HARD_U));
	    quota.getFileSoftLimit ().setLimit (servlet.getSessionParam (PARAM_FILE_LIMIT_SOFT),
						servlet.getSessionParam (PARAM_FILE_LIMIT_SOFT_U));
	    quota.checkLimits ();
	} catch (BadLimitException e) {
	    Result result = new Result ();
	    result.setFailed ();
	    result.append (e.getMessage ());
	    return result;
	}
	return quota.update ();
    }
    
    /**
     * Builds a units drop-down from "", K, M and G. For byte limits the empty option is skipped
     * and each label gets a B suffix, while option values stay the bare letters. For example,
     * bytes=true with selected "M" yields KB, MB (selected) and GB, with values K, M and G. With
     * bytes=false the list starts with a blank entry, then K, M and G. The selected string must
     * not be null, because equals is called on it.
     */
    SelectTag unitsInput (String name, String selected, boolean bytes) {
	String[] options = {"", "K", "M", "G"};
	SelectTag select = new SelectTag (name);
	int i = 0;
	if (bytes)
	    i = 1;
	for (; i<options.length; i++) {
	    String option = options[i];
	    boolean is_selected = false;
	    if (selected.equals (options[i]))
		is_selected = true;
	    if (bytes)
		option += "B";
	    // Only the empty option can reach zero length, and only when bytes is false; the entity
	    // keeps the blank entry visible in the list.
	    if (option.length () == 0)
		option = "&nbsp;";
	    select.addOption (options[i], option, is_selected);
	}
	return select;
    }

    /**
     * One-row, two-cell table placing the text box and its units drop-down side by side.
     */
    TableTag sizeTable (Tag left, Tag right) {
	TableTag table = new TableTag ();
	TableRowTag row;
	row = table.newRow ();
	row.newColumn ().add (left);
	row.newColumn ().add (right);
	
	return table;
    }


    /**
     * Null session values become empty strings. This shows an empty box and, on this byte-unit
     * list, selects no option, since "" matches none of K, M or G.
     */
    FormRow getDiskHardRow (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_DISK_LIMIT_HARD);
	String units = servlet.getSessionParam (PARAM_DISK_LIMIT_HARD_U);
	if (value == null)
	    value = "";
	if (units == null)
	    units = "";
	FormRow row = new FormRow ();
	row.setLabel ("Disk Space Hard Limit:");
	row.setDescription ("Enter the quota for disk space usage."
			    + ROUNDED_TEXT
			    + LEAVE_BLANK_TEXT);
	row.setHelpURL ("volumes/Quotas/Add/Fields/Disk_Space_Hard_Limit.htm");
	InputTag input = new InputTag ("text", PARAM_DISK_LIMIT_HARD);
	input.setAttribute ("size", TEXT_WIDTH);
	row.add (sizeTable (input, unitsInput (PARAM_DISK_LIMIT_HARD_U, units, true)));
	input.setValue (value);
	return row;
    }

    /**
     * Uses bytes=false, so an empty stored unit selects the blank entry. The description omits the
     * 4KB rounding note that the byte-sized rows carry.
     */
    FormRow getFileHardRow (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_FILE_LIMIT_HARD);
	String units = servlet.getSessionParam (PARAM_FILE_LIMIT_HARD_U);
	if (value == null)
	    value = "";
	if (units == null)
	    units = "";
	FormRow row = new FormRow ();
	row.setLabel ("Files Hard Limit:");
	row.setDescription ("Enter the quota for the maximum number of files."
			    + LEAVE_BLANK_TEXT);
	row.setHelpURL ("volumes/Quotas/Add/Fields/Files_Hard_Limit.htm");
	InputTag input = new InputTag ("text", PARAM_FILE_LIMIT_HARD);
	input.setAttribute ("size", TEXT_WIDTH);
	row.add (sizeTable (input, unitsInput (PARAM_FILE_LIMIT_HARD_U, units, false)));
	input.setValue (value);
	return row;
    }

    /**
     * The threshold uses byte units and the rounding note, like the disk limits.
     */
    FormRow getThresholdRow (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_THRESHOLD);
	String units = servlet.getSessionParam (PARAM_THRESHOLD_U);
	if (value == null)
	    value = "";
	if (units == null)
	    units = "";
	FormRow row = new FormRow ();
	row.setLabel ("Threshold:");
	row.setDescription ("Enter the threshold limit."
			    + ROUNDED_TEXT
			    + LEAVE_BLANK_TEXT);
	row.setHelpURL ("volumes/Quotas/Add/Fields/Threshold.htm");
	InputTag input = new InputTag ("text", PARAM_THRESHOLD);
	input.setAttribute ("size", TEXT_WIDTH);
	row.add (sizeTable (input, unitsInput (PARAM_THRESHOLD_U, units, true)));
	input.setValue (value);
	return row;
    }
    
    FormRow getDiskSoftRow (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_DISK_LIMIT_SOFT);
	String units = servlet.getSessionParam (PARAM_DISK_LIMIT_SOFT_U);
	if (value == null)
	    value = "";
	if (units == null)
	    units = "";
	FormRow row = new FormRow ();
	row.setLabel ("Disk Space Soft Limit:");
	row.setDescription ("Enter the soft quota for disk space usage."
			    + ROUNDED_TEXT
			    + LEAVE_BLANK_TEXT);
	row.setHelpURL ("volumes/Quotas/Add/Fields/Disk_Space_Soft_Limit.htm");
	InputTag input = new InputTag ("text", PARAM_DISK_LIMIT_SOFT);
	input.setAttribute ("size", TEXT_WIDTH);
	row.add (sizeTable (input, unitsInput (PARAM_DISK_LIMIT_SOFT_U, units, true)));
	input.setValue (value);
	return row;
    }

    FormRow getFileSoftRow (WizardServlet servlet) {
	String value = servlet.getSessionParam (PARAM_FILE_LIMIT_SOFT);
	String units = servlet.getSessionParam (PARAM_FILE_LIMIT_SOFT_U);
	if (value == null)
	    value = "";
	if (units == null)
	    units = "";
	FormRow row = new FormRow ();
	row.setLabel ("Files Soft Limit:");
	row.setDescription ("Enter the soft quota for the maximum number of files."
			    + LEAVE_BLANK_TEXT);
	row.setHelpURL ("volumes/Quotas/Add/Fields/Files_Soft_Limit.htm");
	InputTag input = new InputTag ("text", PARAM_FILE_LIMIT_SOFT);
	input.setAttribute ("size", TEXT_WIDTH);
	row.add (sizeTable (input, unitsInput (PARAM_FILE_LIMIT_SOFT_U, units, false)));
	input.setValue (value);
	return row;
    }

    /**
     * Rows appear in this order: disk soft, disk hard, threshold, file soft, file hard.
     */
    Tag getForm (WizardServlet servlet) {
	FormTable table = new FormTable ();
	table.add (getDiskSoftRow (servlet));
	table.add (getDiskHardRow (servlet));
	table.add (getThresholdRow (servlet));
	table.add (getFileSoftRow (servlet));
	table.add (getFileHardRow (servlet));
	return table;
    }

    /**
     * Does nothing on this page; the row builders read the session values directly.
     */
    void getInfo (WizardServlet servlet) {
    }
        
    /**
     * Generates the contents of the wizard page.
     * @return A List of various Tag objects.
     */
    public List getPageContent (WizardServlet servlet, HttpServletRequest request) {
	// Relabels next as commit because handleNext on this page writes the quota.
	servlet.setNextButtonLabel (WizardServlet.DEFAULT_COMMIT_LABEL);
	Vector contents = new Vector ();

	getInfo (servlet);
	
	// Errors left from a failed handleNext are listed above the form.
	if (hasErrors ())
	    contents.add (getErrorList ());

	Tag center = new Tag ("center");
	center.add (getForm (servlet));
	
	contents.add (center);
	return contents;
    }
}
