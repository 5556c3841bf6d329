/*
 * Holds the base servlet helpers that write responses: HTML page framing, a redirect-servlet
 * render, MML template expansion and encoded API output. print_api_html resolves a template under
 * a search path (from getTemplatePath, or a default), records usage unless asked not to, and
 * expands the template with the request pairs and credentials into a UTF-8 writer. If that fails,
 * it writes a diagnostic HTML page instead. isApi reads the "output" parameter to choose between
 * API and HTML output.
 */
package netapp.servlets.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.RedirectServlet;
import netapp.mml.MMLException;
import netapp.mml.Parser;
import netapp.mml.SearchPath;
import netapp.servlets.admin.BasicServlet;
import netapp.util.Credentials;
import netapp.util.Pairs;
import netapp.util.Usage;

public abstract class NetAppServlet extends HttpServlet {
 /**
  * Any non-empty value of this request parameter makes print_api_html skip Usage.recordMML.
  */
 private static final String NOUSAGE_PARAMETER = "nousagerecord";

  /**
   * Utility to print the start of an HTML page.
   */
  public void print_html_header(ServletOutputStream out) throws IOException {
    out.println("<HTML>");
    out.println("<HEAD>");
    out.println("<TITLE>" + getServletInfo() + "</TITLE>");
    out.println("</HEAD>");
    out.println("<BODY BGCOLOR=\"#FFFFFF\">");
    out.println("<img src=\"/na_admin/images/error.gif\" border=0>");
  }

  /**
   * Utility to print the end of an HTML page.
   */
  public void print_html_footer(ServletOutputStream out) throws IOException {
    out.println("</HTML>");
  }

  public String getTemplatePath( String templatePathKey )
  {
    // Returning null makes print_api_html fall back to its default search path.
    return null;
  }

  public void print_servlet_html(HttpServletRequest req, HttpServletResponse res, Pairs pairs, String className) throws IOException {
    ServletOutputStream out = res.getOutputStream();

    // An IOException passes through unchanged. Any other exception is printed and wrapped, so
    // callers only ever see IOException.
    try {
      RedirectServlet rs = new RedirectServlet();
       rs.setServlet(className);
       out.print(rs.toString(req, res));
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new IOException(e.toString());
    }
  }

