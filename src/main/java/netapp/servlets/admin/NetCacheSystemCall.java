/*
 * Runs a command on the appliance through ONTAPCmd, built from request parameters, and writes its
 * result to the response. The result is written as plain text, or URL-encoded either into a
 * JavaScript variable or after the content of a follow-up page fetched from this server's admin
 * HTTP port. getParams fills the command, the format flags, the next page URL and the error list.
 * makeSystemCall then sets result or adds errors, and doGet picks the output. All per-request
 * state lives in instance fields, so doGet is synchronized and must call getParams before anything
 * else.
 */
package netapp.servlets.admin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.Credentials;
import netapp.util.ONTAPCmd;

public class NetCacheSystemCall extends HttpServlet
{

    /**
     * Tokens of system.command followed by system.arg0 through system.argN-1, in that order,
     * passed whole to ONTAPCmd.
     */
    private Vector command;
    private boolean raw_result = false; // if set, need not print error msgs
    private boolean result_append;       // used with next page
    private String url;	    // Next page URL
    private String result;  // cmd return result

    private Credentials _cred;
    private Vector errors;
    private ServletOutputStream out;

    public
    NetCacheSystemCall() {}

    public synchronized void
    doGet(HttpServletRequest req, HttpServletResponse res)
    throws java.io.IOException, ServletException
    {
	_cred = new Credentials(req);

	getParams(req);

	out = res.getOutputStream();

	// Parameter errors stop the request before the command runs; with the append format the next
	// page is still printed after the errors.
	if (errors.size() > 0)
	{
	    printErrors();
	    if (result_append)
		printNextPage(req);
	    out.flush();
	    out.close();
	    return;
	}

	makeSystemCall();

	if (raw_result)
	    out.println(result);
	else
	{
	    // A failed command is reported as a gCmdError script followed by the next page.
	    if (errors.size() > 0)
	    {
		printErrors();
		printNextPage(req);
		return;
	    }
	    else
	    {
		// With append, the page content is written first and the encoded result directly after it.
		if (result_append)
		{
		    printNextPage(req);
		    out.println(URLEncoder.encode(result));
		}
		else
		{
		    // The var format defines gResult before the next page's content is written.
		    out.println(
			"<SCRIPT LANGUAGE=\"JavaScript\"> \n\t\t" +
			"var gResult=\"" + URLEncoder.encode(result) + "\"" +
			"</SCRIPT>"
		    );
		    printNextPage(req);
		}
	    }
	}
	// printNextPage may have added an error for a failed fetch, and it is printed here after the
	// page.
	printErrors();

	out.flush();
	out.close();
    }

    /**
     * In raw mode the combined output is kept whatever the status. Otherwise the run counts as a
     * success when isOk holds, or when the code is 255 with empty stderr. On failure, stderr
     * becomes the error, or stdout if stderr is empty.
     */
    private void
    makeSystemCall()
    {
	ONTAPCmd c = new ONTAPCmd();
	c.execute(command, _cred);
	String err = c.getStderr();

	if (raw_result)
	{
	    result = c.getOutput();
	}
	else
	{
	    if (c.isOk()
		|| (255 == c.getResultCode() && 0 == err.length()))
	    {
		result = c.getStdout();
	    }
	    else if (err.length() > 0)
	    {
		addError(err);
	    }
	    else
	    {
		addError(c.getStdout());
	    }
	}
    }

    /**
     * Runs "show config.admin.ports" and returns the third whitespace token, so output tokens X Y
     * 8080 give "8080". Fewer than three tokens make nextToken throw NoSuchElementException, which
     * is not caught here.
     */
    private String
    getHttpPort()
    {
	ONTAPCmd c = new ONTAPCmd();
	Vector v = new Vector();
	v.addElement("show");
	v.addElement("config.admin.ports");

	c.execute(v, _cred);
	String err = c.getStderr();
	String out = c.getOutput();

	if (err.length() > 0)
	{
	    addError(err);
	    // fall back to port 3132
	    return new String("3132");
	}
	StringTokenizer st = new StringTokenizer(out);
	// skip two words, the third is what we want
	st.nextToken(); st.nextToken();
	String portStr = st.nextToken();
	return portStr;
    }

