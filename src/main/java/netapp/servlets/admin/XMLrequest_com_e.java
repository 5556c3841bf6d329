package netapp.servlets.admin;

import java.io.OutputStream;

/**
 * This is a servlet that allows for remote management using XML as a medium to
 * wrap the request. This object processes XML requests for the com_e Namespace.
 */
public class XMLrequest_com_e extends XMLrequest_default {

  /**
   * getHandlerInstance copies this into each new handler, so it must be set before a request is
   * processed.
   */
  public String peer_addr;

  XMLhandler_default getHandlerInstance(String user, OutputStream out,String host,int port){

	XMLhandler_com_e xmlhand_com_e = new XMLhandler_com_e(user,out,host,port);
	xmlhand_com_e.setPeer(peer_addr);
	return xmlhand_com_e;
  }


  /*
   * Setter for the peer address for this request
   */
  public void setPeer(String peer){
	peer_addr = peer;
  }
  /**
   * Invoke a string request as the specified user. This is an internal routine, don't call it unless
   * you mean it.
   *
   * @param user the user performing the operation as a text string
   * @param peer peer communicating to us as a text string
   * @param request contains the request in the form of a text string
   *
   * Returns: The response to the incoming request.
   */
  public static String stringRequest(String user, String peer, String request) {
	// A fresh instance per call keeps one request's peer from being seen by another.
	XMLrequest_com_e fsm = new XMLrequest_com_e();
	fsm.setPeer(peer);
	return fsm.doStringRequest(user,request);
  }

  /** The same, for Zapi.XMLstringRequest, which knows no peer. */
  public static String stringRequest(String user, String request) {
	// The null peer reaches ZapiContext.setPeerAddr unchanged through the handler.
	return stringRequest(user, null, request);
  }
}
