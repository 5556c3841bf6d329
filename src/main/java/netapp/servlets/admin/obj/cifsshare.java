/*
 * Turns servlet requests into CIFS share operations: each public action echoes its inputs, reads
 * the share name and other request parameters, calls the matching method on the CIFSShares handle
 * with the caller's credentials, and reports the returned ApiStatus through handleApiResult. The
 * private getters wrap getNonBlankParameter so that a missing parameter logs an error and yields
 * null, which most actions turn into their own status "4" message and an early return. Every
 * action starts from a status "4" 'Unable to access CIFS Services' value, replaced only when the
 * handle is non-null, so an absent handle still produces a reported failure.
 */
package netapp.servlets.admin.obj;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.RequiredParameterException;
import netapp.util.ApiStatus;
import netapp.util.CIFS;
import netapp.util.CIFSShares;
import netapp.util.Pairs;

/**
 * ApiServlet management object to create, modify and delete CIFS shares
 * and their access entries.
 */
public class cifsshare extends ApiObject
{
	/**
	 * Obtained once per object from CIFS.getInstance(); every action checks it for null before
	 * calling it and otherwise keeps the default unavailable status.
	 */
	private final CIFSShares currentCIFS = CIFS.getInstance();

	// servlet parameters
	private final String SHARENAME_PARAM = "sharename";
	private final String PATHNAME_PARAM = "pathname";
	private final String DESCRIPTION_PARAM = "description";
	private final String MAXUSERS_PARAM = "maxusers";
	private final String FORCEGROUP_PARAM = "forcegroup";
	private final String ACLUSER_PARAM = "user";
	private final String ACLRIGHTS_PARAM = "rights";
	private final String USEGROUP_PARAM = "usegroup";
	/**
	 * Output key that each action sets to "true" before its result is handled.
	 */
	private final String NO_SGML_FLAG = "nosgml";

	// errors messages
	private static final String CIFS_UNAVAILABLE =
		"Unable to access CIFS Services";

	// Helper code
	private String getShareName()
	{
		Object o = null;
		String value = null;
		// attempt to get the share name
		try {
			// When getNonBlankParameter throws RequiredParameterException, its message is recorded
			// through error() and null is returned, so the calling action chooses the user-facing
			// status text.
			value = getNonBlankParameter(SHARENAME_PARAM);
		} catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		return value;
	}

	private String getPathName()
	{
		Object o = null;
		String value = null;
		// attempt to get the path name
		try {
			// Same pattern as getShareName: a RequiredParameterException becomes an error() entry
			// and a null return.
			value = getNonBlankParameter(PATHNAME_PARAM);
		} catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		return value;
	}

	private String getACLUser()
	{
		Object o = null;
		String value = null;
		// attempt to get the ACL user
		try {
			// Same pattern as getShareName, applied to the ACL user parameter.
			value = getNonBlankParameter(ACLUSER_PARAM);
		} catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		return value;
	}

	private String getACLRights()
	{
		Object o = null;
		String value = null;
		// attempt to get the ACL rights
		try {
			// Same pattern as getShareName; the rights value is returned as the raw request
			// string.
			value = getNonBlankParameter(ACLRIGHTS_PARAM);
		} catch (RequiredParameterException e) {
			error("Missing a required parameter: " + e.getMessage());
			return null;
		}
		return value;
	}

	/**
	 * Creates a share
	 */
	public void createShareAction()
	{
		// Default result used when currentCIFS is null; otherwise createShare's status replaces
		// it.
		ApiStatus status = new ApiStatus("4", CIFS_UNAVAILABLE);
		addDebugOutput();
		// Inputs are echoed before validation, so even a rejected request returns its parameters.
		addInputParametersToOutput();
		set(NO_SGML_FLAG, "true");

		// get parameters from UI
		String sharename = getShareName();
		// A null share name ends the action with its own status "4" message instead of the
		// default, and handleApiResult gets no success text.
		if (sharename == null) {
			handleApiResult(new ApiStatus("4",
				"No Share Name Provided for Share Creation"), null);
			return;
		}
		String pathname = getPathName();
		if (pathname == null) {
			handleApiResult(new ApiStatus("4",
				"No Mount Point Provided for Share Creation"), null);
			return;
		}

		// set up the attributes pairs object
		// only include the parameter if it was set
		Pairs attrs = new Pairs();
		// Optional attributes are added only when their parameter is non-null, so a request with
		// description and maxusers but no forcegroup produces a Pairs holding just CIFSDescription
		// and CIFSMaxUsers.
		String tempValue = getParameter(DESCRIPTION_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSDescription", tempValue);
		}

		tempValue = getParameter(MAXUSERS_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSMaxUsers", tempValue);
		}

		tempValue = getParameter(FORCEGROUP_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSForceGroup", tempValue);
		}

		if (currentCIFS != null) {
			status = currentCIFS.createShare(sharename, pathname, attrs, cred);
		}
		// The success text is built whatever the status; how status and text are combined is left
		// to handleApiResult.
		handleApiResult(status, "Share: " + sharename + " created");

	}

