/*
 * Base for right-pane content pages. getBody looks up the menu node for getResource to fill
 * _breadcrumb and _help, then resets _persistentHT to hold just the breadcrumb and calls addTitle,
 * which renders both fields. getHead reads getHelp and getTitle to build template script
 * variables. These are instance fields, so they hold whatever the latest getBody call set, and
 * getHead sees the DEFAULT value or an earlier request's value unless getBody ran first. The
 * static helpers build result panels, links and breadcrumbs independently of that state.
 */
package netapp.fv.servlets;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.servlets.admin.BasicServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.PreTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.util.Result;
import netapp.util.ResultUnknownException;

public class FilerViewRightPaneServlet extends FilerViewServlet {
	public static final String BG_COLOR_TABLE_TITLE = "#ddddff";

	public static final String PARAM_BREADCRUMB = "breadcrumb";

	/**
	 * Sentinel held by _breadcrumb and _help until getBody overwrites them.
	 */
	static final String DEFAULT = "FilerViewRightPaneServlet-Default";

	protected String _breadcrumb = DEFAULT;
	protected String _help = DEFAULT;

	static final String REFRESH_FORM = "RefreshForm";
	/**
	 * Parameters kept for the page; getBody clears it on every call and the persist overloads add
	 * to it, with later puts replacing earlier values for the same key.
	 */
	protected Hashtable _persistentHT = new Hashtable();

	public static final String POPUPWIN_JS = "function popupwin(str, params) {\n" +
		"var d = new Date();\n" +
		"var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
		"var w = window.open(str, nm, params);\n" +
		"w.mainWin = this;\n" +
		"w.focus();\n" +
		"}\n";

	public FilerViewRightPaneServlet() {
	}

	//---- utils -----------------------------------------------------------------
	protected static String getParameterSuffix(String key, String forType) {
		// Returns null when the key lacks the prefix, else only the last character: key "vol3"
		// with forType "vol" gives "3", and "vol12" gives "2".
		if (! key.startsWith(forType))
			return null;

		return key.substring(key.length()-1);
	}

