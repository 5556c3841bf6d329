/*
 * Renders a read-only page listing the filer's iSCSI portals. getBody first calls getInfo, which
 * stores the portal list in the portals field. buildPortalList then turns each list entry into an
 * escaped table row. Below a horizontal rule, a form with a Refresh submit button posts back to
 * the same resource, which rebuilds the page. Any IOException along the way is shown in the body
 * as a failed Result in place of the table.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.vdisk.util.iSCSItarget;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Result;

public class iSCSIPortalReport extends FilerViewRightPaneServlet
{
	final static String PARAM_REFRESH = "Refresh";

	/**
	 * Set by getInfo on each request and read by buildPortalList, so getInfo must run before the
	 * table is built.
	 */
	NaElement portals;

	private void addButtons(Tag tag)
	{
		   Tag ct = new Tag("center");
		   
		   InputTag refresh = new InputTag("submit", PARAM_REFRESH);  
		   refresh.setValue("Refresh");  
		   ct.add(refresh);  

	   tag.add(ct);
	}
	
	private void buildPortalList(DFMTableTag table) throws IOException
	{
		Enumeration e;
		DFMTableRowTag hdr;
		DFMTableRowTag row;

		table.setBorder("0");
		table.setWidth("100%");
		hdr = table.trHeader();
		hdr.th().add("IP address");
		hdr.th().add("TCP Port");
		hdr.th().add("Portal Group Tag");
		hdr.th().add("Interface");

		// Each child of the entries list becomes one row; an empty list leaves only the header
		// row.
		e = portals.child("iscsi-portal-list-entries").children().elements();
		while (e.hasMoreElements())
		{
			 NaElement p = (NaElement)e.nextElement();

			 row = table.tr();
			 row.td().add(escapeHtml(p.child_string("ip-address")));
			 row.td().add(escapeHtml(p.child_string("ip-port")));
			 row.td().add(escapeHtml(p.child_string("tpgroup-tag")));
			 row.td().add(escapeHtml(p.child_string("interface-name")));
		}

	}

	/**
	 * Replaces the five HTML-special characters with entities so filer values show as text in the
	 * cells. For example, a<b becomes a&lt;b, and null stays null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void getInfo(HttpServletRequest req) throws IOException
	{

		portals = iSCSItarget.getiSCSIPortals();
	}

	public String getTitle()
	{
		return "iSCSI Portal Addresses";
	}

	public BodyTag getBody(HttpServletRequest req, HttpServletResponse rsp)
	{
		BodyTag body = super.getBody(req,rsp);

		try
		{
			getInfo(req);

			DFMTableTag et = new DFMTableTag();
		   	body.add(et);
			buildPortalList(et);

			Tag formTag = new FormTag(getResource());
		    body.add(formTag);

		    formTag.add(new Tag("hr"));

			addButtons(formTag);

		}
		catch (IOException e)
		{
			Result r = new Result();
			r.setFailed();
			r.append(e.getMessage());

			addResult(body, r);
		}

		return body;
	}

}
