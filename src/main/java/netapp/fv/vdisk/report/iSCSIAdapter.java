/*
 * Serves an iSCSI report page built by the shared report servlet, with five sections: status, node
 * name, alias, portal list and statistics. Each addCommand call pairs a section label with its
 * command words, e.g. "iscsi portal show".
 */
package netapp.fv.vdisk.report;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewSimpleReportServlet;
import netapp.servlets.html.BodyTag;

/**
 * iSCSI Report implementation.
 */

public class iSCSIAdapter extends FilerViewSimpleReportServlet
{
	public  iSCSIAdapter() {
		super();
	}

	public String getTitle()
	{
		return "iSCSI Report";
	}

    public BodyTag getBody(HttpServletRequest req,HttpServletResponse resp)
	{
		BodyTag body = super.getBody(req,resp);
		addCommand("iSCSI Status", new String[] {"iscsi", "status"});
		addCommand("iSCSI Nodename", new String[] {"iscsi", "nodename"});
		addCommand("iSCSI Alias", new String[] {"iscsi", "alias"});
		addCommand("iSCSI Portal Show", new String[] {"iscsi", "portal", "show"});
		addCommand("iSCSI Statistics", new String[] {"iscsi", "stats"});
		return body;
	}
}
