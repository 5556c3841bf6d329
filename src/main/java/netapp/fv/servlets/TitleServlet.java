/*
 * Renders the title frame of a page: a full-size table with the page title, a help icon and a
 * breadcrumb trail, plus the stylesheet and the helpwin script that the help link calls. getBody
 * drives each request. It resets the shared _title, _breadcrumb and _help fields to DEFAULT, fills
 * them from the menu entry named by the page parameter, and lets the help, title and breadcrumb
 * parameters override them. getHead and getTable then read those fields, so they must run after
 * getBody has set them.
 */
package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.StyleTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.html.TitleTag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.util.UTF8;

public class TitleServlet extends FilerViewServlet {
    public final static String PARAM_PAGE        = "page";
    public final static String PARAM_HELP        = "help";
    public final static String PARAM_TITLE       = "title";
    public final static String PARAM_BREADCRUMB  = "breadcrumb";

    /**
     * Placeholder that getBody puts into title, breadcrumb and help before each request, so values
     * from an earlier request never carry over.
     */
    final static String DEFAULT = "TitleServletDefault";

    String _page = "title_servlet_default";
    protected String _help;
    protected String _title;
    protected String _breadcrumb;

    public  String getTitle()          { return _title; }

    /**
     * Turns a comma-separated trail into SGML-escaped segments joined by the right-pane separator.
     * For example, "A,B,C" becomes "A" + sep + "B" + sep + "C". Input without commas is only
     * escaped. breadCrumbs must not be null.
     */
    String expandBreadCrumb(String breadCrumbs) {
	if (breadCrumbs.indexOf(",") == -1) {
	    return UTF8.UnicodetoSGML(breadCrumbs);
	}
	StringBuffer tmp = new StringBuffer();
	int start = 0;
	int comma;
	while ((comma = breadCrumbs.indexOf(',', start)) != -1) {
	    tmp.append(UTF8.UnicodetoSGML(breadCrumbs.substring(start, comma)));
	    tmp.append(FilerViewRightPaneServlet.getBreadCrumbSeparator());
	    start = comma + 1;
	}
	tmp.append(UTF8.UnicodetoSGML(breadCrumbs.substring(start)));
	return tmp.toString();
    }

