/*
 * Servlet base that reads an XML request from an HTTP body or a string, parses it with a
 * validating, namespace-aware SAX parser, and lets a subclass-supplied handler write the reply.
 * doPost, which doGet and service also reach, unwraps gzip bodies, takes the user from the Basic
 * Authorization header and streams the reply straight to the response. doStringRequest runs the
 * same parse over in-memory streams and returns the buffered reply as text. doRequest swallows
 * parse and other exceptions, so the reply is whatever the handler wrote before the failure.
 */
package netapp.servlets.admin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import netapp.util.Base64;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public abstract class XMLrequest_default extends HttpServlet {

  public static String xmlns = "";


  /**
   * Subclasses supply the namespace-specific handler. Host and port only feed the handler's
   * DOCTYPE line, and doStringRequest passes null and 0.
   */
  abstract XMLhandler_default getHandlerInstance(String user, OutputStream out, String host, int port);

	public void doGet(HttpServletRequest req, HttpServletResponse res)
                      throws IOException,ServletException {
      doPost(req,res);
	}

    public void doPost(HttpServletRequest req, HttpServletResponse res)
                      throws ServletException,IOException {
      try{
        OutputStream out = res.getOutputStream();
        InputStream in = req.getInputStream();

        String ce = req.getHeader("Content-Encoding");
        // Only the exact value "gzip" triggers decompression. Any other encoding is parsed as raw
        // bytes.
        if ((ce != null ) && (ce.equals("gzip"))) {
            in = new GZIPInputStream(in);
        }

		res.setContentType ("text/xml");
		// getUsername returns null when no usable Basic credentials are sent, and the handler is
		// still built with that null user. Exceptions in this block are caught and dropped.
		doRequest(getHandlerInstance(getUsername(req),out,req.getServerName(),req.getServerPort()),in);
      } catch (Exception e) {
      }
    }

	public static void doRequest(XMLhandler_default handler, InputStream in) throws ServletException, IOException {

	  try {
        Thread.currentThread().setName("XML Request Server");
		SAXParserFactory saxing = SAXParserFactory.newInstance();
		saxing.setNamespaceAware(true); //Namespace support turned on.
		SAXParser parser = saxing.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// With validation on, DTD violations reach the handler's error callbacks. These write a
		// failure element and rethrow, which ends the parse.
		reader.setFeature("http://xml.org/sax/features/validation", true);
		reader.setFeature("http://xml.org/sax/features/namespaces", true);
		reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
		// don't resolve external entities declared by the client
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		reader.parse (new InputSource(in));

      } catch (SAXParseException e) {

	  } catch (Exception e) {

	  }
    }

    /*
     * Parses and executes the XML request in 'str' and returns the
     * XML-encoded result as a string.
     */
    public String doStringRequest(String user, String str) {
	  // str.getBytes() encodes with the platform default charset.
	  ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes());
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  OutputStream out = new BufferedOutputStream(bos);
	  // A null host makes the handler print a bare DOCTYPE with no DTD URL.
	  XMLhandler_default handler = getHandlerInstance(user,out,null,0);

	  try {
		doRequest(handler,bis);
      } catch (ServletException e) {
        return handler.failReply ("ServletException: " + e.getMessage());
      } catch (IOException e) {
        return handler.failReply ("IOException: " + e.getMessage());
      }

      // The BufferedOutputStream holds bytes until flushed. Without this flush, bos could lack the
      // tail of the reply.
      try {
	    out.flush();
	  } catch (IOException e) {
        return handler.failReply ("IOException: " + e.getMessage());
	  }

	  return bos.toString();
    }

    String getUsername(HttpServletRequest req){
	  String rval = null;
	  try {
		String str = req.getHeader ("Authorization");

		// Content: "Basic " Base64(user:password)
		if (str != null && str.startsWith("Basic ")) {
	      // Skip the 6-character "Basic " prefix. For example, a decoded value of "root:pw" yields
	      // the user "root".
	      String b64_encoded = str.substring(6,str.length());
		  String decoded = new String(Base64.decode(b64_encoded));
		  int i = decoded.indexOf (':');
		  // If there is no colon, or decoding throws, the method returns null.
		  if (i != -1) {
            rval = decoded.substring (0,i);
          }
        }
	  } catch (Exception e) {
        rval = null;
  	  }
	  return rval;
    }

    /**
     * Overriding service sends every HTTP method, not only GET and POST, into doPost.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException{
        doPost(req,resp);
    }

}
