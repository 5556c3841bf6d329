/*
 * Second step of the CHAP path; it collects the inbound CHAP user name and a password typed twice.
 * Next requires all three, stores the confirmed password in the session and goes on to
 * ChapOutboundSecurityPage. Back returns to the Add or Modify start page, depending on the
 * operation. Rendering rebuilds state through getInfo and shows, above the form, the errors left
 * by a failed Next.
 */
package netapp.fv.vdisk.security;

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

/**
 * CHAP User Name/Password Page.
 *
 * Ask for CHAP user name/password.
 */

public class ChapSecurityPage extends BasePage {

    /**
     * Raw values of the two password fields from the last Next; they refill the inputs when this
     * page object is shown again.
     */
    String _password1;
    String _password2;

    /**
     *
     * FilerView overriden methods
     */ 

    public String getHeader(WizardServlet wiz,
                                 HttpServletRequest req) {
        return super.getHeader(wiz, req) + " - CHAP Inbound Security Parameters";
    }

    public WizardPage handleNext(WizardServlet wiz,
                                 HttpServletRequest req) {
        clearErrorList();
        // Runs before getInfo, which checks the session before the request for the user name.
        copyParameter(wiz, req, PARAM_USER_NAME);
        try {
            getInfo(wiz, req);
        } catch (IOException ex) {
            addError("Could not retrieve volume information");
            return this;
        }

        try {
            // Checks run in this order: user name, first password, second password, then equality.
            // Only the first failure is reported, and this page is shown again.
            if (isNullOrBlank(_userName)) {
                throw new IllegalArgumentException("User name needs to be specified.");
            }
            _password1 = req.getParameter(PARAM_PASSWORD1);
            _password2 = req.getParameter(PARAM_PASSWORD2);
            if (isNullOrBlank(_password1)) {
                throw new IllegalArgumentException("A password needs to be specified.");
            }
            if (isNullOrBlank(_password2)) {
                throw new IllegalArgumentException("Both passwords need to be specified.");
            }
            if (!_password1.equals(_password2)) {
                throw new IllegalArgumentException("Passwords don't match.");
            }
        } catch (IllegalArgumentException ex) {
            addError(ex.getMessage());
            return this;
        } 

        // Stored under PARAM_PASSWORD, the key that getInfo reads into _password on later pages
        // such as CommitPage.
        wiz.setSessionParam(PARAM_PASSWORD, _password1);

        WizardPage nextPage = new ChapOutboundSecurityPage();
        return nextPage;
    }

    public WizardPage handleBack(WizardServlet wiz,
                                 HttpServletRequest req) {
        // _opType holds whatever the last getInfo on this object set; any value other than Add
        // leads to ModifyStartPage.
        WizardPage prevPage = null;

        // Go back in function of the operation.

        if (PARAM_OP_ADD.equals(_opType)) {
            prevPage = new AddStartPage();
        } else {
            prevPage = new ModifyStartPage();
        }
        return prevPage;
    }

    /**
     *
     * Utility methods 
     */ 

    FormRow userRow(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("User Name:");
        row.setDescription("Enter a user name for the initiator.");
        row.setHelpURL(ISEC_HELP_FIELD + "User_name.htm");
        InputTag userName = new InputTag("text",PARAM_USER_NAME);
        // Prefilled from _userName, so a returning user sees the stored name.
        userName.setValue(_userName);
        userName.setSize(20);
        row.add(userName);
        return row;
    }

    FormRow passwordRow1(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("Password:");
        row.setDescription("Enter the password for the user name.");
        row.setHelpURL(ISEC_HELP_FIELD + "Password.htm");
        InputTag password = new InputTag("password",PARAM_PASSWORD1);
        password.setValue(_password1);
        password.setSize(20);
        row.add(password);
        return row;
    }

    FormRow passwordRow2(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("Password:");
        row.setDescription("Re-enter the password for the user name.");
        row.setHelpURL(ISEC_HELP_FIELD + "Password.htm");
        InputTag password = new InputTag("password",PARAM_PASSWORD2);
        password.setValue(_password2);
        password.setSize(20);
        row.add(password);
        return row;
    }

    void addRows(Tag content, WizardServlet wiz) {
        FormTable table = new FormTable();
        content.add(table);
        table.add(userRow(wiz));
        table.add(passwordRow1(wiz));
        table.add(passwordRow2(wiz));
    }

    public List getPageContent(WizardServlet wiz, HttpServletRequest req) {
        List l = new Vector();

        try {
             // On failure only the error tag is returned; otherwise errors from a failed Next
             // appear above the refilled form.
             getInfo(wiz, req);
        } catch (IOException ex) {
             l.add(FilerViewServlet.getErrorTag((Exception)ex));
             return l;
        }
        if (hasErrors()) {
            l.add(getErrorList());
        }
        Tag content = new Tag("center");
        l.add(content);
        addRows(content, wiz);
        return l;
    }
}
