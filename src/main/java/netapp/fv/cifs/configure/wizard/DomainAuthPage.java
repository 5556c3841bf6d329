/*
 * Drives the domain step of the CIFS setup wizard, which asks for a domain name and, when the
 * Windows 2000 domain auth type was chosen, an administrator name and password. getInfo loads the
 * fields from session parameters, falling back to the current domain, "administrator" and an empty
 * password. getPageContent renders the rows from those fields, so getInfo must run before any row
 * is built. handleNext copies the submitted values into the session, validates them, and either
 * redisplays this page with errors or moves on to SecurityStylePage. The session's auth-type value
 * decides both which rows appear and which fields are required.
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
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class DomainAuthPage
    extends BasePage
{

    /**
     * Set by getInfo to true only when auth-type is exactly "auth-win2k-domain". It adds the
     * administrator rows and suppresses the NT reminder.
     */
    boolean _isWin2k;
    String _user;
    String _password;
    /**
     * Filled by getInfo from the session, or from getCurrentDomain when no domain-name parameter
     * exists yet.
     */
    String _domain;

    public String getHeader(WizardServlet s, HttpServletRequest req) 
    {
        return super.getHeader(s,req) + " - Domain";
    }

    /**
     * Values are copied into the session before validation, so a redisplay after an error still
     * shows what the user typed. The domain name is always required; the user and password are
     * required only for the Windows 2000 auth type. For example, a blank password under
     * "auth-win2k-domain" returns this page, but the same input under "auth-nt-domain" proceeds.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        clearErrorList();

        copyParameter(servlet,req,"domain-name");
        copyParameter(servlet,req,"win2k-user");
        copyParameter(servlet,req,"win2k-passwd");

        if (isNullOrBlank(servlet.getSessionParam("domain-name")))
            addError("You must specify a domain name");

        String authType = servlet.getSessionParam("auth-type");

        if (!isNullOrBlank(authType) && authType.equals("auth-win2k-domain"))
        {
            if (isNullOrBlank(servlet.getSessionParam("win2k-user")))
                addError("You must specify a user name");

            if (isNullOrBlank(servlet.getSessionParam("win2k-passwd")))  
                addError("You must specify a password");
        }

        if (hasErrors())
            return this;

        return new SecurityStylePage();
    }

    /**
     * Going back clears this page's errors without copying the form values into the session, then
     * returns AuthPage.
     */
    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        clearErrorList();
        if (hasErrors()) return this;
        return new AuthPage();
    }

    FormRow nameRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("Domain Name:");
        row.setDescription("Enter the domain name.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Domain_Name.htm");

        // The value comes from _domain, so it shows either the session value or the current
        // domain.
        InputTag name = new InputTag("text","domain-name");
        name.setSize(25);
        name.setValue(_domain);

        row.add(name);

        return row;
    }

    FormRow adminUserRow(WizardServlet servlet)
    {
        FormRow row  = new FormRow();

        row.setLabel("Windows 2000 Administrator Name:");
        row.setDescription("Enter a user name having sufficient privilege to " +
                           "add the filer to the domain.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Windows_2000_Administrator_Name.htm");

        InputTag name = new InputTag("text","win2k-user");
        name.setValue(_user);

        row.add(name);

        return row;
    }

    FormRow adminPasswordRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("Windows 2000 Administrator Password:");
        row.setDescription("Enter the password for the Windows 2000 Administrator.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Windows_2000_Administrator_Password.htm");

        // Reads the session directly rather than _password, and sets a value only when one is
        // present, so a first visit shows an empty password box.
        String password = servlet.getSessionParam("win2k-passwd");

        InputTag pass = null;

        pass = new InputTag("password","win2k-passwd");
        if (!isNullOrBlank(password)) pass.setValue(password);

        row.add(pass);

        return row;
    }

    void addRows(Tag parent, WizardServlet servlet)
    {
        FormTable table = new FormTable();
        parent.add(table);

        table.add(nameRow(servlet));

        // The administrator rows depend on _isWin2k, which getInfo sets, so calling addRows before
        // getInfo always hides them.
        if (_isWin2k)
        {
            table.add(adminUserRow(servlet));
            table.add(adminPasswordRow(servlet));
        }
    }

    /**
     * Builds a one-row table with an error icon and a reminder naming the filer. The filer name
     * comes from the session and is escaped before it is placed in the HTML text.
     */
    Tag getNT4Warning(WizardServlet servlet)
    {
        String filerName = servlet.getSessionParam("filer-name");

        TableTag table = new TableTag();
                
        TableRowTag row = table.newRow();

        ImageTag errorIcon = new ImageTag("/na_admin/images/error.gif");
        errorIcon.setAlign("absmiddle");
        row.newColumn().add(errorIcon);

        StringBuffer sb = new StringBuffer();

        sb.append("Remember to add '");
        // escapeHtml returns null for a missing name, and StringBuffer.append(null) writes the
        // text "null" into the message.
        sb.append(escapeHtml(filerName));
        sb.append("' to the NT");
        sb.append(" domain before committing your changes.");

        row.newColumn().add(sb.toString());

        return table;
    }

    /**
     * Replaces the five HTML-significant characters and copies everything else unchanged; for
     * example, O'Brien<1> becomes O&#39;Brien&lt;1&gt;. A null input returns null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        // The base class runs first so that inherited state such as configuration and the CIFS
        // license flag is loaded before this page's fields are derived.
        super.getInfo(servlet,req);

        String authType = servlet.getSessionParam("auth-type");

        if (!isNullOrBlank(authType) && authType.equals("auth-win2k-domain"))
            _isWin2k = true;
        else 
            _isWin2k = false;

        _domain = servlet.getSessionParam("domain-name");
        // Only a missing parameter triggers a fallback. A domain the user submitted as empty stays
        // empty, which lets the validation error show the empty field instead of silently
        // refilling it.
        if (isNull(_domain))
            _domain = getCurrentDomain();
        
        _user = servlet.getSessionParam("win2k-user");
        if (isNull(_user))
            _user = "administrator";

        _password = servlet.getSessionParam("win2k-passwd");
        if (isNull(_password))
            _password = "";
    }

    /**
     * If getInfo fails, the page holds only the error tag. Otherwise any error list comes first,
     * then the centered form, and finally the NT reminder when not in Windows 2000 mode.
     */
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

        addRows(center,servlet);

        if (!_isWin2k)
            content.add(getNT4Warning(servlet));

        return content;
    }
}
