/*
 * Base servlet for the RAID wizards; subclasses name the container, while the title, UTF-8 HTML
 * content type and null cancel page are shared.
 */
package netapp.fv.volumes.raid;

import java.io.IOException;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.util.ONTAP;

public abstract class RAIDWizard extends WizardServlet {
    abstract String getTag();
    abstract String getTagCap();

    /**
     * If the host lookup fails, the prefix stays empty; for a host f1, the title reads "f1:
     * <TagCap> Wizard", with two spaces.
     */
    public String getTitle() {
        String prefix = "";
        try {
            prefix = ONTAP.getHostName() + ": ";
        }
        catch (IOException e) {}

        return prefix + " " + getTagCap() + " Wizard";
    }

    protected String contentType() {
        return "text/html; charset=UTF-8";
    }

    public WizardPage getCancelPage() {
        return null;
    }
}
