/*
 * Acts as the servlet that runs the CIFS setup wizard: it starts at StartPage, serves UTF-8 HTML,
 * uses the simple cancel button, and returns null for the cancel page.
 */
package netapp.fv.cifs.configure.wizard;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

public class SetupWizard
    extends WizardServlet
{

    public SetupWizard()
    {
        _cancelButton = getSimpleCancelButton();
    }

    protected String contentType()
    {
        return "text/html; charset=UTF-8";
    }

    public WizardPage getDefaultPage()
    {
        return new StartPage();
    }

    public WizardPage getCancelPage()
    {
        return null;
    }
}
