/*
 * Final wizard page reporting a successful export update. It overrides getPageContent to disable
 * the Back, Next and Cancel buttons and return its own content: an info icon, a success message
 * and a centered Close button; addRows adds nothing.
 */
package netapp.fv.nfs.wizard;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

public class SuccessPage extends BasePage { 

    public String getHeader (WizardServlet servlet, HttpServletRequest req) {
	return super.getHeader(servlet, req) + " - Success";
    } 

    void addRows(Vector v, WizardServlet servlet) { 
        // empty
    } 

    public List getPageContent(WizardServlet servlet, HttpServletRequest req) {
	// Disable all buttons
	servlet.disableBack();
	servlet.disableNext();
	servlet.disableCancel();
	
	Vector v = new Vector();
	ImageTag info = new ImageTag("/na_admin/images/info.gif");
	info.setAlt("Success");
	info.setAlign("absmiddle");
	info.setSize("21", "21");
	v.add(info);
	v.add("&nbsp;");
	v.add("Export updated successfully.");
	Tag center = new Tag("center");
	v.add(center);
	center.add("<p>\n");
	// With every wizard button disabled, this button, which runs self.close() to close the browser
	// window, is the page's only control.
	InputTag button = new InputTag("button", "Close", "Close");
	button.setAttribute("onClick","javascript:self.close();");
	center.add(button);
	return v;
    }
}
