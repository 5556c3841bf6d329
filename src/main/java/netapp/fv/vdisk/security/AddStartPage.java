/*
 * Start page of the Add flow. It collects the security type and a comma-separated initiator list,
 * then hands the choice of the next page to StartPage.handleNext.
 */
package netapp.fv.vdisk.security;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;

/**
 * Add Initiator Security Start Page.
 */

public class AddStartPage extends StartPage {

    /**
     *
     * FilerView overriden methods
     */ 

    public WizardPage handleNext(WizardServlet wiz,
                                 HttpServletRequest req) {
        clearErrorList();
        // Both values are copied before delegating, because later pages read them back through
        // getInfo.
        copyParameter(wiz, req, PARAM_SECURITY_TYPE);
        copyParameter(wiz, req, PARAM_INITIATORS);
        return super.handleNext(wiz, req);
    }

    /**
     *
     * Utility methods 
     */     

    FormRow InitiatorRow(WizardServlet wiz) {
        FormRow row = new FormRow();
        row.setLabel(LABEL_INITIATOR + ":");
        row.setDescription("Enter the new initiator.");
        row.setHelpURL("LUNs/iSCSI/Initiator_Sec/Fields/Initiator.htm");
        InputTag initiators = new InputTag("text",PARAM_INITIATORS);
        // Prefilled from _opInitiators, which getInfo sets, so a user who comes back from a later
        // page sees the earlier entry; CommitPage later splits this text on commas.
        initiators.setValue(_opInitiators);
        initiators.setSize(50);
        row.add(initiators);
        return row;
    }
}
