/*
 * Servlet that stores an uploaded file with UploadUtil, then unpacks it with UploadUtil.unzipit.
 * It echoes progress as HTML and finishes with a link back to the servlets menu.
 */
package netapp.servlets.admin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadUnpack extends AdminServlet
{

    public String getServletInfo()
    {
        return "UploadUnpack Servlet";
    }

    public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
    {
	try
	{
	    // upload the file
	    UploadUtil uplUtil = new UploadUtil();
	    String	filename = uplUtil.uploadIncoming(req);
	    ServletOutputStream sos = res.getOutputStream();
	    res.setContentType("text/html");
	    // spit out some HTML (there's no macropairs at this point)
	    print_html_header(sos);
	    sos.println("<h2>Unpacking " + filename + " ...</h2><p>");

	    // actually unpack it
	    if (UploadUtil.unzipit(filename, sos, "/").size() == 0)
		sos.println("No files found!?  Is that really a zip file?");
	    sos.println("<h2>Done!</h2>");
	    sos.println("<p><a href=" + Parameters.mainmenu +
		">Return to the Servlets menu</a>");
	    print_html_footer(sos);
	} catch (Exception e) { e.printStackTrace();}
    }

}
