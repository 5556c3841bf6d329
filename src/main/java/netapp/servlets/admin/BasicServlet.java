package netapp.servlets.admin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.html.SGMLEncoder;

/**
 * The base of the admin servlets: request parameters, HTML and URL
 * encoding, template files and page output.
 */
public class BasicServlet extends HttpServlet
{
    /** The contents of a file (a template or view of the filer). */
    public static StringBuffer getFile(String path) throws IOException
    {
	StringBuffer sb = new StringBuffer();
	Reader in = new InputStreamReader(new FileInputStream(path), "ISO-8859-1");
	try {
	    char[] buf = new char[4096];
	    int n;
	    while ((n = in.read(buf)) > 0)
		sb.append(buf, 0, n);
	} finally {
	    in.close();
	}
	return sb;
    }

    public static String getParameter(HttpServletRequest req, String name)
    {
	return req.getParameter(name);
    }

    public static String getParameter(HttpServletRequest req, String name, String dflt)
    {
	String value = req.getParameter(name);
	return value == null ? dflt : value;
    }

    /** URL-encodes s. */
    public static String encode(String s)
    {
	return s == null ? null : URLEncoder.encode(s);
    }

    /** s with the characters HTML gives a meaning to as entities. */
    public static String sgml(String s)
    {
	return s == null ? null : new SGMLEncoder().encode(s);
    }

    /** Sends an HTML page; its characters are single bytes (UTF-8 already). */
    public static void print(HttpServletResponse res, String page) throws IOException
    {
	res.setContentType("text/html");
	ServletOutputStream out = res.getOutputStream();
	out.write(page.getBytes("ISO-8859-1"));
	out.flush();
    }
}
