/*
 * Option page for option type 5 that lets the user tick any of five security flavors as
 * checkboxes. Rendering builds one form row holding a nested table of checkbox and label pairs
 * taken from _securityChoices, pre-checking each flavor already in the option list. On Next the
 * submitted "security" values are copied and the wizard goes straight to a new CommitPage, with no
 * checks.
 */
package netapp.fv.nfs.wizard;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;

public class SecurityPage extends OptionPage { 

    int getOptionType() {
        return 5;
    }

    public WizardPage handleNext (WizardServlet servlet, HttpServletRequest req) { 
        // Every checkbox is named security, so the request may carry several values under that one
        // name.
        WizardPage.copyParameter(servlet, req, "security");
        return new CommitPage();
    }

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
        return super.getHeader(servlet, req) + " - " + Option.getName(5);
    }

    /**
     * Column 0 is the value submitted with the checkbox and column 1 the label beside it; a new
     * row here adds another checkbox with no other change.
     */
    static String[][] _securityChoices = {
        {"none", "None"},
        {"sys", "Unix Style"},
        {"krb5", "Kerberos v5"},
        {"krb5i", "Kerberos v5 integrity"},
        {"krb5p", "Kerberos v5 privacy"}
    };

    /**
     * Checks the box when name equals any entry of the option list; a repeated entry just sets it
     * again, and name must not be null.
     */
    void setChecked(InputTag input, String name) { 
        Vector _v = getOptionList();
        for (int i = 0; i < _v.size(); i++) {
            if (name.equals((String) _v.elementAt(i))) {
                input.setChecked(true);
            }
        } 
    } 

    void addSecurityChoices(FormRow row) {
        TableTag table = new TableTag();

        for (int i = 0; i < _securityChoices.length; i++) {
            TableRowTag tr = table.newRow();
            InputTag button = new InputTag("checkbox", "security");
            button.setValue(_securityChoices[i][0]);
            setChecked(button, _securityChoices[i][0]);
            tr.newColumn().add(button);
            TableColumnTag td = tr.newColumn();
            td.add(_securityChoices[i][1]);
        }

        row.add(table); 
    } 

    void addSecurityRow(FormTable t) { 
        FormRow row = new FormRow();
        row.setLabel("Security:");
        row.setDescription("Select the security flavors which apply for this export.");
        row.setHelpURL("nfs/Add_Export/Fields/Security.htm");

        addSecurityChoices(row);
        t.add(row);
    } 

    void addRows(Vector v, WizardServlet servlet) {
        FormTable table = new FormTable();
        v.add(table);

        addSecurityRow(table);
    }

}
