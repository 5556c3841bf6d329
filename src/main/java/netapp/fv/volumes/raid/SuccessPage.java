/*
 * Final wizard page: it disables Back, Next and Cancel, shows an info icon with "<capTag> updated
 * successfully.", and adds a Close button whose script closes the browser window.
 */
package netapp.fv.volumes.raid;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

public class SuccessPage extends BasePage {
    public String getHeader(WizardServlet w, HttpServletRequest req) {
        return super.getHeader(w, req) + " - Success";
    }

    public List getPageContent(WizardServlet w, HttpServletRequest req) {
        w.disableBack();
        w.disableNext();
        w.disableCancel();

        // capTag is the session parameter that VolRaidWizard.getDefaultPage stores.
        String title = w.getSessionParam("capTag");

        Vector v = new Vector();

        ImageTag it = new ImageTag("/na_admin/images/info.gif");
        it.setAlt("Success");
        it.setAlign("absmiddle");
        it.setSize("21", "21");
        v.add(it);
        v.add("&nbsp;");

        v.add(title + " updated successfully.");

        Tag top = new Tag("center");
        v.add(top);

        top.add("<p>\n");
        InputTag c = new InputTag("button", "Close", "Close");
        c.setAttribute("onClick", "javascript:self.close();");
        top.add(c);

        return v;
    }
}
