/*
 * Final page of the modify wizard: it reports that the volume or aggregate options were updated,
 * disables the wizard's buttons and offers a button that closes the browser window.
 */
package netapp.fv.volumes.modify;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

public class SuccessPage extends BasePage
{

    /***************************************************************************
     *  getHeader
     */

    public String getHeader(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        return (super.getHeader(servlet,request) + " - Success");
    }

    /***************************************************************************
     *  getPageContent
     */

    public List getPageContent(
        WizardServlet servlet,
        HttpServletRequest request)
    {
        // Get our state information.

        try
        {
            // Any exception here is dropped, and the message below is built from whatever state
            // did load.
            super.getInfo(servlet,request);
        }
        catch (Exception e)
        {
        }

        // Disable all the buttons.

        servlet.disableBack();
        // With Back, Next and Cancel all off, the Close button is the only way off the page.
        servlet.disableNext();
        servlet.disableCancel();

        Vector v = new Vector ();

        // Add message.

        ImageTag info = new ImageTag ("/na_admin/images/info.gif");
        info.setAlt("Success");
        info.setAlign("absmiddle");
        info.setSize("21","21");
        v.add(info);
        v.add("&nbsp;");
        // For example, a _capTag of "Volume" gives "Volume options updated successfully."
        v.add(_capTag + " options updated successfully.");

        // Add close button.

        Tag center = new Tag ("center");
        v.add(center);
        center.add("<p>\n");

        Tag b = new InputTag("button","Close","Close");
        // The button runs self.close() in the browser, which closes the wizard window.
        b.setAttribute("onClick","javascript:self.close();");
        center.add(b);

        return (v);
    }
}