	/**
	 * Keys are full parameter names mapped to the first value of each; the table is empty when no
	 * name starts with type.
	 */
	protected Hashtable getPrefixParameters(HttpServletRequest req, String type) {
		Hashtable suffixHT = new Hashtable();
		for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
			String key = (String)names.nextElement();
			if (! key.startsWith(type)) {
				continue;
			}
			suffixHT.put(key, req.getParameter(key));
		}
		return suffixHT;
	}

	/**
	 * Copies every request parameter, keeping only the first value of a multi-valued one.
	 */
	protected void persist(HttpServletRequest req) {
		for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
			String key = (String)names.nextElement();
			String val = req.getParameter(key);

			_persistentHT.put(key, val);
		}
	}

	protected void persist(HttpServletRequest req, String key) {
		String val = req.getParameter(key);
		// Values rejected by isNull are skipped, so an absent parameter leaves an earlier stored
		// value in place.
		if (isNull(val))
			return;

		_persistentHT.put(key, val);
	}

	/**
	 * Keys and values are cast to String, so a non-String entry throws ClassCastException partway
	 * through the merge.
	 */
	protected void persist(Hashtable ht) {
		for (Enumeration keys = ht.keys(); keys.hasMoreElements(); ) {
			String key = (String)keys.nextElement();
			String val = (String)ht.get(key);

			_persistentHT.put(key, val);
		}
	}

    public void addRefreshForm(Tag tag, Hashtable ht) {
        // The form submits to getURL() with the pairs from ht as hidden fields. Its name,
        // REFRESH_FORM, is what addRefreshButton's onclick submits.
        FormTag refreshForm = new FormTag(getURL());

        refreshForm.setName(REFRESH_FORM);
        refreshForm.addHidden("dummy", "dummy");

        refreshForm.addHidden(ht);

        tag.add(refreshForm);
    }

    public void addRefreshButton(Tag tag) {
    	FormTag form = new FormTag("");
    	form.setName("burt81442");
    	// The button submits the form named REFRESH_FORM, so addRefreshForm must be added to the
    	// same page; the button's own form has an empty action and is never submitted.
    	InputTag button = new InputTag("button", "Refresh");
    	button.setValue("Refresh");
    	button.setAttribute("onclick", "javascript:document." + REFRESH_FORM +
    		".submit();");
    	form.add(button);
    	tag.add(form);
    }

    public static void addResult(Tag tag, Result result) {
	    TableTag t = new TableTag();
	    t.setCellpadding("5");
	    TableRowTag row = t.newRow();
        TableColumnTag tdbase = row.newColumn();
        tdbase.setVAlign("center");
        ImageTag img = new ImageTag();
        tdbase.add(img);

        String msg;
        try
        {
            // A false isOk is routed into the same catch as a ResultUnknownException raised in the
            // try, so both cases show the error icon and "Error".
            if (result.isOk() == false)
        	    throw new ResultUnknownException();
        	img.setSource("/na_admin/images/info.gif");
        	msg = "Success";
        } catch (ResultUnknownException ex)
        {
        	img.setSource("/na_admin/images/error.gif");
        	msg = "Error";
        }

	    tdbase = row.newColumn();
	    tdbase.setVAlign("center");
	    Tag b = new Tag("b");
	    b.add(msg);
	    tdbase.add(b);

	    tag.add(t);
	    // The result output follows the status table as preformatted text, then a horizontal rule.
	    tag.add(new PreTag(result.getOutput()));
	    tag.add("<hr>");
    }

    public static Hashtable tokensToHash(String input, String delim) {
    	Hashtable ht = new Hashtable();
    	if (isNull(input))
    		return ht;

    	// Each token becomes a key with an empty value, so duplicates collapse: "a,b,a" with ","
    	// gives keys a and b. Input rejected by isNull gives an empty table.
    	StringTokenizer st = new StringTokenizer(input, delim);
    	while (st.hasMoreTokens()) {
    		ht.put((String)st.nextToken(), "");
    	}

		return ht;
    }

    public static AnchorTag hrefToPage(String onSuccess, String linkText, String queryString) {
		AnchorTag at = new AnchorTag();
		StringBuffer sb = new StringBuffer();
		// Builds a javascript URL calling goToLocation. For example, hrefToPage("x", "Go", "a=1")
		// gives javascript:goToLocation('/api?api=/util/true&onsuccess=x&a=1'). The "&" and the
		// query string are appended only when isNull accepts queryString.
		sb.append("javascript:");
		sb.append("goToLocation('");
		sb.append("/api?api=/util/true");
		sb.append("&onsuccess="); sb.append(onSuccess);
		if (!isNull(queryString))
		{
			sb.append("&");
			sb.append(queryString);
		}
		sb.append("');");

		at.setHref(sb.toString(), false);
		at.add(linkText);

    	return at;
    }

    public static AnchorTag hrefToPage(String onSuccess, String linkText) {
    	return hrefToPage(onSuccess, linkText, null);
    }

    public static String getBreadCrumb(String resource) {

    	String breadCrumb = null;

		// Returns null when the menu lookup throws for any reason, such as no node matching the
		// resource.
		try {
			//---- create a menu ---------------------------------
			TreeMenu m = new TreeMenu();

			TreeNode root = m.getNodeByResource(resource);
			breadCrumb = root.getBreadCrumb();
		} catch (Exception e) {
			// do nothing
		}

		return breadCrumb;
    }

    public static String getBreadCrumbSeparator() {
    	return "<img src=/na_admin/images/arrow_right.gif border=0 align=absmiddle alt=Right Arrow />";
    }

	public String getHelp() {
		return _help;
	}

	public String getBreadCrumb() {
		return _breadcrumb;
	}

    //---- title -----------------------------------------------------------------
	public void addTitle(BodyTag body) {
		TableTag t = new TableTag();
		t.setWidth("100%");

		TableRowTag row = t.newRow();
		TableColumnTag tdbase = row.newColumn();
		tdbase.setAttribute("class", "head");

		StringBuffer sb = new StringBuffer();
		sb.append("<b>");
		sb.append(getTitle());
		sb.append("</b>");

		tdbase.add(sb.toString());

		ImageTag image = new ImageTag();
		tdbase.add("&nbsp;");
		// Uses the current _help, so getBody must set it before this runs.
		tdbase.add(getHelpLink(getHelp()));

        //--- breadcrumb
        row = t.newRow();
        tdbase = row.newColumn();
        tdbase.setAttribute("class", "info");
        // Adds the current _breadcrumb, which getBody may have set to null.
        tdbase.add(getBreadCrumb());

		body.add(t);
		body.add("\n");
		body.add("<hr>");
		body.add("\n");
	}

    /**
     * adds javascript from mmi files for the template
     */
	public HeadTag getHead(HttpServletRequest req, HttpServletResponse res) {
		HeadTag head = super.getHead(req, res);

		// The first template is appended raw and templ is then switched to the second file, so
		// each Error message names the file that failed. A load failure throws Error rather than
		// IOException.
		String templ = "/etc/http/admin/templates/C/fv_sgml.mmi";
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append((Object) BasicServlet.getFile(templ));
			templ = "/etc/http/admin/templates/C/fv_task.js";
		} catch (IOException e) {
			throw new Error ("could not load file: " + templ);
		}
		try {
			ScriptTag s = new ScriptTag("javascript");
			s.add(BasicServlet.getFile(templ).toString());
			s.add("\n");
			// The title is sgml-escaped before being placed in the quoted script string; the help
			// URL is inserted as is.
			s.add("var mmlTitle = \"" + BasicServlet.sgml(getTitle()) + "\";\n");
			s.add("var mmlBGColorTitle = \"#CECFD6\";\n");
			s.add("var mmlFGColorTitle = \"#000000\";\n");
			s.add("var mmlTitleFont = \"Arial\";\n");
			s.add("var mmlTitleFontSize = \"16pt\";\n");
			s.add("var mmlHelpURL = \"" + getHelp() + "\";\n");
			s.add("var mmlHelpDir = \"/na_admin/admin/fvhelp/C\";\n");
			s.add("\n");
			buffer.append(s.toString());
		} catch (IOException e) {
			throw new Error ("could not load file: " + templ);
		}
		head.add(buffer.toString());

		return head;
	}

	public BodyTag getBody(HttpServletRequest req, HttpServletResponse res) {
		//---- title -------------------------------------------

		BodyTag body = super.getBody(req, res);
		try {
			//---- create a menu ---------------------------------
			TreeMenu m = new TreeMenu();

			// When the resource has a menu node, both breadcrumb and help come from it. Any
			// exception goes to the catch, where _help keeps its previous value.
			TreeNode root = m.getNodeByResource(getResource());

			_breadcrumb = root.getBreadCrumb();
			_help = root.getHelp();
		} catch (Exception e) {
			// No matching menu item: at the very least, set the breadcrumb, if it was passed in.
			String crumb = req.getParameter(PARAM_BREADCRUMB);
			// The fallback breadcrumb from the request is sgml-escaped because it is rendered as
			// page content; it is null when the parameter is absent.
			_breadcrumb = (crumb == null) ? null : BasicServlet.sgml(crumb);
		}

		//---- add persistence -------------------------------
		_persistentHT.clear();

		if (_breadcrumb != null) {
			_persistentHT.put(PARAM_BREADCRUMB, _breadcrumb);
		}

		// addTitle runs last because it reads the title, help and breadcrumb values set above.
		addTitle(body);

		return body;
	}

}