	/**
	 * Modifies a share
	 */
	public void modifyShareAction()
	{
		ApiStatus status = new ApiStatus("4", CIFS_UNAVAILABLE);
		addDebugOutput();
		addInputParametersToOutput();
		set(NO_SGML_FLAG, "true");

		// get parameters from UI
		String sharename = getShareName();
		if (sharename == null) {
			handleApiResult(new ApiStatus("4",
				"No Share Name Provided for Modification"), null);
			return;
		}

		// set up the attributes pairs object
		// only include the parameter if it was set
		Pairs attrs = new Pairs();
		// Same optional-attribute rule as createShareAction, so modifyShare receives only the
		// attributes present in the request.
		String tempValue = getParameter(DESCRIPTION_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSDescription", tempValue);
		}

		tempValue = getParameter(MAXUSERS_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSMaxUsers", tempValue);
		}

		tempValue = getParameter(FORCEGROUP_PARAM);
		if (tempValue != null) {
			attrs.set("CIFSForceGroup", tempValue);
		}

		if (currentCIFS != null) {
			// No path is passed when modifying; only the share name, attributes and credentials
			// reach modifyShare.
			status = currentCIFS.modifyShare(sharename, attrs, cred);
		}
		handleApiResult(status, "Share: " + sharename + " modified");

	}

	/**
	 * Deletes a share
	 */
	public void deleteShareAction()
	{
		ApiStatus status = new ApiStatus("4", CIFS_UNAVAILABLE);
		addDebugOutput();
		addInputParametersToOutput();
		set(NO_SGML_FLAG, "true");

		// get parameters from UI
		String sharename = getShareName();

		// deleteShare gets the share name and credentials, and its status replaces the default
		// unavailable status.
		if (currentCIFS != null) {
			status = currentCIFS.deleteShare(sharename, cred);
		}

		handleApiResult(status, "Share: " + sharename + " deleted");

	}

	/**
	 * Modifies a share access entry
	 */
	public void modifyAccessAction()
	{
		ApiStatus status = new ApiStatus("4", CIFS_UNAVAILABLE);
		addDebugOutput();
		addInputParametersToOutput();
		set(NO_SGML_FLAG, "true");

		// get parameters from UI
		String sharename = getShareName();
		if (sharename == null) {
			handleApiResult(new ApiStatus("4",
				"No Share Name Provided for Access Modification"), null);
			return;
		}
		String user = getACLUser();
		if (user == null) {
			handleApiResult(new ApiStatus("4",
				"No User Name Provided for Access Modification"), null);
			return;
		}
		String rights = getACLRights();
		if (rights == null) {
			handleApiResult(new ApiStatus("4",
				"No User Rights Provided for Access Modification"), null);
			return;
		}

		// determine if this is a user or group ACL
		boolean group = false;
		// Any non-empty usegroup value, even "false", marks the entry as a group ACL; only an
		// absent or empty value keeps it a user ACL.
		String tempValue = getParameter(USEGROUP_PARAM);
		if (tempValue != null && tempValue.length() > 0) {
			group = true;
		}
		if (currentCIFS != null) {
			// The rights string goes through exactly as the request supplied it.
			status = currentCIFS.modifyShareAccess(sharename, user, rights, group, cred);
		}
		handleApiResult(status, "Share: " + sharename + " ACL entry: " + user
			+ " changed to: " + rights);

	}

	/**
	 * Deletes a share access entry
	 */
	public void deleteAccessAction()
	{
		ApiStatus status = new ApiStatus("4", CIFS_UNAVAILABLE);
		addDebugOutput();
		addInputParametersToOutput();
		set(NO_SGML_FLAG, "true");

		// get parameters from UI
		String sharename = getShareName();
		if (sharename == null) {
			handleApiResult(new ApiStatus("4",
				"No Share Name Provided for Access Deletion"), null);
			return;
		}
		String user = getACLUser();
		if (user == null) {
			handleApiResult(new ApiStatus("4",
				"No User Name Provided for Access Deletion"), null);
			return;
		}

		// determine if this is a user or group ACL
		boolean group = false;
		// Same group test as modifyAccessAction: a non-empty usegroup selects a group entry.
		String tempValue = getParameter(USEGROUP_PARAM);
		if (tempValue != null && tempValue.length() > 0) {
			group = true;
		}

		if (currentCIFS != null) {
			// Unlike modifyShareAccess, deleting an entry needs no rights parameter.
			status = currentCIFS.deleteShareAccess(sharename, user, group, cred);
		}

		handleApiResult(status, "Share: " + sharename + " ACL entry: " + user
			+ " deleted");

	}
}
