package netapp.servlets.admin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Stack;

import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Zapi;
import netapp.util.ZapiContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to handle XML requests sent to the filer. This
 * object is created by the XMLrequest_<xxx> servlets.
 *
 */

abstract class XMLhandler_default extends DefaultHandler {

  static boolean debug = false;
  PrintStream out;
  String user; // name of the user the API calls are executed as
  String version, auth;
  /**
   * cur collects text for the element being parsed. tokens holds the buffers of the enclosing
   * elements.
   */
  StringBuffer cur = new StringBuffer();
  Stack tokens = new Stack();
  /**
   * depth is -1 before the root element. requestdepth is the depth of the netapp element, so API
   * calls are its direct children.
   */
  int depth, requestdepth;

  // in-progress network api call, used by hierarchy mechanism
  boolean savehierarchy;
  Stack objstack;
  NaElement curobj;

  // set these true once we've done the respective beginnings/ends
  // of a document.
  boolean startedNetapp = false;
  boolean endedNetapp = false;

  String scheme = "http";
  String host;
  int port;
  String dtd = "/etc/netapp.dtd";

  /*
   * Constructor.  These handlers *always* have a user name specified.  This
   * is used to setup the execution environment for the ONTAP APIs.
   */
  public XMLhandler_default(String user, OutputStream out, String host,int port) {
	// PrintStream never throws IOException, so write failures go unreported here.
	this.out = new PrintStream(out);
	this.user = user;
	this.host = host;
	this.port = port;
  }

  public XMLhandler_default(String user) {
	// Results are discarded. host stays null, so the DOCTYPE carries no URL.
	this.out = new PrintStream(new DevNull());
	this.user = user;
  }

  /**
   * Return namespace of the XML Document (when prefixing is turned *on*.
   */
  abstract String namespace();

  /**
   * The full namespace we will print out in our documents.
   */
  abstract String getNamespaceUrl();

  abstract int getMajorVersion();

  abstract int getMinorVersion();

  abstract String getDtdFile();

  boolean isFullDocument() {
	return true;
  }

  String getEncoding() {
	return "UTF-8";
  }

  /*
   * These are the routines SAX invokes and processes.
   */
  public void warning(SAXParseException e) throws SAXParseException {
      // Warnings are handled like errors: they are reported in the reply and rethrown, which ends
      // the parse.
      ParseError(e);
      throw(e);
  }

  public void error(SAXParseException e) throws SAXParseException {
      ParseError(e);
	  throw(e);
  }

  public void fatalError(SAXParseException e) throws SAXParseException {
      ParseError(e);
	  throw(e);
  }

  /**
   * A version mismatch is reported with errno 13010 in preference to the parse message. The
   * failure is wrapped in netapp only for full documents.
   */
  void ParseError(SAXParseException e){
    if (isFullDocument())
      out.println(startNetappOnce());
    String versionError = checkVersion ();
    if (versionError != null) {
      fail(versionError,13010);
    } else {
      fail("XML parsing error on line: "+e.getLineNumber()+" "+e.getMessage());
    }
    if (isFullDocument())
      out.println(endNetappOnce());
  }

  void fail (String reason) {
    fail (reason, 13001);
  }

  void fail (String reason, int errno) {
    // Single quotes become double quotes so the reason cannot end the single-quoted attribute
    // early.
    String str = reason.replace('\'','"');
    out.println("<results status='failed' reason='" + str + "' errno='" + errno + "'/>");
  }

  /*
   * Validates the 'version' attribute in an XML request.
   *
   * Returns an error message if the request version is not supported.
   *	  supported version is from 0.0 to maos.mios.
   *
   * Returns 'null' is there is no version attribute or version is supported
   */
  static String versionSatisfiedBy(String version, int maos, int mios) {
    int n;
    int major = 0;
    int minor = 0;

    // A missing version, or one with no dot or a leading dot such as "1" or ".5", counts as
    // supported.
    if (version == null || (n = version.indexOf(".")) <= 0) {
      return null;
    }

    try {
      major = Integer.parseInt(version.substring(0,n));
      minor = Integer.parseInt(version.substring(n+1));
    } catch (NumberFormatException nfe) {
      return "invalid version format";
    }

    // The minor part is compared numerically. With 1.2 supported, "1.10", "1.3" and "2.0" are
    // refused and "0.9" is accepted.
    if (major > maos || major == maos && minor > mios) {
      return "Version " + major + "." + minor +
      " was requested, but only " + maos + "." + mios + " is supported.";
    }

    return null;
  }

  public String checkVersion() {
    return versionSatisfiedBy(version,getMajorVersion(),getMinorVersion());
  }

  /**
   * The flags stop the wrapper from being printed twice when both the parse-error path and the
   * normal path emit it.
   */
  String startNetappOnce() {
    if (startedNetapp) return "";
    startedNetapp = true;
    return startNetapp();
  }

  String startNetapp() {
    if (!isFullDocument()) return "";
    return "<netapp version='" + getMajorVersion() + "." + getMinorVersion() +
           "' xmlns='" + getNamespaceUrl() + "'>";
  }

  String endNetappOnce() {
    if (endedNetapp) return "";
    endedNetapp = true;
    return endNetapp();
  }