  public void print_api_html(HttpServletRequest req, HttpServletResponse res, Pairs pairs,
                             String templateFile) throws IOException {

    ServletOutputStream out = res.getOutputStream();
    res.setContentType("text/html; charset=UTF-8");

    String key = "C";
    // With the null returned above, the search path becomes "etc/http/templates/C".
    String searchPath = getTemplatePath(key);
    if( null == searchPath )
        searchPath = "etc/http/templates/" + key;

    BufferedWriter  bw = null;
    Reader r = null;

    try {
        SearchPath sp = new SearchPath( searchPath);
        Parser parser = new Parser();
        // A name already ending in ".mml" is used as is, while "status" becomes "status.mml".
        if( true == templateFile.endsWith( ".mml" ) )
          r = sp.findFileReader(templateFile);
        else {
          r = sp.findFileReader(templateFile + ".mml");
        }

        String recordUsage = req.getParameter( NOUSAGE_PARAMETER );
        // Usage is recorded when the parameter is absent or empty, so "?nousagerecord=1"
        // suppresses it.
        if ( recordUsage == null
            || recordUsage.equals( "" )
        )
        {
          Usage.recordMML( templateFile );
        }

        // The no-cache headers are set before any body bytes are written.
        res.setHeader("Cache-control", "no-cache");
        res.setHeader("Pragma", "no-cache");
        OutputStreamWriter sw = null;
        try {
          sw = new OutputStreamWriter(out, "UTF8");
        }
        catch (UnsupportedEncodingException er) {
          // If the UTF8 name is rejected, the writer uses the platform default charset.
          sw = new OutputStreamWriter(out);
        }
        // These two entries are written into the caller's Pairs, so the template can read its own
        // location and name.
        pairs.set("mml.searchPath", searchPath );
        pairs.set("mml.currentPage", templateFile );
        bw = new BufferedWriter(sw);
        parser.expand(new BufferedReader(r), pairs, bw, new Credentials(req));
    }
    catch (MMLException me) {
      // On a template error, whatever was already expanded is flushed, and no error page is added.
      if( null != bw )
          bw.flush();
    }
    catch (FileNotFoundException e) {
        // A template missing from every search location leads here. The page lists the pairs and
        // request details, with the template name, pairs and request values passed through
        // BasicServlet.sgml.
        print_html_header(out);
        out.println("Unable to find template file " + BasicServlet.sgml(templateFile));
        out.println(BasicServlet.sgml(pairs.toEncodedString()));
        out.println("mml.searchPath = " + searchPath + "<BR>");
        out.println("RequestURI = " + BasicServlet.sgml(req.getRequestURI()) + "<BR>");
        out.println("ServletPath = " + BasicServlet.sgml(req.getServletPath()) + "<BR>");
        out.println("PathInfo = " + BasicServlet.sgml(req.getPathInfo()) + "<BR>");
        out.println("PathTranslated = " + BasicServlet.sgml(req.getPathTranslated()) + "<BR>");
        out.println("QueryString = " + BasicServlet.sgml(req.getQueryString()) + "<BR>");
        print_html_footer(out);
    }
    catch (Exception e) {
        print_html_header(out);
        out.println("Unable to expand template file " + BasicServlet.sgml(templateFile));
        out.println(BasicServlet.sgml(pairs.toEncodedString()));
        out.println("mml.searchPath = " + searchPath + "<BR>");
        out.println("RequestURI = " + BasicServlet.sgml(req.getRequestURI()) + "<BR>");
        out.println("ServletPath = " + BasicServlet.sgml(req.getServletPath()) + "<BR>");
        out.println("PathInfo = " + BasicServlet.sgml(req.getPathInfo()) + "<BR>");
        out.println("PathTranslated = " + BasicServlet.sgml(req.getPathTranslated()) + "<BR>");
        out.println("QueryString = " + BasicServlet.sgml(req.getQueryString()) + "<BR>");
        // The diagnostics here match the missing-file page, apart from the first line and the
        // printed stack trace.
        e.printStackTrace();	// the exception and its stack trace go to the filer's log, not to the client
        print_html_footer(out);
    }
    finally {
        // The reader is closed whether expansion succeeded or failed, but only if a file was
        // actually opened.
        if (null != r)
            r.close();
    }

}


  /**
   * Utility to print output from an Api in standard format.
   */
  public void print_api_output(HttpServletResponse res, Pairs outpairs) throws IOException {
      // Output uses toEncodedString without UTF-8 encoding.
      print_api_output(res, outpairs, false);
  }

  public void print_api_output(HttpServletResponse res, Pairs outpairs, boolean useUtf8) throws IOException {
      ServletOutputStream out = res.getOutputStream();
      // This content type marks the body as API output rather than HTML.
      res.setContentType("application/x-netapp-api");
      out.println(outpairs.toEncodedString(useUtf8));
  }

  /**
   * Answer true if request is api, otherwise false.
   */
  public boolean isApi(HttpServletRequest req) {
    // Defaults to false, so a request without an "output" parameter is treated as HTML.
    return isApi(req, false);
  }


  /**
   * Opens the path directly with FileReader, without any search path, adding ".mml" when it is
   * missing.
   */
  private Reader findTemplateFile( String templatePath ) throws FileNotFoundException
  {
    if( true == templatePath.endsWith( ".mml" ) )
      return new FileReader( templatePath );

    return new FileReader( templatePath + ".mml" );
  }
  /**
   * Answer true if request is api, false if html, or default if output parameter
   * is absent.
   */
  boolean isApi(HttpServletRequest req, boolean dflt){
    // "html" gives false, any other non-empty value such as "xml" gives true, and missing or empty
    // gives dflt.
    String s = req.getParameter("output");
    if ((s == null) || (s.equals(""))) {
      return dflt;
    } else {
      if (s.equals("html")) {
        return false;
      } else {
        return true;
      }
    }
  }

}
