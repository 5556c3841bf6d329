/*
 * Runs the initiator-security modify wizard: it titles pages with the filer host name, marks the
 * session operation as Modify and starts at ModifyStartPage, with no cancel page.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.util.ONTAP;

/**
 * Class that will modify initiator security settings.
 */
public class ModifySecurityWizard extends WizardServlet {

  public ModifySecurityWizard() {
  }

  public String getTitle() {
    String title = "";

    // If the host name lookup fails, the title is just "Modify Initiator Security".
    try {
      title += ONTAP.getHostName() + ": ";
    } catch(IOException x) {
    }
    title += "Modify Initiator Security";

    return title;
  }

  protected  String contentType() {
    return "text/html; charset=UTF-8";
  }

  public WizardPage getDefaultPage() {
    // SuccessPage reads this value to choose its message.
    setSessionParam("initiatorOp", "Modify");
    return new ModifyStartPage();
  }

  public WizardPage getCancelPage() {
    return null;
  }

}
