/*
 * Serves an FCP report page: the shared report servlet builds the body, then two commands are
 * registered, one for FCP statistics and one for the adapter list, each as a label plus command
 * words.
 */
package netapp.fv.vdisk.report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewSimpleReportServlet;
import netapp.servlets.html.BodyTag;

/**
 * FCP Report implementation.
 */

public class FCPAdapter extends FilerViewSimpleReportServlet
{
	public  FCPAdapter() {
		super();
	}

	public String getTitle()
	{
		return "FCP Report";
	}

	public BodyTag getBody(HttpServletRequest req,HttpServletResponse resp)
	{
		BodyTag body = super.getBody(req,resp);
		addCommand("FCP Statistics", new String[] {"fcp", "stats"});
		addCommand("FCP Adapters", new String[] {"fcp", "show", "adapter"});
		return body;
	}
}
