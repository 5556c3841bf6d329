/*
 * Collects and validates the export path as the step after the start page. On Next it copies the
 * "path" parameter, loads wizard state with getInfo (an IOException there is ignored), and stays
 * on this page with an error if checkPath rejects the path or a Create targets an existing export.
 * Otherwise it moves to the first option page, and Back returns to a new StartPage.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.nfs.Export;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;

public class PathPage extends BasePage { 

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
	return super.getHeader(servlet, req) + " - Path";
    } 

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req) { 
	// Errors from an earlier Next attempt are cleared so only this attempt's messages are listed.
	clearErrorList();

	WizardPage.copyParameter(servlet, req, "path");
        try { getInfo(servlet, req); } catch (IOException ex) {}
	
        try { checkPath(_export.getPath()); }
        catch (IllegalArgumentException ex) {
            addError("Export Path: " + ex.getMessage());
            // Returning this keeps the user on the path page with the error shown.
            return this;
        }

	Export e = Export.getExportByPath(_export.getPath());
	// Only Create rejects a match, so a Modify may name a path that already has an export.
	if (("Create").equals(_op)  &&  e != null) { 
	    addError("Export Path: " + _export.getPath() + " already exists");
	    return this;
	} 

        return getFirstOptionPage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req) { 
	return new StartPage();
    } 
  
    FormRow getPathRow() { 
        FormRow row = new FormRow();
	row.setLabel("Export Path:");
	row.setDescription("Enter the path that will be exported to NFS clients.");
	row.setHelpURL("nfs/Add_Export/Fields/Export_Path.htm");

	InputTag path = new InputTag("text", "path");
	// The field is prefilled with the current export path.
	path.setValue(_export.getPath());
	path.setSize(30);
	row.add(path);

	return row;
    }

    void addRows(Vector v, WizardServlet servlet) {
	FormTable table = new FormTable();
	v.add(table);
	table.add(getPathRow());
    }
}