    /**
     * Copies every request header onto the new connection, then streams the body to out in chunks
     * of up to 1024 bytes. Any exception becomes an error message, after part of the page may
     * already have been written.
     */
    private void
    printNextPage(HttpServletRequest req)
    {
	byte buf[] = new byte[1024];
	int n = 0;
	try
	{
	    URLConnection urlConn = new URL(url).openConnection();

	    Enumeration e = req.getHeaderNames();
	    while (e.hasMoreElements()) {
		String name = (String) e.nextElement();
		urlConn.setRequestProperty(name, req.getHeader(name));
	    }
	    urlConn.connect();

	    InputStream in = urlConn.getInputStream();
	    n = in.read(buf);
	    while (n != -1)
	    {
		out.write(buf, 0, n);
		n = in.read(buf);
	    }
	}
	catch (Exception e)
	{
	    addError(e.getMessage());
	}
    }

    private void
    getParams(HttpServletRequest req)
    {
	// These are reset on each request because the servlet instance is reused.
	errors = new Vector();
	command = new Vector();
	raw_result = false;

	int N = 0;
	try
	{
	    // A missing argN gives parseInt(null), which also throws NumberFormatException, so it
	    // lands in the same error.
	    N = Integer.parseInt(req.getParameter("system.argN"));
	}
	catch (NumberFormatException e)
	{
	    addError("Parameter system.argN not in number format");
	}

	String commandStr = req.getParameter("system.command");
	if (commandStr != null)
	{
	    StringTokenizer st = new StringTokenizer(commandStr);
	    while (st.hasMoreTokens()) command.addElement(st.nextToken());
	}
	else
	    addError("Parameter system.command not found");

	// With command "show a", argN 2, arg0 "x" and arg1 "y", command becomes [show, a, x, y]; the
	// first missing arg stops the loop.
	for (int i=0; i<N; i++)
	{
	    String arg = req.getParameter("system.arg" + i);
	    if (arg == null)
	    {
		addError("Parameter system.arg" + i + " not found");
		break;
	    }
	    command.addElement(arg);
	}

	String format = req.getParameter("system.resultFormat");
	// Exactly one of append, var or raw is accepted, ignoring case.
	if (format != null && format.equalsIgnoreCase("append"))
	    result_append = true;
	else
	if (format != null && format.equalsIgnoreCase("var"))
	    result_append = false;
	else
	if (format != null && format.equalsIgnoreCase("raw"))
	    raw_result = true;
	else
	    addError("Parameter system.resultFormat not in right format");

	// Raw output needs no next page, so the admin port lookup is skipped.
	if (raw_result)
	    return;

	String page = req.getParameter("system.nextPage");
	String server = req.getServerName();
		String protocol = req.getScheme();
	req.getServerPort();

	if (page != null && page.startsWith("/") && protocol != null && server != null)
	    url = "http://" + server + ":"  + getHttpPort() + page;	// a path: the next page is this filer's own
	else
	    addError("Cannot get next page");
    }

    /**
     * Raw mode prints plain lines. Otherwise each message plus a newline is URL-encoded and joined
     * into one gCmdError string.
     */
    private void
    printErrors()
    {
	if (errors.size() == 0) return;
	try
	{
	    if (raw_result)
	    {
		out.print("Error(s):\n");
		for (int i=0; i<errors.size(); i++)
		    out.print( ((String) errors.elementAt(i)) + "\n");
	    }
	    else
	    {
		out.print(
		    "<SCRIPT LANGUAGE=\"JavaScript\"> \n\t\t" +
		    "var gCmdError=\""
		);
		for (int i=0; i<errors.size(); i++)
		    out.print(
			URLEncoder.encode(((String) errors.elementAt(i)) + "\n"));
		out.print("\"\n</SCRIPT>");
	    }
	}
	catch (IOException e)
	{
	}
    }

    private void
    addError(String err)
    {
	errors.addElement(err);
    }

    public void
    doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
	doGet(request, response);
    }

    /**
     * Overriding service skips HttpServlet's method dispatch, so every HTTP method reaches doGet.
     */
    public void
    service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
		doGet(request, response);
    }
} // end of class NetCacheSystemCall
