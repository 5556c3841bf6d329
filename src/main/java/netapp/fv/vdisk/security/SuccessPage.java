/*
 * Serves as the final page of the initiator wizards: it disables every wizard button, shows an
 * info icon with a message chosen from the session's "initiatorOp" value, and offers a Close
 * button that closes the window through script.
 */
package netapp.fv.vdisk.security;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;

/**
 * Success page of initiator wizards.
 */

public class SuccessPage extends BasePage {

  private static final String INITIATOR_SUCCESS = "Initiator Successfully";

  public SuccessPage() {
  }

  public String getHeader(WizardServlet servlet, HttpServletRequest request) {
    return super.getHeader(servlet,request) + " - Success";
  }

  public java.util.List getPageContent(WizardServlet servlet,
                                       HttpServletRequest request) {
    // With Back, Next and Cancel turned off, the Close button is the only control left on the
    // page.
    servlet.disableBack();
    servlet.disableNext();
    servlet.disableCancel();
    String operation = servlet.getSessionParam("initiatorOp");
    Vector vec = new Vector();

    ImageTag imageTag = new ImageTag("/na_admin/images/info.gif");
    imageTag.setAlt("Success");
    imageTag.setAlign("absmiddle");
    imageTag.setSize("21", "21");
    vec.add(imageTag);
    vec.add("&nbsp;");

    // "Add" and "Modify" each get their own message, and any other value, including null when the
    // session has no entry, gets the generic one.
    if("Add".equals(operation)){
      vec.add("Added Initiator Successfully");
    }
    else if("Modify".equals(operation)){
      vec.add("Modified Initiator Successfully");
    }
    else{
      vec.add("unknown operation preformed successfully");
    }

    Tag tag = new Tag("center");
    vec.add(tag);
    tag.add("<p>\n");
    InputTag inputButton = new InputTag("button", "Close", "Close");
    // The button closes the current browser window from script rather than submitting to the
    // wizard.
    inputButton.setAttribute("onClick", "javascript:self.close();");
    tag.add(inputButton);
    return vec;
  }
}
