package netapp.fv.cifs.configure.wizard;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;
import netapp.util.CIFS;
import netapp.util.Credentials;
import netapp.util.ONTAPCmd;
import netapp.util.UTF8;

/**
 * Shows the settings the wizard gathered, and on Commit sets CIFS up with
 * them: CIFS is stopped, then "cifs setup" runs with the filer name, WINS
 * servers, authentication, domain or workgroup, security style and
 * passwords.  Its output goes to the session as "setup-output" for the
 * SuccessPage.
 */
public class CommitPage extends BasePage
{
    public CommitPage()
    {
    }

    public String getHeader(WizardServlet s, HttpServletRequest req)
    {
        return super.getHeader(s, req) + " - Commit";
    }

    /** The "cifs setup" command of the session's settings. */
    Vector setupCommand(WizardServlet servlet)
    {
        Vector cmd = new Vector();
        cmd.addElement("cifs");
        cmd.addElement("setup");
        cmd.addElement("-name");
        cmd.addElement(UTF8.UnicodetoSGML(servlet.getSessionParam("filer-name")));
        for (int i = 0; i < _wins.length; i++)
        {
            if (!isNullOrBlank(_wins[i]))
            {
                cmd.addElement("-w");
                cmd.addElement(_wins[i].trim());
            }
        }
        String t = getAuthType(servlet);
        if (t.equals("auth-workgroup") || t.equals("auth-workgroup-nt"))
        {
            cmd.addElement(t.equals("auth-workgroup") ? "-workgroup" : "-ntworkgroup");
            cmd.addElement(UTF8.UnicodetoSGML(servlet.getSessionParam("workgroup-name")));
        }
        else
        {
            cmd.addElement("-domain");
            cmd.addElement(UTF8.UnicodetoSGML(servlet.getSessionParam("domain-name")));
            if (t.equals("auth-win2k-domain"))
            {
                cmd.addElement("-adminuser");
                cmd.addElement(UTF8.UnicodetoSGML(servlet.getSessionParam("win2k-user")));
                cmd.addElement("-adminpasswd");
                cmd.addElement(servlet.getSessionParam("win2k-passwd"));
            }
        }
        if ("security-ntfs-only".equals(servlet.getSessionParam("security-style")))
            cmd.addElement("-NTFSonly");
        if (!isNullOrBlank(servlet.getSessionParam("passwd1")))
        {
            cmd.addElement("-rootpasswd");
            cmd.addElement(servlet.getSessionParam("passwd1"));
        }
        return cmd;
    }

    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        clearErrorList();
        try
        {
            getInfo(servlet, req);
        }
        catch (IOException e)
        {
            addError(e.toString());
            return this;
        }

        Credentials cred = new Credentials(req);
        if (isRunning())
            CIFS.getInstance().shutdownCIFS(cred);

        ONTAPCmd cmd = new ONTAPCmd();
        String comment = servlet.getSessionParam("filer-comment");
        if (comment != null)
        {
            Vector option = new Vector();
            option.addElement("options");
            option.addElement("cifs.comment");
            option.addElement(UTF8.UnicodetoSGML(comment));
            cmd.execute(option, cred);
        }
        cmd.execute(setupCommand(servlet), cred);
        String output = cmd.getOutput();
        if (!cmd.isOk())
        {
            addError("There was an error setting up CIFS: " + output);
            return this;
        }
        servlet.setSessionParam("setup-output", output);
        return new SuccessPage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        try
        {
            getInfo(servlet, req);
        }
        catch (IOException e)
        {
        }
        if (needsPasswordPage())
            return new PasswordPage();
        return new SecurityStylePage();
    }

    public List getPageContent(WizardServlet servlet, HttpServletRequest req)
    {
        servlet.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);
        Vector content = new Vector();
        try
        {
            getInfo(servlet, req);
        }
        catch (IOException e)
        {
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }
        if (hasErrors())
            content.add(getErrorList());

        content.add("Below is a summary of your settings. Select Commit to set up CIFS with them.");
        content.add("\n<p>\n");
        Tag center = new Tag("center");
        content.add(center);
        TextAreaTag text = new TextAreaTag("summary");
        center.add(text);
        text.setRows("12");
        text.setColumns("60");
        text.setWrapStyle("off");
        text.setAttribute("readonly");
        String t = getAuthType(servlet);
        text.add("Filer Name: " + servlet.getSessionParam("filer-name") + "\n");
        String comment = servlet.getSessionParam("filer-comment");
        text.add("Description: " + (comment == null ? "" : comment) + "\n");
        for (int i = 0; i < _wins.length; i++)
            if (!isNullOrBlank(_wins[i]))
                text.add("WINS Server: " + _wins[i] + "\n");
        text.add("Authentication: " + getCurrentAuthString(t) + "\n");
        if (t.equals("auth-workgroup") || t.equals("auth-workgroup-nt"))
            text.add("Workgroup: " + servlet.getSessionParam("workgroup-name") + "\n");
        else
            text.add("Domain: " + servlet.getSessionParam("domain-name") + "\n");
        text.add("Security Style: " + getSecurityStyleString(servlet.getSessionParam("security-style")) + "\n");
        return content;
    }
}
