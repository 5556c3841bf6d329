/*
 * Final step of the wizard. It shows a read-only summary of the collected settings and, on Commit,
 * applies them to each initiator. All values come from the session or request through getInfo.
 * handleNext splits the initiator list on commas and calls addAuthentication once per name; it
 * stops at the first failure and otherwise moves to SuccessPage. Back returns to the outbound CHAP
 * page for CHAP runs, and otherwise to the Add or Modify start page.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormTable;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TextAreaTag;

/**
 * Commit Page.
 */

public class CommitPage extends BasePage  {

    /**
     * Suffix for the first summary line, e.g. "Add Initiator Security".
     */
    private static final String INITIATOR_SECURITY
        = " Initiator Security";
    
    /**
     * Always false in this class, so the summary shows each password as eight asterisks.
     */
    private boolean dumpPassword = false;

    /**
     *
     * FilerView overriden methods
     */ 

     public String getHeader(WizardServlet wiz,
                            HttpServletRequest req) {
        return super.getHeader(wiz, req) + " - Commit";
    }

    public WizardPage handleNext(WizardServlet wiz,
                                 HttpServletRequest req) {
        clearErrorList();
        try {
            getInfo(wiz, req);
        } catch (IOException ex) {
            addError(ex.toString());
            return this;
        }

        // Add authentication for each initiator

        StringTokenizer st = new StringTokenizer(_opInitiators, ",");
        // Tokens are not trimmed: "a,b" gives "a" and "b", but "a, b" gives "a" and " b" with the
        // space. An empty list gives no tokens and goes straight to SuccessPage.
        while (st.hasMoreTokens()) {
            try {
                IInitiatorAuth auth =
                    new IInitiatorAuth(st.nextToken());
                auth.addAuthentication(_securityType, _userName,
                    _password, _outboundUserName, _outboundPassword);
            } catch (IOException ex) {
                // Stops at the first failing initiator; calls already made for earlier initiators
                // in the loop are not undone here.
                addError("Add Initiator Security Error: " + ex.getMessage());
                return this;
            }
        }

        if (hasErrors()) {
            return this;
        }

        WizardPage nextPage = new SuccessPage();
        return nextPage;
    }

    public WizardPage handleBack(WizardServlet wiz,
                                 HttpServletRequest req) {
        // Get the info.
        
        try {
            // Refreshes _securityType and _opType, which pick the previous page.
            getInfo(wiz, req);
        } catch (IOException ex) {
            addError(ex.toString());
            return this;
        }

        WizardPage prevPage = null;
        // CHAP runs go back to the outbound CHAP page, which Next on that page leads to; every
        // other type goes back to the start page that matches the operation.
        if (SECURITY_TYPE_CHAP.equals(_securityType)) {
            prevPage = new ChapOutboundSecurityPage();
        } else {
            if (PARAM_OP_ADD.equals(_opType)) {
                prevPage = new AddStartPage();
            } else {
                prevPage = new ModifyStartPage();
            }
        }
        return prevPage;
    }

    /**
     *
     * Utility methods 
     */ 

    void addSummary(Tag content, WizardServlet wiz) {
        // A read-only text area, 13 rows by 60 columns, with wrapping off and one setting per
        // line.
        TextAreaTag text = new TextAreaTag("summary");
        content.add(text);
        text.setRows("13");
        text.setColumns("60");
        text.setWrapStyle("off");
        text.setAttribute("readonly");
        // Any operation other than Add or Modify shows a placeholder line.
        if (PARAM_OP_ADD.equals(_opType))
            text.add("Add" + INITIATOR_SECURITY);
        else if (PARAM_OP_MOD.equals(_opType))
            text.add("Modify" + INITIATOR_SECURITY);
        else
            text.add("operation???");
        text.add("\n");
        text.add("\n");

        text.add("Initiator(s):");
        text.add("&nbsp;");
        text.add(escapeHtml(_opInitiators));
        text.add("\n");

        text.add("Security Type:");
        text.add("&nbsp;");
        text.add(escapeHtml(_securityType));
        text.add("\n");

        // Optional lines appear only for non-blank values, e.g. there is no User Name line when
        // getInfo defaulted it to "".
        if (!isNullOrBlank(_userName)) {
            text.add("User Name:");
            text.add("&nbsp;");
            text.add(escapeHtml(_userName));
            text.add("\n");
        }

        if (!isNullOrBlank(_password)) {
            text.add("Password:");
            text.add("&nbsp;");
            if (dumpPassword) {
                text.add(escapeHtml(_password));
            } else {
                text.add("********");
            }
            text.add("\n");
        }

        if (!isNullOrBlank(_outboundUserName)) {
            text.add("Outbound User Name:");
            text.add("&nbsp;");
            text.add(escapeHtml(_outboundUserName));
            text.add("\n");
        }

        if (!isNullOrBlank(_outboundPassword)) {
            text.add("Outbound Password:");
            text.add("&nbsp;");
            if (dumpPassword) {
                text.add(escapeHtml(_outboundPassword));
            } else {
                text.add("********");
            }
            text.add("\n");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. "a<b" becomes "a&lt;b", so
     * user text is shown literally instead of being read as markup; null is returned unchanged.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    void addRows(Tag content, WizardServlet wiz) {
        TableTag table = new FormTable();
        content.add(table);
        // A one-cell intro row; addSummary adds the summary to content after the table, not inside
        // it.
        TableRowTag tr_tag = table.newRow();
        Tag td_tag = tr_tag.newColumn();
        td_tag.add("Below is a summary of your changes.");
        td_tag.add("\n");

        addSummary(content, wiz);
    }

    void getInfo(WizardServlet wiz,
                 HttpServletRequest req) throws IOException {
        super.getInfo(wiz, req);
    }

    public List getPageContent(WizardServlet wiz, HttpServletRequest req) {
        List l = new Vector();

        // Set before getInfo, so the Next button reads as the commit label even when the page
        // shows only an error.
        wiz.setNextButtonLabel(WizardServlet.DEFAULT_COMMIT_LABEL);
        try {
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
