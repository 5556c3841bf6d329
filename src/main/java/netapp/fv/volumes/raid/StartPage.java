/*
 * First wizard step: it records which container and operation were requested and routes to the
 * next page. handleNext copies storageContainer and volOp, reloads state, and clears raidSize and
 * language left from an earlier run. When disks are to be added to a non-flexible container, it
 * also requires at least one spare disk. Creation goes to VolumePage for aggregates, once
 * enoughSpares passes, or to VolumeTypePage otherwise; adding goes to FlexVolPage for flexible
 * volumes or to DiskMethodPage. getPageContent disables Back and writes hidden fields that carry
 * the container and operation into the next submission.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.disks.Disk;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;

public class StartPage extends BasePage {
    public WizardPage handleNext(WizardServlet w, HttpServletRequest req) {
        clearErrorList();

        copyParameter(w, req, "storageContainer");
        copyParameter(w, req, "volOp");

        try {
            getInfo(w, req);
        } catch (IOException e) {
            // Unlike the other pages, this shows the exception's own text.
            addError(e.toString());
            return this;
        }

        /* remove old settings */
        w.removeSessionParam("raidSize");
        w.removeSessionParam("language");

        // The volume type is set to "traditional" before the spare count is checked, so it is
        // recorded even when that check fails.
        if ("add".equals(_storContOp) && !"flex".equals(_storCont.getType())) {
            int num_spares = Disk.getTotalSpareCount();

            w.setSessionParam("selectVolType", "traditional");

            if (num_spares < 1) {
                addError("There aren't any spares.  At least one spare " +
                         "must exist to enlarge an existing " + _tag + ".");
            }
        }

        // The spare-disk error stops the wizard here, before any routing.
        if (hasErrors())
            return this;

        if ("create".equals(_storContOp)) {
            if ("aggregate".equals(_tag)) {
                // If enoughSpares returns false, the start page is shown again.
                if (!enoughSpares())
                    return this;

                return new VolumePage();
            } else {
                return new VolumeTypePage();
            }
        } else if ("add".equals(_storContOp)) {
            if ("flex".equals(_storCont.getType()))
                return new FlexVolPage();
            else
                return new DiskMethodPage();
        } else {
            // Any other operation value is echoed back, escaped.
            addError("Unknown " + _tag + " operation requested: " +
                     escapeHtml(_storContOp));
            return this;
        }
    }

    /**
     * The hidden inputs carry the container name and operation so that handleNext's copyParameter
     * finds them on submit. Operations other than create and add are listed as "???".
     */
    void addRows(Vector v, WizardServlet servlet) {
        v.add(new InputTag("hidden",
                           "storageContainer", _storContName));
        v.add(new InputTag("hidden", "volOp", _storContOp));

        v.add("Welcome to the " + _tag + "  Storage wizard.  This " +
              "wizard can be used to create, adjust, and mirror " +
              _tag + "s.");
        v.add("\n<p>\n");

        v.add("You have chosen to\n");
        v.add("<ul>\n");
        if ("create".equals(_storContOp)) {
            v.add("<li> Add a new " + _tag + "\n");
        } else if ("add".equals(_storContOp)) {
            String verb;

            if ("flex".equals(_storCont.getType()))
                verb = "<li> Adjust storage to existing ";
            else
                verb = "<li> Add disks to existing ";
            v.add(verb + _tag + " '<b>" + escapeHtml(_storContName) + "</b>'\n");
        } else {
            v.add("<li> ???\n");
        }

        v.add("</ul>\n");
    }

    /**
     * This only delegates to the inherited getInfo.
     */
    void getInfo(WizardServlet servlet, HttpServletRequest req)
    throws IOException {
        super.getInfo(servlet, req);
    }

    private static String escapeHtml(String s) {
        if (s == null)
            return null;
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

    public List getPageContent(WizardServlet servlet, HttpServletRequest req) {
        // Back is disabled because this is the first page of the wizard.
        servlet.disableBack();

        Vector content;

        content = new Vector();

        try {
            getInfo(servlet, req);
        } catch (IOException e) {
            content.add(FilerViewServlet.getErrorTag(e));
            return content;
        }

        if (hasErrors())
            content.add(getErrorList());

        addRows(content, servlet);

        return content;
    }
}
