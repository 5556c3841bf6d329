/*
 * Follows ChapSecurityPage in the CHAP path and asks for an optional outbound user name and a
 * password typed twice. Next validates the input, stores the confirmed password in the session and
 * moves to CommitPage, and a blank user name skips validation entirely. Back returns to
 * ChapSecurityPage. Rendering rebuilds state through getInfo and shows, above the form, any errors
 * left by a failed Next on the same page object.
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
 * CHAP Outbound User Name/Password Page.
 *
 * Ask for CHAP Outbound userName/password.
 */

public class ChapOutboundSecurityPage extends BasePage {

    /**
     * Raw values of the two password fields from the last Next; when this page object is rendered
     * again after an error, they refill the password inputs.
     */
    String _password1;
    String _password2;

    /**
     *
     * FilerView overriden methods
     */ 

    public String getHeader(WizardServlet wiz,
                                 HttpServletRequest req) {
        return super.getHeader(wiz, req) + " - CHAP Outbound Security Parameters";
    }

    public WizardPage handleNext(WizardServlet wiz,
                                 HttpServletRequest req) {
        clearErrorList();
        // Runs before getInfo, which checks the session before the request for the outbound user
        // name.
        copyParameter(wiz, req, PARAM_OUTBD_USER_NAME);
        try {
            getInfo(wiz, req);
        } catch (IOException ex) {
            addError("Could not retrieve volume information");
            return this;
        }

        // If the outbound user name is blank, it is assumed
        // the user doesn't want anything.

        if (isNullOrBlank(_outboundUserName)) {
            // A blank outbound user name means no outbound CHAP, so the wizard goes to commit
            // without checking or storing an outbound password.
            WizardPage nextPage = new CommitPage();
            return nextPage;
        }

        // Checks run in order and the first failure wins, e.g. an empty first field reports "A
        // password needs to be specified." even if the second is empty too; any failure keeps this
        // page and lists the message.
        try {
            _password1 = req.getParameter(PARAM_OUTBD_PASSWORD1);
            _password2 = req.getParameter(PARAM_OUTBD_PASSWORD2);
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
 
        // Only the confirmed password goes to the session, under PARAM_OUTBD_PASSWORD, where
        // CommitPage's getInfo reads it; this method does not store the two raw fields.
        wiz.setSessionParam(PARAM_OUTBD_PASSWORD, _password1);
        
        WizardPage nextPage = new CommitPage();
        return nextPage;
    }

    public WizardPage handleBack(WizardServlet wiz,
                                 HttpServletRequest req) {
        // Back does no validation or copying; ChapSecurityPage rebuilds its own fields from the
        // session.
        WizardPage prevPage = new ChapSecurityPage();
        return prevPage;
    }

    /**
     *
     * Utility methods 
     */ 

    FormRow userRow(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("Outbound User Name:");
        row.setDescription("Enter an outbound  user name for the initiator.  <b>(Optional)<b>");
        row.setHelpURL(ISEC_HELP_FIELD + "Outbound_user_name.htm");
        InputTag userName = new InputTag("text",PARAM_OUTBD_USER_NAME);
        userName.setValue(_outboundUserName);
        userName.setSize(20);
        row.add(userName);
        return row;
    }

    FormRow passwordRow1(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("Outbound Password:");
        row.setDescription(
            "Enter the password for the outbound user name.  " +  
            "(Required if the outbound user name is specified.)");
        row.setHelpURL(ISEC_HELP_FIELD + "Outbound_password.htm");
        // Prefilled from _password1, so after a mismatch the inputs show what was typed.
        InputTag password = new InputTag("password",PARAM_OUTBD_PASSWORD1);
        password.setValue(_password1);
        password.setSize(20);
        row.add(password);
        return row;
    }

    FormRow passwordRow2(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel("Outbound Password:");
        row.setDescription(
            "Re-enter the password for the outbound user name.  " +
            "(Required if the outbound user name is specified.)");
        row.setHelpURL(ISEC_HELP_FIELD + "Outbound_password.htm");
        InputTag password = new InputTag("password",PARAM_OUTBD_PASSWORD2);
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
             // getInfo refreshes _outboundUserName for userRow; if it fails, the returned list
             // holds only the error tag and no form is drawn.
             getInfo(wiz, req);
        } catch (IOException ex) {
             l.add(FilerViewServlet.getErrorTag((Exception)ex));
             return l;
        }
        // These errors come from an earlier handleNext on this page object, which returned itself.
        if (hasErrors()) {
            l.add(getErrorList());
        }
        Tag content = new Tag("center");
        l.add(content);
        addRows(content, wiz);
        return l;
    }
}
