/*
 * Wizard page for option type 0, the actual path of an export. handleNext copies the posted actual
 * field into the session, reloads the export via getInfo and validates the value with
 * checkActualPath. On any failure it returns itself with an error; otherwise it moves to the next
 * option page.
 */
package netapp.fv.nfs.wizard;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;

public class ActualPage extends OptionPage {
	
	int getOptionType() { return 0; }

        public String getHeader(WizardServlet servlet,HttpServletRequest req) {
                return (super.getHeader(servlet,req) + " - " + Option.getName(0));
        }

	public WizardPage handleNext(WizardServlet servlet,HttpServletRequest req) {

		clearErrorList();
		// The posted value is copied into the session before getInfo, so the reload sees the new
		// value.
		copyParameter(servlet,req,"actual");
		try {
			getInfo(servlet,req);
		} catch (IOException e) {
			addError(e.getMessage());
			// Returning this keeps the user on this page with the error shown.
			return this;
		}
		try {
			checkActualPath(getOptionValue());
		} catch (IllegalArgumentException iae) {
			addError("Actual Path: " + iae.getMessage());
			return this;
		}


		// An actual path equal to the export path is not kept: for example, export /vol/a with
		// actual /vol/a has the option removed from the export and the session copy dropped.
		String newActualPath = getOptionValue(0);
		String exportPath = _export.getPath();
		if (!isNullOrBlank(newActualPath) &&
			exportPath.equals(newActualPath)) {
			_export.deleteOption(0);
			servlet.removeSessionParam("actual");
		}
	
		return getNextOptionPage();
	}

	FormRow getPathRow() {
		FormRow row = new FormRow();
        	row.setLabel("Actual Path:");
        	row.setDescription("Enter the actual path mounted when the NFS client mounts the exported path.");
        	row.setHelpURL("nfs/Add_Export/Fields/Actual_Path.htm");
        	InputTag input = new InputTag("text","actual");
        	// The field is pre-filled with the current option value, so going back or modifying
        	// shows what was entered.
        	input.setValue(getOptionValue(0));
		input.setSize(30);
        	row.add(input);
		return row;
	}

	void addRows(Vector v,WizardServlet servlet) {
		FormTable table = new FormTable();
		v.add(table);
		table.add(getPathRow());
	}
}
