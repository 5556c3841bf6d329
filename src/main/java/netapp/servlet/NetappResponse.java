/*
 * Keeps an HTTP status and a header list for one servlet response and writes them to the runner's
 * output stream ahead of the body. init() binds the stream to the NetappRunner's output and
 * registers this object as the stream's observer. Each update() call then runs writeHeaders(),
 * which emits the status line, the headers in the order they were added, and a blank line, once
 * per response until reset(). Error and redirect replies are written as a small HTML page through
 * the same stream, and finish() flushes any writer before finishing the stream.
 */
package netapp.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import sun.servlet.http.HttpOutputStream;

public class NetappResponse implements HttpServletResponse, Observer
{
  /**
   * These stay -1 and null until a setStatus call, and writeHeaders prints whatever they hold in
   * the status line.
   */
  private int			resCode = -1;
  private String		resMessage = null;
  private String		resExplain = null;
  /**
   * These are parallel lists, where entry i of the names pairs with entry i of the values. Both
   * are null until init() runs, so every header method needs init() first.
   */
  private Vector 		resHeaderNames = null;
  private Vector		resHeaderValues = null;
  private FlushingOutputStream out = new FlushingOutputStream();
  private NetappRunner	sr;
  /**
   * getWriter() creates this on first use. finish() and flushBuffer() flush it first so characters
   * it still holds reach out before the stream itself is flushed or finished.
   */
  private PrintWriter	writer = null;

  void
  init(NetappRunner sr_in) throws IOException
  {
	sr = sr_in;
	((HttpOutputStream)out).init(sr.getOutputStream());
	((HttpOutputStream)out).next();
	((HttpOutputStream)out).setObserver(this);
	resHeaderNames = new Vector();
	resHeaderValues = new Vector();
  }

  public void
  reset()
  {
	resMessage = null;
	resExplain = null;
	resCode = -1;
	// Clearing headersWritten lets the next notification write a fresh status line and header set.
	resHeaderNames = new Vector();
	resHeaderValues = new Vector();
	writer = null;
	((HttpOutputStream)out).resets();
	headersWritten = false;
  }

  void
  finish() throws IOException
  {
	if (writer != null)
	  writer.flush();
	((HttpOutputStream)out).finish();
  }

  public void
  addCookie(Cookie c)
  {
	String cveal = new String(c.getName() + "=" + c.getValue() + ";");
	int maxage = c.getMaxAge();
	if (maxage > 0)
	{
	  Date exp = new Date();
	  // max age is in seconds
	  exp.setTime(exp.getTime() + maxage * 1000L);
	  cveal = cveal + " expires=" + exp.toString() + ";";
	}

	String path = c.getPath();
	if (path != null)
	  cveal = cveal + " path=" + path + ";";

	String domain = c.getDomain();
	if (domain != null)
	  cveal = cveal + " domain=" + domain + ";";

	String comment = c.getComment();
	if (comment != null)
	  cveal = cveal + " comment=" + comment + ";";

	// Secure comes last with no trailing semicolon, so a cookie id=7 with path / and secure set
	// gives "id=7; path=/; secure".
	if (c.getSecure() == true)	 
	  cveal = cveal + " secure";
	// setHeader appends rather than replaces, so each cookie yields its own Set-Cookie line.
	setHeader("Set-Cookie", cveal);
  }

  public PrintWriter
  getWriter() throws IOException
  {
	if (writer == null)
	  writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
	return writer;
  }

  public String
  getCharacterEncoding()
  {
	return "ISO-8859-1";
  }

  /* Unsupported deprecated HttpServletResponse methods */

  public String
  encodeUrl(String url)
  {
	return url;
  }

  public String
  encodeRedirectUrl(String url)
  {
	return url;
  }

  public boolean
  containsHeader(String name)
  {
	// Vector.contains uses exact, case-sensitive equals. Names from setIntHeader and setDateHeader
	// are stored lowercased, so containsHeader("Content-Length") is false after setContentLength.
	return resHeaderNames.contains(name);
  }

  public void
  setContentLength(int nl)
  {
	// The length goes both into the header list and to the stream.
	setIntHeader("content-length", nl);
	((HttpOutputStream)out).setContentLength(nl);
  }

  public void
  setContentType(String ct)
  {
	setHeader("content-type", ct);
  }

  public ServletOutputStream
  getOutputStream()
  {
	return out;
  }

  /* Status code (used in the HTTP status line) */

  public void
  setStatus(int code, String message)
  {
	resCode = code;
	resMessage = message;
  }

  public void
  setStatus(int code, String message, String explain)
  {
	// A null message falls back to the standard phrase for the code.
	if (message == null)
	  setStatus(code);
	else
	  setStatus(code, message);

	resExplain = explain;
	if (resExplain == null)
	  return;

	// Format the resExplain message for HTML
	StringBuffer res = new StringBuffer();
	// The explanation is printed into the HTML error page, so "a\nb" becomes "a<br>b".
	for (int i = 0; i < resExplain.length(); i++)
	{
	  if (resExplain.charAt(i) == '\n')
		res.append("<br>");
	  else
		res.append(resExplain.charAt(i));
	}
	resExplain = res.toString();
  }

