/*
 * Applies the RAID group size chosen in the aggregate modify wizard and shows it in the commit
 * summary. The inherited handleNext loads the aggregate into _storCont through getInfo and then
 * calls commit. A refused value is recorded as a labelled error and this page is shown again;
 * otherwise the wizard moves on to the success page.
 */
package netapp.fv.volumes.modify;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;
import netapp.servlets.html.TextAreaTag;
import netapp.util.UTF8;

public class AggrCommitPage extends CommitPage {

    public WizardPage commit(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        Aggregate aggregate = (Aggregate) _storCont;
        try
        {
            aggregate.setRaidSizeOption(_raidGroupSize);
        }
        catch(IOException ioexception)
        {
            addError((new StringBuffer()).append("RAID Group Size:").append(ioexception.getMessage()).toString());
        }
        // An error keeps the user here; Back returns to the aggregate sizes step so the value can
        // be changed.
        if(hasErrors())
            return this;
        else
            return new SuccessPage();
    }

    public WizardPage handleBack(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        return new AggrSizesPage();
    }

    void addSummaryFields(TextAreaTag textareatag, WizardServlet wizardservlet)
    {
        textareatag.add("RAID Group Size:");
        textareatag.add("&nbsp;");
        textareatag.add(UTF8.UnicodetoSGML(wizardservlet.getSessionParam("raidSize")));
        textareatag.add("\n");
    }
}
