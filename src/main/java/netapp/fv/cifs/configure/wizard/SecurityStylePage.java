/*
 * Handles the security-style step of the CIFS setup wizard, where the user picks multi-protocol or
 * NTFS-only security with two radio buttons. getInfo works out the filer's current style from
 * isConfigured and isCurrentlyNTFSOnly and preselects either the session choice or that current
 * style. handleNext requires a selection and then goes to PasswordPage or CommitPage according to
 * needsPasswordPage. handleBack returns to whichever auth page matches the recorded auth type.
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
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class SecurityStylePage
    extends BasePage
{

    String _securityStyle;
    boolean _currentlyNTFSOnly;
    
    public String getHeader(WizardServlet s, HttpServletRequest req) 
    {
        return super.getHeader(s,req) + " - Security Style";
    }

    /**
     * Errors are cleared before getInfo runs, so a load failure becomes an error message that
     * keeps the user on this page.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        clearErrorList();

        try
        {
            getInfo(servlet,req);
        }
        catch (IOException ex) 
        {
            addError(ex.toString());
        }

        // The choice is copied into the session first, because the check and later pages read it
        // from there.
        copyParameter(servlet,req,"security-style");

        if (isNullOrBlank(servlet.getSessionParam("security-style")))
            addError("You must select a security style");

        if (hasErrors()) return this;

        if (needsPasswordPage())
            return new PasswordPage();
        else
            return new CommitPage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        // The two workgroup auth types lead back to WorkgroupAuthPage, the NT and Windows 2000
        // domain types lead to DomainAuthPage, and any other value leads to AuthPage.
        String t = getAuthType(servlet);

        if (t.equals("auth-workgroup"))
            return new WorkgroupAuthPage();
        else if (t.equals("auth-workgroup-nt"))
            return new WorkgroupAuthPage();
        else if (t.equals("auth-nt-domain"))
            return new DomainAuthPage();
        else if (t.equals("auth-win2k-domain"))
            return new DomainAuthPage();
        else
            return new AuthPage();
    }

    FormRow styleRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        // The current-style label reads as none unless the filer is already configured, in which
        // case it reflects the NTFS-only flag.
        String current = getSecurityStyleString("security-none");

        boolean ntfsOnly = false;
        boolean multiProtocol = false;

        row.setLabel("Security Style:");

        if (isConfigured())
        {
            if (_currentlyNTFSOnly)
                current = getSecurityStyleString("security-ntfs-only");
            else
                current = getSecurityStyleString("security-multi-protocol");
        }

        // This needs _securityStyle to be non-null, which getInfo guarantees. The "security-none"
        // default leaves both radios unchecked.
        if (_securityStyle.equals("security-ntfs-only"))
            ntfsOnly = true;
        else if (_securityStyle.equals("security-multi-protocol"))
            multiProtocol = true;

        StringBuffer desc = new StringBuffer();
        
        desc.append("Select a security style. The current style is <b>");
        desc.append(current);
        desc.append("</b>.");

        row.setDescription(desc.toString());
        row.setHelpURL("cifs/Configure/Setup_Wizard/Security_Style.htm");

        TableTag table = new TableTag();
        row.add(table);

        // Both radios share the name security-style, so only one value is submitted.
        InputTag mpr = new InputTag("radio","security-style");
        mpr.setValue("security-multi-protocol");
        if (multiProtocol) mpr.setChecked(true);
        Tag mpc = table.newRow().newColumn();
        mpc.add(mpr);
        mpc.add("&nbsp;" + getSecurityStyleString("security-multi-protocol"));

        InputTag ntfsr = new InputTag("radio","security-style");
        ntfsr.setValue("security-ntfs-only");
        if (ntfsOnly) ntfsr.setChecked(true);
        Tag ntfsc = table.newRow().newColumn();
        ntfsc.add(ntfsr);
        ntfsc.add("&nbsp;" + getSecurityStyleString("security-ntfs-only"));

        return row;
    }

    void addRows(Tag parent, WizardServlet servlet)
    {
        FormTable table = new FormTable();
        parent.add(table);

        table.add(styleRow(servlet));
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        super.getInfo(servlet,req);

        _currentlyNTFSOnly = isCurrentlyNTFSOnly();

        _securityStyle = servlet.getSessionParam("security-style");

        // Defaulting example: with no session value, a configured NTFS-only filer preselects
        // "security-ntfs-only", a configured mixed filer preselects "security-multi-protocol", and
        // an unconfigured one gets "security-none".
        if (isNullOrBlank(_securityStyle))
            if (isConfigured())
                if (_currentlyNTFSOnly)
                    _securityStyle = "security-ntfs-only";
                else
                    _securityStyle = "security-multi-protocol";
            else
                _securityStyle = "security-none";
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
            // A getInfo failure yields a page holding only the error tag.
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }
        
        if (hasErrors()) content.add(getErrorList());

        Tag center = new Tag("center");
        content.add(center);

        addRows(center,servlet);

        return content;
    }
}
