/*
 * Wizard page where the user chooses automatic or manual disk selection. getPageContent loads the
 * state with getInfo and shows two radio buttons named "selectMethod", with the stored choice
 * checked. handleNext copies the submitted choice, reloads the state and goes to DiskAutoSizePage
 * for "auto" or DiskManualPage for "manual"; any other value keeps the user here with an error.
 * handleBack goes to RAIDPage when the operation is "create" and to StartPage otherwise.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class DiskMethodPage extends BasePage
{
	public DiskMethodPage()
	{
	}

	public String getHeader(WizardServlet servlet, HttpServletRequest request)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(super.getHeader(servlet, request));
		buf.append(" - Disk Selection Method");
		return buf.toString();
	}

	public WizardPage
	handleNext(WizardServlet servlet, HttpServletRequest request)
	{
		clearErrorList();
		// The choice must be copied before getInfo, which fills _diskSelectionMethod that is
		// tested below.
		WizardPage.copyParameter(servlet, request, "selectMethod");
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			addError("Could not retrieve volume information");
			return this;
		}
		if(hasErrors())
			return this;
		// The literal comes first in each test, so a null method (nothing chosen) falls through to
		// the error message instead of throwing.
		if("auto".equals(_diskSelectionMethod))
			return new DiskAutoSizePage();
		if("manual".equals(_diskSelectionMethod))
			return new DiskManualPage();
		addError("Must select 'auto' or 'manual'.");
		return this;
	}

	public WizardPage handleBack(WizardServlet servlet,
		HttpServletRequest request)
	{
		// getInfo must run first, because the choice of previous page depends on _storContOp.
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			addError("Could not retrieve volume information");
			return this;
		}
		if("create".equals(_storContOp))
			return new RAIDPage();
		return new StartPage();
	}

	/*
		Return a formRow suitable for the
		disk selection section.
	*/
	FormRow selectionRow(WizardServlet servlet)
	{
		FormRow row = new FormRow();
		row.setLabel("Disk Selection:");
		row.setDescription("Select whether you want manual or "
			+ "automatic disk selection.  If you select "
			+ "<b>automatic</b>, disks will be chosen for you.");
		row.setHelpURL("volumes/Add/Fields/Disk_Selection.htm");
		TableTag table = new TableTag();
		row.add(table);
		TableRowTag tableRow;
		Tag col;
		InputTag input;
		tableRow = table.newRow();
		col = tableRow.newColumn();
		// Both radios share the name "selectMethod", so only one value is submitted. Their values
		// must match the "auto" and "manual" strings that handleNext tests.
		input = new InputTag("radio", "selectMethod");
		input.setValue("auto");
		// Neither button is checked when the stored method is null or some other value.
		if("auto".equals(_diskSelectionMethod))
			input.setChecked(true);
		col.add(input);
		tableRow.newColumn().add("Automatic");
		tableRow = table.newRow();
		col = tableRow.newColumn();
		input = new InputTag("radio", "selectMethod");
		input.setValue("manual");
		if("manual".equals(_diskSelectionMethod))
			input.setChecked(true);
		col.add(input);
		tableRow.newColumn().add("Manual");
		return row;
	}

	/*
		Add the HTML for the page to pg.
		pg should be center
	*/
	void addRows(Tag pg, WizardServlet servlet)
	{
		FormTable form = new FormTable();
		pg.add(form);
		form.add(selectionRow(servlet));
	}

	public List getPageContent(WizardServlet servlet,
		HttpServletRequest request)
	{
		Vector v = new Vector();
		try {
			getInfo(servlet, request);
		}
		catch(IOException e) {
			v.add(FilerViewServlet.getErrorTag(e));
			return v;
		}
		// Errors from a rejected handleNext are shown above the form.
		if(hasErrors())
			v.add(getErrorList());
		Tag pg = new Tag("center");
		v.add(pg);
		addRows(pg, servlet);
		return v;
	}
}
