/*
 * Wizard servlet for modifying an aggregate. It takes its tag words from an Aggregate instance and
 * puts them in the session before the first page, so the shared pages can read "tag" and "capTag".
 */
package netapp.fv.volumes.modify;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.volumes.Aggregate;

public class AggrModifyWizard extends ModifyWizard {

    public AggrModifyWizard() {
        _aggregate = new Aggregate();
    }

    public String getTag()
    {
        return _aggregate.getTag();
    }

    public String getTagCap()
    {
        return _aggregate.getTagCap();
    }

    public WizardPage getDefaultPage()
    {
        setSessionParam("tag", getTag());
        setSessionParam("capTag", getTagCap());
        return new StartPage();
    }

    Aggregate _aggregate;
}
