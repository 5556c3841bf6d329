/*
 * FCP flavour of the initiator entry page. It supplies the "WWPN" label, the "FCP" type string and
 * the WWPN check that InitiatorPage.handleNext calls before adding the initiator.
 */
package netapp.fv.vdisk.wizard;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.Initiator;
import netapp.util.Utilities;

public class FCPInitiatorPage extends InitiatorPage
{
	//  constants /////////////////////////////////////////////////////////////

	final static String NEW_WWN   = "fcp_new_wwn";
	final static String KNOWN_WWN = "fcp_known_wwn";

	final static String INVALID_WWN_MSG =
		"The WWPN you have specified isn't a valid FCP WWPN. A valid FCP "        +
		"WWPN has the form: xx:xx:xx:xx:xx:xx:xx:xx, where xx are valid "         +
		"hexadecimal values. Please specify a new WWPN.";

	final static String HEADER_MSG = "Enter/Select FCP Initiator for New Group";


	//-  InitiatorPage interface ///////////////////////////////////////////////

	//  protected methods /////////////////////////////////////////////////////

   	protected String getNameString() {
   		return "WWPN";
   	} //  end of getNameString method

	//------------------------------------------------------------------------

   	protected String getInitiatorType() {
   		// The exact string "FCP" is what InitiatorPage.isFCP compares against. It is also matched
   		// against each known initiator's type, so only FCP initiators are listed.
   		return "FCP";
   	} //  end of getInitiatorType() method

	//------------------------------------------------------------------------

	protected boolean isValidName(String name)
	{
		// Null or blank input is rejected before normalizing, so normalizeNodeName is only reached
		// with real text.
		if (Utilities.isNullOrBlank(name)) {
			addError("You must specify a non-blank WWPN");
			return false;
		}

		String nodeName = Initiator.normalizeNodeName(name);

		// The normalized name must be exactly 16 characters and all hexadecimal. Any other length,
		// or a non-hex character, falls through to the error message.
		if ((nodeName.length() == 16) && isHexNumber(nodeName))
			return true;

		addError(INVALID_WWN_MSG);
		return false;
	} //	end of isValidName() method


	//-  WizardPage interface /////////////////////////////////////////////////

	//  public methods ////////////////////////////////////////////////////////

   	public String getHeader(WizardServlet servlet, HttpServletRequest request) {
		return "LUN Wizard: " + HEADER_MSG;
   	} //  end of getHeader() method

}  //	end of FCPInitiatorPage sub-class
