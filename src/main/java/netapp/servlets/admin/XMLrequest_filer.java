package netapp.servlets.admin;

import java.io.OutputStream;

/**
 * This is a servlet that allows for remote management using XML as a medium to
 * wrap the request. This object processes XML requests for the filer namespace.
 */
public class XMLrequest_filer extends XMLrequest_default {

  XMLhandler_default getHandlerInstance(String user, OutputStream out, 
                                        String host, int port){

	XMLhandler_filer xmlhand_filer = new XMLhandler_filer(user,out,host,port);
	return xmlhand_filer;
  }


  /**
   * Invoke a string request as the specified user. This is an internal routine, don't call it unless
   * you mean it.
   *
   * @param request contains the request in the form of a text string
   *
   * Returns: The response to the incoming request.
   */
  public static String stringRequest(String user, String request) {
	// This creates a new instance per call. host is null and port is 0, so the full document's
	// DOCTYPE carries no URL.
	XMLrequest_filer fsm = new XMLrequest_filer();
	return fsm.doStringRequest(user,request);
  }
}
