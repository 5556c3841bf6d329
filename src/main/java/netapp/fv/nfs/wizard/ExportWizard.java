package netapp.fv.nfs.wizard;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * Wizard to provide simple UI for creation of an NFS export.
 */
public class ExportWizard extends WizardServlet {

  public static final String TITLE = "NFS Export Wizard";

  public String getTitle() {
    return TITLE;
  }

  public WizardPage getDefaultPage() {
    return new StartPage();
  }

  public String getOnSubmit() {
    // Host pages must select every list entry on submit, or the entries are not sent.
    if (getDisplayPage() instanceof HostOptionPage)
      return "javascript:selectAll();";
    return null;
  }



}
