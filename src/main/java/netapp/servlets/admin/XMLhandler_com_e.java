package netapp.servlets.admin;

import java.io.OutputStream;

import netapp.util.ZapiContext;

/**
 * This class is used to handle XML requests sent for the com_e namespace.
 */
class XMLhandler_com_e extends XMLhandler_default {

  /**
   * This must be called before parsing, because initZapiContext copies peer_addr into every
   * ZapiContext.
   */
  public void setPeer(String peer) {
    this.peer_addr = peer;
  }

  public String peer_addr;

  public XMLhandler_com_e(String user, OutputStream out, String host, int port) {
	super(user, out, host, port);
  }

  /**
   * Return the namespace of the messages handled by this handler.
   */
  String namespace() {
    return "com-e";
  }

  String getNamespaceUrl() {
	return "http://www.netapp.com/netcache/com-e";
  }

  String getDtdFile() {
	return "/etc/http/netapp_com-e.dtd";
  }

  int getMajorVersion() {
	return 1;
  }

  int getMinorVersion() {
	return 1;
  }

  /**
   * No XML declaration, DOCTYPE or netapp wrapper is written, so results are bare elements.
   */
  boolean isFullDocument() {
	return false;
  }

  /*
   * Initialize a ZapiContext
   * @param context the ZapiContext to be initialized
   */
  void initZapiContext(ZapiContext context) {
	context.setPeerAddr(peer_addr);
  }
}
