/*
 * Shows the quota errors for one volume in a page that can be closed. getBody reads the "volume"
 * parameter into _volume, then addTitle and addQuotaErrors build the page from it, so _volume must
 * be set before either runs. addQuotaErrors sends a quota-status request for that volume and
 * prints either the returned quota-errors text or a fixed failure message in a preformatted block.
 */
package netapp.fv.volumes.quotas.manage;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.NaElement;
import netapp.util.Zapi;

public class QuotaErrors extends FilerViewServlet
{
	static final String	QUOTA_STATUS_API	= "quota-status";	// API to get quota status
	static final String QUOTA_ERRORS = "quota-errors";

	String _volume;
	String _breadcrumb;

	public String getTitle()
	{
		return "Quota Errors for Volume '" + sgml( _volume ) + "'";
	}

	void addTitle( BodyTag doc )
	{
		TableTag table = new TableTag();
		table.setWidth("100%");
		Tag td = table.newRow().newColumn();
		td.setAttribute("class", "head");
		td.add( "<b>"+ getTitle() + "</b>" );
		doc.add( table );
		doc.add("\n");
		doc.add( "<hr>" );
		doc.add("\n");
	}

	void addQuotaErrors( BodyTag doc, HttpServletRequest req )
	{
		NaElement request = new NaElement( "filer", QUOTA_STATUS_API );
		request.child_add_string( "volume", _volume );
	
		NaElement response = Zapi.api( "root", request );
	
		String errors;

		// A "failed" status replaces the error text with a fixed message, so the page still
		// renders.
		if ( response.attr_get( "status" ).equals( "failed" ) )
			errors = new String( "Error collecting quota errors" );
		else
			errors = response.child_string( QUOTA_ERRORS );

		doc.add( "<p><pre>\n" );
		doc.add( errors );
		doc.add( "</pre><p>\n" );

		doc.add( "<center>" );

		// The button closes the browser window through its onClick script.
		Tag closeButton = new InputTag( "button", "Close", "Close" );
		closeButton.setAttribute( "onClick", "javascript:window.close();" );
		doc.add( closeButton );
		doc.add( "</center>\n" );

	}

	public BodyTag getBody( HttpServletRequest req, HttpServletResponse resp )
	{
		BodyTag doc = super.getBody(req, resp);

		// Set before addTitle, because getTitle reads _volume for the heading.
		_volume = req.getParameter( "volume" );

		addTitle(doc);
		addQuotaErrors( doc, req );
		
		return doc;
	}
}
