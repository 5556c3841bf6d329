/*
 * Shows the authentication step of a CIFS setup wizard and picks the next page from the user's
 * choice. getPageContent first calls getInfo, which loads the current authentication type and its
 * display string into the two fields. It then builds a form of four radio buttons, all named
 * "auth-type", split into Workgroup and Domain groups, with the current or previously chosen one
 * checked. On Next, handleNext copies the submitted "auth-type" value, validates it, and routes to
 * a workgroup, domain or security-style page. Back always returns to NamePage.
 */
package netapp.fv.cifs.configure.wizard;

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
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class AuthPage extends BasePage {

    String _currentAuthType;
    String _currentAuthString;


    public java.lang.String getHeader(WizardServlet servlet, HttpServletRequest req) {
	return super.getHeader(servlet, req) + " - Authentication";
    }

    /**
     * Clears earlier errors so only this submission is judged. Both workgroup values lead to
     * WorkgroupAuthPage and both domain values to DomainAuthPage; any other known value falls
     * through to SecurityStylePage.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req) {
	clearErrorList();
	copyParameter(servlet, req, "auth-type");
	String authtype = getAuthType(servlet);
	if((authtype == null) || (authtype.equals("auth-unknown")))
	    addError("You must choose an authentication type.");
	// A null authtype always adds an error first, so returning here keeps the equals calls below
	// from ever seeing null.
	if(hasErrors())
	    return this;
	else if(authtype.equals("auth-workgroup"))
	    return new WorkgroupAuthPage();
	else if(authtype.equals("auth-workgroup-nt"))
	    return new WorkgroupAuthPage();
	else if(authtype.equals("auth-nt-domain"))
	    return new DomainAuthPage();
	else if(authtype.equals("auth-win2k-domain"))
	    return new DomainAuthPage();
	else
	    return new SecurityStylePage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req) {
	return new NamePage();
    }

	
    /**
     * The value chosen through the servlet takes priority; the current type only fills in when
     * none was chosen. For example, with nothing submitted and _currentAuthType "auth-nt-domain",
     * only sel3 becomes true and the third button is checked. A value matching none of the four
     * leaves every button unchecked.
     */
    FormRow authRow(WizardServlet servlet) {
	String authtype = getAuthType(servlet);
	FormRow row;
	TableTag table;
	boolean sel1 = false;
	boolean sel2 = false;
	boolean sel3 = false;
	boolean sel4 = false;

	if(authtype == null)
	    authtype = _currentAuthType;

	// Make list selections
	if("auth-workgroup".equals(authtype))
	    sel1 = true;
	else if("auth-workgroup-nt".equals(authtype))
	    sel2 = true;
	else if("auth-nt-domain".equals(authtype))
	    sel3 = true;
	else if("auth-win2k-domain".equals(authtype))
	    sel4 = true;


	// Setup the row
	row = new FormRow();
	row.setLabel("Authentication:");
	row.setDescription("Choose an authentication method. The current method is <b>" + _currentAuthString + "</b>");
	row.setHelpURL("cifs/Configure/Setup_Wizard/Authentication.htm");

	// Add a table to organize these radio buttons
	table = new TableTag();
	row.add(table);
	{
	    // Add table rows of radio buttons
	    TableColumnTag wgHeaderCol = table.newRow().newColumn();
	    wgHeaderCol.setColSpan(2);
	    wgHeaderCol.add("<b>Workgroup</b>");
	    // The shared name "auth-type" makes the buttons mutually exclusive, and it is the
	    // parameter that handleNext copies.
	    InputTag input1 = new InputTag("radio", "auth-type");
	    input1.setValue("auth-workgroup");
	    if(sel1)
	       input1.setChecked(true);
	    TableColumnTag col1 = table.newRow().newColumn();
	    col1.add(input1);
	    col1.add("&nbsp;" + getCurrentAuthStringShort("auth-workgroup"));

	    InputTag input2 = new InputTag("radio", "auth-type");
	    input2.setValue("auth-workgroup-nt");
	    if(sel2)
	       input2.setChecked(true);
	    TableColumnTag col2 = table.newRow().newColumn();
	    col2.add(input2);
	    col2.add("&nbsp;" + getCurrentAuthStringShort("auth-workgroup-nt"));

	    // This blank row separates the Workgroup group from the Domain group.
	    table.newRow().newColumn().add("&nbsp;");

	    TableColumnTag dmHeaderCol = table.newRow().newColumn();
	    dmHeaderCol.setColSpan(2);
	    dmHeaderCol.add("<b>Domain</b>");
	    InputTag input3 = new InputTag("radio", "auth-type");
	    input3.setValue("auth-nt-domain");
	    if(sel3)
	       input3.setChecked(true);
	    TableColumnTag col3 = table.newRow().newColumn();
	    col3.add(input3);
	    col3.add("&nbsp;" + getCurrentAuthStringShort("auth-nt-domain"));

	    InputTag input4 = new InputTag("radio", "auth-type");
	    input4.setValue("auth-win2k-domain");
	    if(sel4)
	       input4.setChecked(true);
	    TableColumnTag col4 = table.newRow().newColumn();
	    col4.add(input4);
	    col4.add("&nbsp;" + getCurrentAuthStringShort("auth-win2k-domain"));
	}
	return row;
    }
	
    void addAuthChoices(Tag parent, WizardServlet servlet) {
	// Create the table
	FormTable table = new FormTable();
	parent.add(table);

	// Add in form rows
	table.add(authRow(servlet));
    }
	
    /**
     * Must run before authRow, which reads both fields for the fallback selection and the
     * description text.
     */
    void getInfo(WizardServlet servlet, HttpServletRequest req) throws IOException {
	super.getInfo(servlet, req);
	_currentAuthType = getCurrentAuthType();
	_currentAuthString = getCurrentAuthString(_currentAuthType);
    }


    /**
     * If loading the current settings fails, only the error tag is returned and the form is
     * skipped.
     */
    public List getPageContent(WizardServlet servlet, HttpServletRequest req) {
	Vector v = new Vector();
	
	try {
	    getInfo(servlet, req);
	} catch(IOException ex) {
	    v.add(FilerViewServlet.getErrorTag(ex));
	    return v;
	}

	// Errors added by handleNext, which returns this same page object, are listed above the
	// choices.
	if(hasErrors())
	    v.add(getErrorList());

	Tag center = new Tag("center");
	v.add(center);
	addAuthChoices(center, servlet);
	return v;
    }

}
