/*
 * Sizes step for aggregates, showing only the RAID group size field. It reuses the parent's
 * parameter copying and checks, then advances to the aggregate commit page.
 */
package netapp.fv.volumes.modify;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.Tag;

public class AggrSizesPage extends SizesPage {

    public WizardPage handleNext(WizardServlet wizardservlet, HttpServletRequest httpservletrequest)
    {
        // The parent always returns this page, so the next page is chosen here from the error
        // list.
        super.handleNext(wizardservlet, httpservletrequest);
        if(hasErrors())
            return this;
        else
            return new AggrCommitPage();
    }

    void addRows(Tag tag, WizardServlet wizardservlet)
    {
        FormTable formtable = new FormTable();
        tag.add(formtable);
        _storCont.getContainerType();
        formtable.add(raidGroupSizeRow(wizardservlet));
    }
}
