/*
 * Handles the license step of the CIFS setup wizard: it asks for a CIFS license code, validates it
 * through License.addCIFS when Next is pressed, and routes to VFilerPage or NamePage. getInfo
 * fills the input from the session or, when CIFS is already licensed, from the existing code.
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
import netapp.servlets.html.Tag;
import netapp.util.License;

public class LicensePage
    extends BasePage
{

    String _license;

    public String getHeader(WizardServlet s, HttpServletRequest req) 
    {
        return super.getHeader(s,req) + " - License";
    }

    /**
     * A missing or empty code adds an error without calling License. Otherwise License.addCIFS is
     * called on every Next, and a false result adds an error.
     */
    void licenseCIFS(WizardServlet servlet)
    {
        String code = servlet.getSessionParam("license");

        if (code == null || code.length() == 0)
        {
            addError("You must specify a CIFS license code.");
        }
        else
        {
            if (!License.addCIFS(code))
                addError("The license code you supplied was not valid for CIFS.");
        }
    }

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        // getInfo loads the fields before routing. Any IOException is ignored and processing
        // continues with whatever state was loaded.
        try
        {
            getInfo(servlet,req);
        }
        catch (IOException ex) {}

        clearErrorList();

        // Copying must come before licenseCIFS, because the check reads the code from the session
        // rather than from the request.
        copyParameter(servlet,req,"license");

        licenseCIFS(servlet);

        if (hasErrors()) return this;

        if (needsVFilerPage())
            return new VFilerPage();
        else
            return new NamePage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        return new StartPage();
    }

    FormRow licenseRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("CIFS License:");
        row.setDescription("Enter the CIFS license code. CIFS is not " +
                           "currently licensed.");
        row.setHelpURL("filer/Manage_Licenses/license_fields/cifs_license.htm");

        InputTag license = new InputTag("text","license");
        // The input box is nine characters wide.
        license.setSize(9);
        license.setValue(_license);

        row.add(license);

        return row;
    }

    void addLicense(Tag parent, WizardServlet servlet)
    {
        FormTable table = new FormTable();
        parent.add(table);

        table.add(licenseRow(servlet));
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        super.getInfo(servlet,req);

        _license = servlet.getSessionParam("license");
        // A fallback applies only when the session has no license parameter. An existing CIFS
        // license supplies its code; otherwise the box starts empty.
        if (_license == null)
            if (_hasCIFS)
                _license = License.getCIFSCode();
            else
                _license = "";
    }

    public List getPageContent(WizardServlet servlet, HttpServletRequest request)
    {
        Vector content = new Vector();

        try
        {
            getInfo(servlet,request);
        }
        catch (IOException e)
        {
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }
        
        if (hasErrors()) content.add(getErrorList());

        Tag center = new Tag("center");
        content.add(center);

        addLicense(center,servlet);

        return content;
    }
}
