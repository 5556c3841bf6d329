/*
 * Handles the root-password step of the CIFS setup wizard, which asks for the password twice,
 * checks that both entries match on Next, and then moves to CommitPage; Back returns to
 * SecurityStylePage. Both entries are kept in the passwd1 and passwd2 session parameters and
 * echoed back into the password inputs when the page is redrawn.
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

public class PasswordPage
    extends BasePage
{

    String _password1;
    String _password2;
    
    public String getHeader(WizardServlet s, HttpServletRequest req) 
    {
        return super.getHeader(s,req) + " - Password";
    }

    /**
     * The only rule checked is that the two entries match; empty passwords are accepted. For
     * example, "abc" and "abd" add an error, while two missing values pass straight to CommitPage.
     */
    public WizardPage handleNext(WizardServlet servlet, HttpServletRequest req)
    {
        clearErrorList();

        copyParameter(servlet,req,"passwd1");
        copyParameter(servlet,req,"passwd2");

        _password1 = servlet.getSessionParam("passwd1");
        _password2 = servlet.getSessionParam("passwd2");

        // When passwd1 is set but passwd2 is missing, equals(null) is false, so this also counts
        // as a mismatch.
        if (!isNull(_password1) && !_password1.equals(_password2))
            addError("The passwords you specified do not match");

        if (hasErrors()) return this;
            
        return new CommitPage();
    }

    public WizardPage handleBack(WizardServlet servlet, HttpServletRequest req)
    {
        return new SecurityStylePage();
    }

    FormRow passwordRow(WizardServlet servlet)
    {
        FormRow row = new FormRow();

        row.setLabel("Root Password:");
        row.setDescription("Enter (twice) the password for the user <b>root</b>. " +
                           "This will be used to create the <i>/etc/passwd</i> file " +
                           "on the root volume, and to create a local <b>administrator</b> " +
                           "user on the filer.");
        row.setHelpURL("cifs/Configure/Setup_Wizard/Root_Password.htm");

        TableTag table = new TableTag();
        row.add(table);

        // Both inputs are refilled from the session values loaded by getInfo, so a mismatch
        // redisplay shows the same entries again.
        InputTag pass1 = new InputTag("password","passwd1");
        pass1.setValue(_password1);
        table.newRow().newColumn().add(pass1);

        InputTag pass2 = new InputTag("password","passwd2");
        pass2.setValue(_password2);
        table.newRow().newColumn().add(pass2);

        return row;
    }

    void addRows(Tag parent, WizardServlet servlet)
    {
        FormTable table = new FormTable();
        parent.add(table);

        table.add(passwordRow(servlet));
    }

    void getInfo(WizardServlet servlet, HttpServletRequest req)
        throws IOException
    {
        super.getInfo(servlet,req);

        // These are re-read after the base class has loaded its state; no default is applied, so
        // missing values stay null.
        _password1 = servlet.getSessionParam("passwd1");
        _password2 = servlet.getSessionParam("passwd2");
    }

    /**
     * A getInfo failure yields a page holding only the error tag. Otherwise the error list, if
     * any, comes before the centered form.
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

        return content;
    }
}
