package netapp.servlets.util;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.Log;
import netapp.util.Pairs;

/**
Loads an API object class and looks up its action method by reflection.
*/
public class	ObjAction
{
	public static	Hashtable	objCache = new Hashtable();
	public static	String		objClassPrefix = "netapp.servlets.";
	// if these are set, dont have to redo a lot of String stuff every time
	String				objname;
	String				actname;
	ApiObject			obj = null;
	public Method			method;

	/**
	 * Derives the class "netapp.servlets." + apiName + ".obj." + objname, which must be an
	 * ApiObject with a no-argument constructor; any failure to load, create or find the action
	 * method ends in ServletException.
	 */
	ObjAction(String apiName, String objone, String actone)
		throws ServletException
	{
		String			msg;
		Class			cls = null;

		objname = objone; actname = actone;

		String	objclassname = objClassPrefix + apiName
			+ ".obj." + objname;

		try {
			cls = Class.forName(objclassname);
		}
		catch (Exception e)
		{
			throw
				new ServletException("Unable to load class: "
				+ objclassname + " msg=" + e.getMessage());
		}
		try {
			obj = (ApiObject)cls.newInstance();
		}
		catch (Exception e)
		{
			throw new ServletException("Unable to create instance: "
				+ objclassname + " msg=" + e.getMessage());
		}

		Class[]	parms = new Class[0];

		// The action method is actname plus "Action" with no parameters, e.g. "list" needs a
		// public listAction().
		String	methodname = actname + "Action";

		msg = null;
		try {
			method = cls.getMethod(methodname, parms);
		} catch (Exception e)
		{
			method = null;
			msg = e.getMessage();
		}
		if (method == null)
			throw new ServletException("Unable to find method: "
				+ methodname + " of class=" + objclassname
				+ ((msg == null) ? "" : msg));
	}

	/**
	returns a reference to a cached ObjAction with the
	class instantiated. this instance has reflection methods
	queried and cached.
	@throws an exception if there's a problem instantiating this class.
	*/
	public static ObjAction	getInstance(String apiName,
			String objName, String actName)
		throws ServletException
	{
		ObjAction		objAction;
		String			key;

		// One cached ObjAction, and so one shared obj instance, is kept for each api.obj.action
		// key.
		key = apiName + "." + objName + "." + actName;

		if (null != (objAction = (ObjAction)(objCache.get(key))))
			return objAction;

		try {
			objAction = new ObjAction(apiName, objName, actName);
		} catch (Exception e)
		{
			throw new ServletException(
				"Unable to create ObjAction for " + objName
				+ "." + actName + ", Exception=" + e
				+ " msg=" + e.getMessage() );
		}
		objCache.put(key, objAction);
		return (objAction);
	}
	/**
	invokes the obj-action method.
	this is synchronized on the object so that only one thread at a time
	can be in it.
	hands the request, response, pairs and transaction to the object
	before calling the action.

	@throws General exception in case any error occurs in the invocation 
	*/
	public void	invoke(
		HttpServletRequest	req,
		HttpServletResponse	res,
		Pairs				cookiePairs,
		Transaction			tx)
		throws Exception
	{
		// Every caller of this cached entry shares obj, so setRequest and the action run under one
		// lock; otherwise another request could replace the request state mid-action.
		synchronized(obj)
		{
		obj.setRequest(req, res, cookiePairs, tx);

		try {
			Object[] args = new Object[0];
			// Exceptions from the action arrive wrapped by reflection and are rethrown as they
			// are, after an optional stack trace.
			method.invoke(obj, args);
		} catch (Exception e)
		{ if ( Log.isDebugging( "apiservlet" )) e.printStackTrace(); throw e; }
		}
	}
}
