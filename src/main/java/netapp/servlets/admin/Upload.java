package netapp.servlets.admin;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.util.NestedPairs;
import netapp.util.Pairs;
import netapp.util.RegistryPairs;
import netapp.util.UnZipIt;

/**
 * Stores an uploaded file and reports a status: 0 for success, 2 when meta is set without file, 4
 * when the upload or a package check fails. The result is rendered into the onsuccess or onerror
 * page, or output as plain API pairs.
 */
public class Upload extends AdminServlet
{

    public String getServletInfo()
    {
        return "Upload Servlet";
    }


    public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
    {
	RegistryPairs registryPairs = new RegistryPairs();
	Pairs macropairs = new NestedPairs(registryPairs);
	String errorMsg = null;
	String uploadedFileName = null;
	String status;
	Pairs upl_params = new Pairs();

	// upload the file and extract the CGI parameters
	try {
	    // extract parameters
	    UploadUtil uplUtil = new UploadUtil();
	    uploadedFileName = uplUtil.uploadIncoming(req);
	    upl_params = uplUtil.uploadParameters();
	} catch (Exception e) {
	    e.printStackTrace();
	    // If the upload throws, upl_params stays empty. No file, meta or page parameters are seen,
	    // and the output falls back to API pairs.
	    errorMsg = e.getMessage();
	}

	if (errorMsg == null)
	{
	    // upload succeeded
	    status = "0";
	}
	else
	{
	    // upload failed
	    macropairs.set("message", errorMsg);
	    status = "4";
	}
	macropairs.set("status", status);

	// Always copy the "file" parameter to the output, if present.
	String file = upl_params.get("file");
	if (null != file) {
	    macropairs.set("file", file);
	}

	// If the "meta" parameter was present, then the user wants
	// us to check for a valid upgrade package, and return info on
	// the result.
	String meta = upl_params.get("meta");
	// With meta=true the upload is checked as a package: first a zip test, then manifest
	// extraction. Each step runs only while status is still 0.
	if (null != meta && meta.equals("true")) {
	    // If there is no "file" parameter, then ...
	    if (status.equals("0") && null == file) {
		status="2";
		macropairs.set("status", status);
		macropairs.set("message", "Missing required parameter: file");
	    }
	    // If we got a "file" parameter, then ...
	    if (status.equals("0")) {
	    	try {
    		    netapp.util.UnZipIt.testZip (
			UploadUtil.incomingPathOf(file));
	    	} catch (IOException e) {
		    status = "4";
		    macropairs.set("status", status);
		    macropairs.set("message",
		    	"The uploaded software appears to be corrupted.  " +
		    	"Reason: " + e.getMessage());
	    	}
	    }
	    if (status.equals("0")) {
	    	try {
		    Pairs manifestPairs = UnZipIt.extractManifest (
			UploadUtil.incomingPathOf(file));

		    // all the manifest.xxxx node values
		    macropairs.addCGIEncodedValues(manifestPairs.toEncodedString());

		    // list of all manifest names, separated by '|'
		    Vector namesVector = manifestPairs.getNamesVector();
		    int i = 0;
		    // Names a and b give "a|b|manifestnames", so the list always ends with its own name.
		    String manifestNames ="";
		    while (i < namesVector.size())
		    {
		    manifestNames += (String)namesVector.elementAt(i++) + "|";
		    }
		    macropairs.set("manifestnames", manifestNames +
			"manifestnames");
	    	} catch (IOException e) {
		    status = "4";
		    macropairs.set("status", status);
		    macropairs.set("message",
			"The uploaded file is in a wrong format. "
		    	+ "Reason: " + e.getMessage());
	    	}
	    }
	}

	// If all the steps above succeeded, deliver the "onsuccess" HTML page,
	// otherwise, deliver the "onerror" HTML page.
	String htmlPage;
	if (status.equals("0")) {
	    htmlPage = upl_params.get("onsuccess");
	} else {
	    // cleanup: remove the upload file
	    htmlPage = upl_params.get("onerror");
	    // Any failure deletes the stored upload, including a complete upload rejected by the
	    // package checks.
	    if (null != uploadedFileName) {
		// use uploadedFileName instead of incomingPathOf(file) because file
		// may be not present in error conditiions (e.g. if we exit before
		// reading all of the request.
		File f2remove = new File(uploadedFileName);
		f2remove.delete();
	    }
	}
	// When the request named no page for this outcome, the pairs are written directly instead of
	// HTML.
	if (null == htmlPage) {
	    print_api_output(res, macropairs);
	    return;
	}

	try {
	    print_api_html(req, res, macropairs, htmlPage);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

} // end of class Upload