    private static String toJsStringChars(String value) {
	String s = String.valueOf(value);
	StringBuffer out = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
		|| (c >= '0' && c <= '9') || "/._-".indexOf(c) >= 0) {
		out.append(c);
	    } else {
		String hex = Integer.toHexString(c);
		out.append("\\u");
		for (int p = hex.length(); p < 4; p++) {
		    out.append('0');
		}
		out.append(hex);
	    }
	}
	return out.toString();
    }

    public String getBreadCrumb() { 
        return _breadcrumb; 
    }
    public String getPage()       {
        return _page; 
    }
    /**
     * Looks the page up in the menu tree and copies its short breadcrumb, title and help. If the
     * lookup throws, the fields assigned before the failure keep their new values and the rest
     * keep their earlier ones.
     */
    public void   setPage( String page ){
        _page = page;
	try {
	    TreeMenu menu = new TreeMenu();
	    TreeNode node = menu.getNodeByResource(_page);
	    _breadcrumb      = node.getBreadCrumbShort();
	    _title           = node.getTitle();
	    _help            = node.getHelp();
	} catch (Exception e) {
	    // ignore
	}
    }
    
    /**
     * Builds one CSS declaration block with fixed background and text colours. Each font property
     * is emitted only when its argument is non-null.
     */
    String getStyleTemplate(String name, String value, String param3) {
	StringBuffer ret = new StringBuffer();
	ret.append("\t{"); 		ret.append("\n");
	ret.append("\t\t" + "background-color: #CECFD6;");ret.append("\n");
	ret.append("\t\t" + "color: #000000;");	ret.append("\n");
	if (name != null) {
	    ret.append("\t\t" + "font-family: "+ name + ";"); 		ret.append("\n");
	}
	if (value != null) {
	    ret.append("\t\t" + "font-size: " + value + ";" ); ret.append("\n");
	}
	if (param3 != null) {
	    ret.append("\t\t" + "font-weight: " + param3 + ";" ); ret.append("\n");
	}
	ret.append("\t}"); 	ret.append("\n");
	return ret.toString();
    }

    String getStyleTemplate(String f, String v) {
	return getStyleTemplate(f, v, null);
    }

    String getStyleTemplate(String f) {
	return getStyleTemplate(f, null, null);
    }

    // Starts a javascript
    AnchorTag getHelp() {
	AnchorTag tmp = new AnchorTag();
	// _help is escaped because it is placed inside a quoted JavaScript string in the URL.
	tmp.setHref("javascript:helpwin('/na_admin/admin/fvhelp/C/"+toJsStringChars(_help)+"');");

	
	ImageTag ret = new ImageTag();
	ret.setSize("25", "25");
	ret.setBorder( "0");
	ret.setAlign("absmiddle");

	ret.setSource("/na_admin/images/helpItem25x25.gif");
	tmp.add(ret);
	return tmp;
    }

    public ScriptTag getScript(HttpServletRequest request,
			       HttpServletResponse response) {
	ScriptTag ret = super.getScript(request, response);
	// Every call uses the window name "fvhelpwin", so repeated help clicks load into the same
	// browser window and bring it to the front.
	ret.add("function helpwin(str, params) {\n"+
		"  var nm = \"fvhelpwin\";\n"+
		"  var WizardWindow = window.open(str,nm,params);\n"+
		"  WizardWindow.focus();\n"+
		"}\n");
	return ret;
    }

    public HeadTag getHead( HttpServletRequest request,
                            HttpServletResponse response) {
	HeadTag ret = super.getHead(request, response);

	// Get Title
	Tag    t = new TitleTag();
	t.add(UTF8.UnicodetoSGML( getTitle() ));
	ret.add(t);

	return ret;
    }
    
    // CSS1
    public StyleTag getStyle(HttpServletRequest request,
			     HttpServletResponse response) {
	// The TD class names here must match the CLASS attributes that getTable sets.
	StyleTag ret = new StyleTag("text/css");

	ret.add("BODY");
	ret.add(getStyleTemplate("Arial"));

	ret.add("TD.breadcrumb");
	ret.add(getStyleTemplate("Arial", "x-small"));

	ret.add("TD.title");
	ret.add(getStyleTemplate("Arial", "small"));

	ret.add("TD.bigger-title");
	ret.add(getStyleTemplate("Arial", "16pt", "bold"));

	return ret;
    }

    /**
     * Row one has three columns at 10/80/10 percent, with the title and help icon centred. Row two
     * spans all three columns and holds the expanded breadcrumb.
     */
    TableTag getTable() {
	TableTag ret = new TableTag();
	ret.setWidth("100%");
	ret.setHeight("100%");

	ret.setBorder("0");

	TableRowTag r = ret.newRow();
	r.setVAlign("center");
	r.setAlign( "center");
	r.setAttribute("CLASS", "title");

	TableColumnTag ts = r.newColumn();
	ts.setWidth("10%");
	ts.add("&nbsp;");

	TableColumnTag c = r.newColumn();
	c.setWidth("80%");
	c.setVAlign("center");
	c.setAttribute("CLASS", "bigger-title");
	c.add(UTF8.UnicodetoSGML(getTitle()));
	c.add("&nbsp;");
	c.add("&nbsp;");
	c.add("&nbsp;");
	c.add(getHelp());

	TableColumnTag ts1 = r.newColumn();
	ts1.setWidth("10%");
	ts1.add("&nbsp;");

	TableRowTag r1 = ret.newRow();
	r1.setVAlign("bottom");
	r1.setAlign("left");
	TableColumnTag b = r1.newColumn();
	b.setColSpan(3);
	b.setAttribute("CLASS", "breadcrumb");
	b.add(expandBreadCrumb(_breadcrumb));

	return ret;
    }

    /**
     * Synchronized because the fields filled here are instance state that getTable reads.
     * Concurrent requests on this servlet would otherwise mix their titles.
     */
    public synchronized BodyTag getBody( HttpServletRequest request,
                            HttpServletResponse response) {
	BodyTag tag = super.getBody( request, response);
	_title        = DEFAULT;
	_breadcrumb  = DEFAULT;
	_help         = DEFAULT;

	// Get page name, help, title and breadcrumb
	String par = getParameter(request, PARAM_PAGE);
	// The menu lookup runs first so that the explicit parameters below can override what it
	// supplies.
	if (!isNullOrBlank(par)) {
	    setPage(par);
	}

	par = getParameter(request, PARAM_HELP);
	if (!isNullOrBlank(par)) {
	    _help = par;
	}

	par = getParameter(request, PARAM_TITLE);
	if (!isNullOrBlank(par)) {
	    _title = par;
	}

	par = getParameter(request, PARAM_BREADCRUMB);
	if (!isNullOrBlank(par)) {
	    _breadcrumb = par;
	}
	
	// Add table
	tag.add(getTable());

	return tag;
    }

}
