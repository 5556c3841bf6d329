/*
 * Wizard page for option type 1, the anonymous user ID. handleNext copies the posted value into
 * the session, reloads the export and accepts only whole numbers from ID_MIN to ID_MAX, otherwise
 * it stays on this page with an error.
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

public class AnonPage extends OptionPage {
	final int ID_MIN = 0;
	final int ID_MAX = 65535;
	
	int getOptionType() { return 1; }

        public String getHeader(WizardServlet servlet,HttpServletRequest req) {
                return (super.getHeader(servlet,req) + " - " + Option.getName(1));
        }

	public WizardPage handleNext(WizardServlet servlet,HttpServletRequest req) {
		clearErrorList();
		copyParameter(servlet,req,"anonymous");
		try {
			// An IOException from getInfo is ignored here, and validation still runs on the
			// current option value.
			getInfo(servlet,req);
		} catch (IOException e) {}
		
		String errorMessage = "User ID must be a number between " 
			+ ID_MIN + " and " + ID_MAX;
		String nextAnonID = getOptionValue();
		try {
			// Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
			// a missing field is rejected too.
			int num = Integer.parseInt(nextAnonID);
			// Out-of-range numbers are turned into the same exception so one handler covers both
			// cases: 70000 parses but exceeds 65535, "abc" fails to parse, and both give the same
			// message.
			if (num < ID_MIN || num > ID_MAX) 
				throw new NumberFormatException();
		} catch (NumberFormatException nfe) {
			addError(errorMessage);
			return this;
		}
		
		return getNextOptionPage();
	}

	void addAnonymousRow(FormTable table) {
		FormRow row = new FormRow();
		row.setLabel("Anonymous User ID:");
        	row.setDescription("Enter the user ID that will be used for <b>root</b> on incoming client requests from hosts not specified using the <b>Root Access</b> option.");
        	row.setHelpURL("nfs/Add_Export/Fields/Anonymous_User_ID.htm");
        	InputTag input = new InputTag("text","anonymous");
        	// Pre-filled with the current option value so an earlier entry is shown again.
        	input.setValue(getOptionValue());
        	row.add(input);	
		table.add(row);
	}

	void addRows(Vector v,WizardServlet servlet) {
		FormTable table = new FormTable();
		v.add(table);
		addAnonymousRow(table);
	}

}
