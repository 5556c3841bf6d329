package netapp.servlets.admin;

import java.io.OutputStream;

/**
 * This class is used to handle XML requests sent to the filer. This
 * object is created by the XMLrequest_<xxx> servlets.
 *
 */

class XMLhandler_filer extends XMLhandler_default {

  public XMLhandler_filer(String user, OutputStream out, String host, int port) {
	super(user,out,host,port);
  }

  /**
   * Return namespace of the XML Document (when prefixing is turned *on*.
   */
  String namespace() {
	// A "filer:" prefix is stripped from element names before they are matched.
	return "filer";
  }

  String getNamespaceUrl() {
	return "http://www.netapp.com/filer/admin";
  }

  String getDtdFile() {
	return "/na_admin/netapp_filer.dtd";
  }

  int getMajorVersion() {
	return 1;
  }

  int getMinorVersion() {
	// versionSatisfiedBy accepts requests up to 1.2 and refuses "1.3" and "2.0".
	return 2;
  }
}
