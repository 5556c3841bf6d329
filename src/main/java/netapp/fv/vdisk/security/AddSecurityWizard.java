/*
 * Entry point of the add-initiator-security wizard. It titles the page with the host name, serves
 * UTF-8 HTML, and starts each run by marking the operation as Add in the session before it shows
 * the start page.
 */
package netapp.fv.vdisk.security;

import java.io.IOException;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.util.ONTAP;

/**
 * Add Initiator Security Wizard.
 */

public class AddSecurityWizard extends WizardServlet {

    /**
     *
     * FilerView overriden methods
     */ 

    public String getTitle() {
		String hostName = "";
		try {
			hostName = ONTAP.getHostName() + ": ";
		} catch (IOException ex) {
			// Do nothing
		}
        return hostName + "---> Add Initiator Security";      
    }

    /**
     * Override the default content type for this page.
     */
 
    protected String contentType() {
        return ("text/html; charset=UTF-8");
    }

    public WizardPage getDefaultPage() {
        // Set before the first page renders, so BasePage.getHeader and getInfo read "Add" from the
        // session.
        setSessionParam(BasePage.PARAM_OPERATION, BasePage.PARAM_OP_ADD);
        return (new AddStartPage());
    }

    public WizardPage getCancelPage() {
        return null;
    }

}
