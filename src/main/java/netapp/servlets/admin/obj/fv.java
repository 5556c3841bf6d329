package netapp.servlets.admin.obj;

import javax.servlet.ServletRequest;

import netapp.servlets.util.ApiObject;

/**
 * ApiServlet management object that returns the token for the current session.
 */
public class fv extends ApiObject
{

	/**
	 * Returns the session token.
	 */
	public void defaultAction()
	{
		String page = ((ServletRequest) req).getParameter("page");
		if (page == null)
			page = "fv";

		addInputParametersToOutput();
		// The session token is returned under "token" alongside the echoed request parameters.
		String token = getToken();

		outpairs.set("token", token);

		success();
	}
}
