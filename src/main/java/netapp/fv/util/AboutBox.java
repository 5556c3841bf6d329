/*
 * Servlet for the about dialog: it serves UTF-8 HTML, offers no cancel page, and opens on a new
 * AboutPage on each call.
 */
package netapp.fv.util;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;

/**
 * A "modal dialog" like AboutBox
 */
public class AboutBox extends WizardServlet {
  public String getTitle() {
    return "FilerView About";
  }

  protected String contentType() {
    return "text/html; charset=UTF-8";
  }

  public WizardPage getCancelPage() {        // overridden
    return null;
  }

  public WizardPage getDefaultPage() {        // overridden
    return new AboutPage();
  }       
}