  String endNetapp() {
    if (!isFullDocument()) return "";
    return "</netapp>";
  }

  String failReply (String reason) {
    String str = reason.replace('\'','"');
    return startNetapp()+"<results status='failed' reason='" + str + "'/>"+endNetapp();
  }

  private void printStartDocument() {
      out.println("<?xml version='1.0' encoding='" + getEncoding() + "' ?>");
      if (host != null) {
          try {
              // The host name is replaced by its numeric address. If the lookup fails, the name is
              // kept.
              host = InetAddress.getByName(host).getHostAddress();
          } catch (UnknownHostException e) {  }
          try {
              // With SSL enabled, the DTD URL uses https and port 443 whatever the request's port.
              if ("on".equals(Registry.get("options.ssl.enable"))) {
                  scheme = "https";
                  port = 443;
              }
          } catch (IOException e) { }
          out.println("<!DOCTYPE netapp SYSTEM '" + scheme + "://" + host + ":" + port
                      + getDtdFile() + "'>");
      } else {
          out.println("<!DOCTYPE netapp>");
      }
  }

  public void startDocument() {
	if (debug)
	  System.err.println("DEBUG: startDocument");
	if (isFullDocument()) printStartDocument();
	objstack = new Stack();
	// Starting at -1 puts the root element at depth 0 once handleHierarchyStartElement increments
	// it.
	depth = -1;
  }

  public void endDocument() {
	if (debug)
	  System.err.println("DEBUG: endDocument");
	out.flush();
  }

  public void startElement(String uri, String local, String raw, Attributes atts) {
    {
	  if (raw.startsWith(namespace()+":"))
	    raw = raw.substring(namespace().length()+1);
	}
    // Each element gets its own text buffer. endElement pops the parent's buffer back.
    tokens.push(cur);
	cur = new StringBuffer();
	if (debug)
	  System.err.println("DEBUG: startElement - " + raw);
    // if doing hierarchy stuff, call appropriate function
	handleHierarchyStartElement(raw,atts);
	// do appropriate NetApp stuff
    if (raw.equals("netapp")) {
      // depth has already been incremented, so for the root element requestdepth is 0 and each of
      // its children starts an API call.
      requestdepth = depth;
      version = atts.getValue("version");
      auth = atts.getValue("auth");
	  if (isFullDocument()) out.println(startNetappOnce());

      // If we're not in the hierarchy stuff, then print error
    } else if (!savehierarchy) {
      // A failed result is written, but parsing continues with the next element.
      fail("Bad element: " + raw);
    }
  }

  public void endElement(String uri, String local, String raw) {
	if (raw.startsWith(namespace()+":"))
	  raw = raw.substring(namespace().length()+1);
	if (debug)
	  System.err.println("DEBUG: endElement - " + raw);
	// do appropriate NetApp stuff
    doEndElement(uri,local,raw);
    // restore the text buffer of the enclosing element
    cur = (StringBuffer)tokens.pop();
  }

  public void doEndElement(String uri, String local, String raw) {
    if (raw.equals("netapp")) {
	  if (isFullDocument()) out.println(endNetappOnce());

    } else {
      handleHierarchyEndElement();
    }
  }

  public void characters(char ch[], int start, int length) {
	   cur.append(ch,start,length);
  }

  /*
   * Hierarchy mechanism
   */

  void handleHierarchyStartElement(String raw, Attributes atts) {
    // If we're at the <request> element, start new hierarchy
    if (depth == requestdepth) {
      // Only elements Zapi.isApi accepts are collected with their children. Any other element
      // outside a call is reported as a bad element.
      savehierarchy = Zapi.isApi(namespace(),raw);
      // This placeholder parent is what objstack pops when the API element ends.
      curobj = new NaElement (null,"netapp");
    }

    // If hierarchy is set, push curobj and start new one
    if (savehierarchy) {
      objstack.push(curobj);
      curobj = new NaElement(namespace(),raw,atts);
    }

    depth++;
  }

  void initZapiContext (ZapiContext context) {
  }

  boolean handleHierarchyEndElement() {
    // Pop depth and set contents of current object
    depth--;
    curobj.contents_set(cur.toString());
    if (!savehierarchy) return false;

    NaElement parentobj = (NaElement) objstack.pop();

    if (depth == requestdepth) {

      // a complete API request has been read; run it

      if (version != null &&
          curobj.attr_get("version") == null) {
        // The version on the netapp element is copied onto the call unless the call carries its
        // own.
        curobj.attr_set("version",version);
      }

      String versionError = checkVersion();
      if (versionError != null) {
        fail(versionError,13010);
      } else {
        try {
		  ZapiContext context = new ZapiContext(user,curobj,out);
		  initZapiContext(context);
          Zapi.api(context);
        } catch (Exception e) {
          // The exception is logged at level 3, and nothing is written to the reply for this call.
          ONTAP.syslog(3, "Exception in Zapi.api: " + e.getMessage());
        }
      }
      // Reset so the next sibling element decides afresh whether it is an API call.
      savehierarchy = false;
      curobj = null;
    } else {
      parentobj.child_add(curobj);
      curobj = parentobj;
    }

    return true;
  }

}
