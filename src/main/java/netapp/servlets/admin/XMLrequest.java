package netapp.servlets.admin;

import java.io.OutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This is a servlet that allows for remote management using XML as a medium to
 * wrap the request.
 */
public class XMLrequest extends XMLrequest_default {

	static boolean debug = false;

	XMLhandler_default getHandlerInstance(String user, OutputStream out,String host,int port){
	  return new XMLhandler(user,out,host,port);
	}

    /**
     * Invoke a string request as the specified user, and return the result of
     * the operation as a string.  This is an internal routine, don't call it unless
     * you mean it.
     *
     * @param user the user performing the operation as a text string
     * @param request contains the request in the form of a text string
     *
     * @return String the response to the request.
     */
    public static String stringRequest(String user, String request) {
		return (new XMLrequest()).doStringRequest(user,request);
	}

	/**
	 * Parse the XML document at the given URL as root and return the
	 * configuration files it names, or null on any error.
	 */
	public static String[] configure(String url){
	  try {
		// The current thread is renamed and stays renamed after this returns.
		Thread.currentThread().setName("XML Request Server");
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// The handler runs as "root" with no output stream, so any replies are discarded.
		XMLhandler handler = new XMLhandler("root");
		// Validation is on here, while namespace processing is left at the factory default.
		reader.setFeature("http://xml.org/sax/features/validation", true);
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		reader.parse (new InputSource(url));
		return handler.getConfigFiles();
	  } catch (SAXParseException e) {
		// Any failure yields null, so callers cannot tell a parse error from a missing file.
		return null;
	  } catch (Exception e) {
		return null;
	  }
	}
}