  public void
  setStatus(int code)
  {
	switch (code)
	{
	case SC_OK:
	  setStatus(code,"Ok");
	  break;
	case SC_CREATED:
	  setStatus(code,"Created");
	  break;
	case SC_ACCEPTED:
	  setStatus(code,"Accepted");
	  break;
	case SC_NO_CONTENT:
	  setStatus(code,"No Content");
	  break;
	case SC_MOVED_PERMANENTLY:
	  setStatus(code,"Moved permanently");
	  break;
	case SC_MOVED_TEMPORARILY:
	  setStatus(code,"Moved temporarily");
	  break;
	case SC_NOT_MODIFIED:
	  setStatus(code,"Not modified");
	  break;
	case SC_BAD_REQUEST:
	  setStatus(code,"Bad request");
	  break;
	case SC_UNAUTHORIZED:
	  setStatus(code,"Unauthorized");
	  break;
	case SC_FORBIDDEN:
	  setStatus(code,"Forbidden");
	  break;
	case SC_NOT_FOUND:
	  setStatus(code,"Not found");
	  break;
	case SC_INTERNAL_SERVER_ERROR:
	  setStatus(code,"Internal server error");
	  break;
	case SC_NOT_IMPLEMENTED:
	  setStatus(code,"Not implemented");
	  break;
	case SC_BAD_GATEWAY:
	  setStatus(code,"Bad gateway");
	  break;
	case SC_SERVICE_UNAVAILABLE:
	  setStatus(code,"Service unavailable");
	  break;
	// An unknown code such as 418 gets an empty phrase, leaving the status line ending in "418 ".
	default:
	  setStatus(code, "");
	  break;
	}
  }

  /* Methods to add to the next main response HTTP header */

  public void
  setHeader(String name, String value)
  {
	// Nothing is replaced, so setting the same name twice sends it twice.
	resHeaderNames.addElement(name);
	resHeaderValues.addElement(value);
  }

  public void
  setIntHeader(String name, int value)
  {
	setHeader(name.toLowerCase(), Integer.toString(value));
  }

  public void
  setDateHeader(String name, long value)
  {
	setHeader(name.toLowerCase(), new Date(value).toString());
  }

  /* The servlet API 2.2 additions; the response is not buffered beyond a line */

  public void
  addHeader(String name, String value)
  {
	setHeader(name, value);
  }

  public void
  addIntHeader(String name, int value)
  {
	setIntHeader(name, value);
  }

  public void
  addDateHeader(String name, long value)
  {
	setDateHeader(name, value);
  }

  public String
  encodeURL(String url)
  {
	return url;
  }

  public String
  encodeRedirectURL(String url)
  {
	return url;
  }

  public void
  flushBuffer() throws IOException
  {
	if (writer != null)
	  writer.flush();
	((HttpOutputStream)out).flush();
  }

  public int
  getBufferSize()
  {
	return 0;
  }

  public void
  setBufferSize(int size)
  {
  }

  public boolean
  isCommitted()
  {
	return headersWritten;
  }

  public java.util.Locale
  getLocale()
  {
	return java.util.Locale.getDefault();
  }

  public void
  setLocale(java.util.Locale loc)
  {
  }

  /* Error response methods */

  public void
  sendError(int status) throws IOException
  {
	// This path does not touch resExplain, so an explanation from an earlier call is still
	// printed.
	setStatus(status);
	realSendError();
  }

  public void
  sendError(int status, String message) throws IOException
  {
	// Passing null here clears any earlier explanation.
	sendError(status, message, null);
  }

  public void
  sendError(int status, String message, String explanation) throws IOException
  {
	setStatus(status, message, explanation);
	realSendError();
  }

  // This does the actual error sending.
  //
  private void
  realSendError() throws IOException
  {
	// The type is added before any body output because headers added after writeHeaders has run
	// are not sent until reset().
	setContentType("text/html");
	out.println("<html><head>");
	out.println("<title>" + resCode + " " + resMessage + "</title>");
	out.println("<body bgcolor=\"#a0c0a0\"></head>");
	out.println("<h1>Oops! Had a problem with that Servlet</h1>");
	out.println("<h2>" + resCode + " " + resMessage + "</h2>");
	if (resExplain != null)
	  out.println(resExplain);
	out.println("</html>");
	((HttpOutputStream)out).flush();
  }


  public void
  sendRedirect(String location) throws IOException
  {
	// Once any bytes have gone out, the redirect is dropped silently, with no exception and no
	// location header.
	if (((HttpOutputStream)out).getTotal() > 0)
	  return;
	setHeader("location", location);
	sendError(HttpServletResponse.SC_MOVED_TEMPORARILY, "Document moved");
  }

  /* observer update method */

  // Writes the headers when notified by the output stream
  //
  public void
  update(Observable ob, Object arg)
  {
	// Any failure while writing headers is swallowed here, so the notifying stream never sees it.
	try
	{

	  writeHeaders();

	}catch (Exception e) {}
  }

  /* private methods */

  private boolean headersWritten=false;

  private void
  writeHeaders() throws IOException
  {
	if (headersWritten)
	  return ;

	// The flag is set before the first println, so a notification raised by these writes returns
	// at the guard instead of writing the headers again.
	headersWritten=true;

	out.println(sr.getProtocol() +" " + resCode + " " + resMessage);
	for (int i = 0; i < resHeaderNames.size(); i++)
	{
	  String keyl = (String)resHeaderNames.elementAt(i);
	  String valuel = (String)resHeaderValues.elementAt(i);
	  // A header whose value is null, as from setContentType(null), is skipped.
	  if (valuel != null)
		out.println(keyl + ": " + valuel);
	}
	out.println("");
	((HttpOutputStream)out).flush();
  }
}
