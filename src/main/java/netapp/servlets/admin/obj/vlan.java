/*
 * Servlet actions that add VLANs to a named interface and remove them, passing the form values and
 * cred to Vlan. A null or empty message from Vlan counts as success, and any other text is shown
 * as the error.
 */
package netapp.servlets.admin.obj;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.RequiredParameterException;
import netapp.util.Vlan;

public class vlan extends ApiObject {

    private static final String INTERFACE_PARAMETER = "interface_name";
    private static final String VLAN_TAGS_PARAMETER = "vlan_tags";
    
    public void createAction() {
	
	addDebugOutput();
	addInputParametersToOutput();
	
	String iname;
	String tags;

	try {
	    iname = getNonBlankParameter(INTERFACE_PARAMETER);
	    // If either parameter is missing or blank, the exception message names it and Vlan is
	    // never called.
	    tags = getNonBlankParameter(VLAN_TAGS_PARAMETER);
	} catch (RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}

	String msg = Vlan.createVLANs(iname, tags, cred);
	if (msg == null || msg.equals(""))
	    success("VLANs added.");
	else error(msg);

    }

    public void removeAction() {

	addDebugOutput();
	addInputParametersToOutput();
	
	String iname;

	try {
	    iname = getNonBlankParameter(INTERFACE_PARAMETER);
	} catch (RequiredParameterException e) {
	    error("Missing a required parameter: " + e.getMessage());
	    return;
	}

	String msg = Vlan.removeVLAN(iname, cred);
	if (msg == null || msg.equals(""))
	    success("Removed.");
	else error(msg);

    }

}
