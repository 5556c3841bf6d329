/*
 * Serves a page that embeds an applet named by the code request parameter. getHead must run before
 * the title, breadcrumb, help and usage methods, because it stores the code they read. Those
 * methods look the code up in a freshly built TreeMenu and fall back to a fixed default string on
 * any failure. getBody rereads the parameters itself and builds the applet tag, passing a token
 * taken from the Authorization header.
 */
package netapp.servlets.tree;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AppletTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ParamTag;
import netapp.servlets.util.ApiObject;
import netapp.util.Usage;

public class AppletServlet extends FilerViewRightPaneServlet
{
	//===================================================================
	// Public Constants
	//===================================================================
	public static final String PARAM_WIDTH = "width";

	public static final String PARAM_HEIGHT = "height";

	public static final String PARAM_CODE = "code";

	public static final String PARAM_POPUP = "popup";

	final static String DEFAULT = "AppletServletDefault";

	final static String FILERVIEW_APPLET = "fvapplet";

	//===================================================================
	// Private Members
	//===================================================================

	private String _code; // code parameter

	private boolean _isPopup = false;

	protected void recordUsage()
	{
		// Nothing is recorded until getHead has stored a code.
		if ( _code == null )
			return;

		// Slashes become dots, e.g. a/b/Applet is recorded as a.b.Applet.
		String applet = _code.replace( '/', '.' );
		Usage.recordApplet( applet );
	}

	/**
	 * Returns null when the lookup throws, since every exception is swallowed. Callers rely on the
	 * resulting NullPointerException being caught as well.
	 */
	TreeNode getTreeNode()
	{
		TreeNode node = null;
		try
		{
			TreeMenu menu = new TreeMenu();
			node = menu.getNodeByResource( _code );
		} catch ( Exception e )
		{}

		return node;
	}

	/**
	 * Any failure, including a null node, yields DEFAULT. The breadcrumb and help getters follow
	 * the same pattern.
	 */
	public String getTitle()
	{
		String title = DEFAULT;
		try
		{
			title = getTreeNode().getTitle();
		} catch ( Exception we )
		{}

		return title;
	}

	public String getBreadCrumb()
	{
		String breadcrumb = DEFAULT;
		try
		{
			breadcrumb = getTreeNode().getBreadCrumb();
		} catch ( Exception we )
		{}

		return breadcrumb;
	}

	public String getHelp()
	{
		String help = DEFAULT;
		try
		{
			help = getTreeNode().getHelp();
		} catch ( Exception we )
		{}

		return help;
	}

	public HeadTag getHead( HttpServletRequest req, HttpServletResponse resp )
	{
		_code = BasicServlet.getParameter( req, PARAM_CODE, "" );
		_isPopup = !FilerViewServlet.isNullOrBlank( BasicServlet.getParameter( req, PARAM_POPUP ) );

		return super.getHead( req, resp );
	}

	public BodyTag getBody( HttpServletRequest req, HttpServletResponse res )
	{
		String token = ApiObject.getToken( req.getHeader( "Authorization" ) );

		// The defaults passed for width and height are 520 and 470.
		String width = BasicServlet.getParameter( req, PARAM_WIDTH, "520" );
		String height = BasicServlet.getParameter( req, PARAM_HEIGHT, "470" );
		String code = BasicServlet.getParameter( req, PARAM_CODE, "" );
		// Popup mode is on when isNullOrBlank rejects the popup parameter. It is worked out here
		// independently of the field that getHead sets.
		boolean isPopup = !FilerViewServlet.isNullOrBlank( BasicServlet.getParameter( req, PARAM_POPUP ) );

		BodyTag body = null;
		// A popup takes its body from a separately constructed servlet instance rather than from
		// this class's parent chain.
		if ( isPopup )
			body = new FilerViewServlet().getBody( req, res );
		else
			body = super.getBody( req, res );

		body.setBGColor( "#FFFFFF" );
		body.setAttribute( "topmargin", "0" );
		body.setAttribute( "leftmargin", "0" );
		body.setAttribute( "marginwidth", "0" );
		body.setAttribute( "marginheight", "0" );
		body.add( "\n" );
		AppletTag applet = new AppletTag( FILERVIEW_APPLET );
		applet.setMayscript();
		applet.setAlt( FILERVIEW_APPLET );
		applet.setCodebase( "/na_admin/classes" );
		applet.setArchive( "netapp.zip" );
		applet.setCode( code );
		applet.setWidth( width );
		applet.setHeight( height );
		applet.add( new ParamTag( "regularfontsize", "15" ) );
		applet.add( "\n" );
		applet.add( new ParamTag( "fixedfontsize", "15" ) );
		applet.add( "\n" );
		applet.add( new ParamTag( "token", token ) );
		applet.add( "\n" );
		body.add( applet );
		body.add( "\n" );

		return body;
	}
}
