/*
 * Base servlet for the modify wizards; subclasses supply the tag words used in the title and page
 * headers. The title puts the host name first when ONTAP.getHostName succeeds and leaves it out on
 * IOException, e.g. "host: Modify X Wizard".
 */
package netapp.fv.volumes.modify;

import java.io.IOException;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.util.ONTAP;

public abstract class ModifyWizard extends WizardServlet {

    public ModifyWizard()
    {
    }

    abstract String getTag();

    abstract String getTagCap();

    public String getTitle()
    {
        String s = "";
        try
        {
            s = (new StringBuffer()).append(ONTAP.getHostName()).append(": ").toString();
        }
        catch(IOException ioexception) { }
        return (new StringBuffer()).append(s).append("Modify ").append(getTagCap()).append(" Wizard").toString();
    }

    protected String contentType()
    {
        return "text/html; charset=UTF-8";
    }

    public WizardPage getCancelPage()
    {
        return null;
    }
}
