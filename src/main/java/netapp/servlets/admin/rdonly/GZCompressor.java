/*
 * Serves a file under /vol/vol0/logs/ as a gzip-compressed download for a GET request. The src
 * parameter is checked for presence, its canonical path is checked against that directory, and the
 * file is opened, all before any header is set, so each failure ends with an error status and no
 * file body. The file is then copied in 4096-byte chunks through a GZIPOutputStream wrapped around
 * the response stream.
 */
package netapp.servlets.admin.rdonly;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.ONTAP;

/* 
 * Sends back a file GZIPed
 * takes one parameter
 * src: path of the file, which must lie in the logs directory
 */

public class GZCompressor extends HttpServlet {

	/** Process the HTTP Get request */
	public void doGet(HttpServletRequest request,
		HttpServletResponse response)
			     throws IOException, ServletException {

	    String src;
	    InputStream in;
	    ServletOutputStream out;

	    if ((src = request.getParameter("src")) == null) {
		response.sendError(HttpServletResponse.SC_BAD_REQUEST,
				   "Please specify the filename to download.");
		return;
	    }

	    String cpath;

	    // getCanonicalPath resolves . and .. segments and symbolic links, so
	    // /vol/vol0/logs/../etc/x is compared as /vol/vol0/etc/x and refused with 403.
	    if (!((cpath = new File(src).getCanonicalPath()).startsWith("/vol/vol0/logs/"))) {
		response.sendError(HttpServletResponse.SC_FORBIDDEN,
				   "You can only download from the logs directory." +
				   " You requested a download from: " + cpath);
		return;
	    }

	    try {
		in = new FileInputStream(src);
	    } catch (FileNotFoundException e) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "Error opening file " + src);
		return;
	    }

	    response.setContentType("application/x-gzip");
	    // When ONTAP.getAppliance() returns 2 and src starts with /logs/, the download name is the
	    // host name plus the file's base name with dots turned into underscores; for host filer1
	    // and src /logs/messages.0 it becomes filer1_messages_0.gz.
	    if (ONTAP.getAppliance() == 2 &&
		src.startsWith("/logs/")) {

		String hmoname = ONTAP.getHostName() + "_" +
		    src.substring( src.lastIndexOf('/') + 1).replace('.', '_');
		response.setHeader("Content-Disposition",
				   "attachment; filename=\"" + hmoname + ".gz\"");
	    } else 
		response.setHeader("Content-Disposition",
				   "attachment; filename=\"" + src + ".gz\"");
	    out = response.getOutputStream();
	    byte[] buf = new byte[4096];
	    int l = 0;

	    // Write the file out into a gzip compression stream
	    GZIPOutputStream gz = new GZIPOutputStream( out );
	    
	    while ( (l = in.read ( buf )) >= 0 ) {
		gz.write ( buf, 0, l );
	    }

	    // finish writes the gzip trailer; closing gz also closes the response output stream it
	    // wraps.
	    gz.finish();
	    gz.flush();
	    gz.close();
	    in.close();
	}
}
