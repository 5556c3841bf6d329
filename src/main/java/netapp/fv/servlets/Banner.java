/*
 * Builds the banner frame page. The head is the inherited one plus a linked stylesheet, and the
 * style block is replaced by an empty one. The inherited script gains helpSubmit and popupwin. The
 * body is a full-size table: the first row holds a logo cell spanning two rows and a header image,
 * and the second holds a search form and an About link. The form name helpForm and the input name
 * keywords set in getBody must match the document.helpForm.keywords lookup inside helpSubmit, or
 * the search sends nothing.
 */
package netapp.fv.servlets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.util.Filer;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.HeadTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.StyleTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

/**
 * Draws the top banner: FilerView logo, header image and Search Box.
 */
public class Banner extends FilerViewServlet
{
	static final String IMAGE_TOP_HEADER = "/na_admin/images/na_admin_topHeader_wide.gif";
	static final String IMAGE_LOGO_DFM   = "/na_admin/images/dfm-logo.gif";
	static final String IMAGE_HEAD_DFM   = "/na_admin/images/dfm-head.jpg";
	static final String IMAGE_SEARCH_DFM = "/na_admin/images/dfm-search.gif";

	//------------------------
	// INSTANCE METHODS
	//------------------------
	public HeadTag getHead(HttpServletRequest req, HttpServletResponse res)
	{
		// Starts from the parent's head so inherited tags are kept, and the stylesheet link is
		// appended after them.
		HeadTag head = super.getHead(req, res);

		// Stylesheet is linked, not embedded.
		Tag link = new Tag("link");
		link.setAttribute("href", "/na_admin/styles/dfm.css");
		link.setAttribute("rel", "stylesheet");
		link.setAttribute("type", "text/css");
		head.add("\n");
		head.add(link);
		head.add("\n");

		return head;
	}

	public StyleTag getStyle(HttpServletRequest req, HttpServletResponse res)
	{
		// Returns a new empty style tag rather than the inherited one, so no styles are embedded
		// and all styling comes from the linked stylesheet.
		return new StyleTag("text/css");
	}


	public ScriptTag getScript(HttpServletRequest req, HttpServletResponse res)
	{
		ScriptTag script = super.getScript(req, res);
		// helpSubmit escapes the keywords field into the help query string and opens the result in
		// the window named fvHelpResults, so repeat searches reuse that window. It returns false
		// so a link that returns its value does not follow its own href.
		script.add(
			"function helpSubmit() {\n" +
			"\thelpUrl = \"/api?api=/help/search&onsuccess=fv_help&onerror=fv_help\" +\n" +
			"\t\t\"&keywords=\" + escape(document.helpForm.keywords.value);\n" +
			"\thelpWin = window.open(helpUrl,'fvHelpResults');\n" +
			"\n" +
			"\treturn false;\n" +
			"}\n");
		script.add("\n");

		// Popup a window.
		script.add("function popupwin(str, params) {\n" +
			"var d = new Date();\n" +
			"var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
			"var w = window.open(str, nm, params);\n" +
			"w.mainWin = this;\n" +
			"w.focus();\n" +
			"}\n"
			);

		return script;
	}

	public BodyTag getBody(HttpServletRequest req, HttpServletResponse res)
	{
		BodyTag body = super.getBody(req, res);

		// The banner cells default to dark blue and switch to black when the Filer check below is
		// true.
		String color = "#101431"; // dark blue
		if (Filer.isIBM())
		{
			color = "black";
		}
		body.setBGColor(FilerView.DFM_BGCOLOR_GRAY);
		body.setAttribute("topmargin", "0");
		body.setAttribute("leftmargin", "0");
		body.setAttribute("marginwidth", "0");
		body.setAttribute("marginheight", "0");
		TableTag table = new TableTag();
		table.setWidth("100%");
		table.setHeight("100%");
		table.setBorder("0");
		table.setCellpadding("0");

		TableRowTag row1 = table.newRow();
		TableColumnTag tdbase = row1.newColumn();
		tdbase.setBGColor(color);
		tdbase.setAlign("right");
		tdbase.setVAlign("middle");
		tdbase.setWidth("210");
		// Because the logo cell spans both rows, the search row's single cell sits beside it,
		// under the header image.
		tdbase.setRowSpan(2); // spans two rows

		tdbase.add(new ImageTag(IMAGE_LOGO_DFM));

		tdbase = row1.newColumn();
		tdbase.setBGColor(color);
		tdbase.setAlign("left");
		tdbase.setVAlign("top");
		tdbase.add(new ImageTag(IMAGE_HEAD_DFM));

		//--- search box --------------------------------
		TableRowTag row3 = table.newRow();
		row3.setBGColor(FilerView.DFM_BGCOLOR_GRAY); // grey fill.
		TableColumnTag tdimg = row3.newColumn();
		tdimg.setAlign("left");
		tdimg.setClass("fc3");

		TableTag searchtable = new TableTag();
		searchtable.setWidth("100%");
		searchtable.setBorder("0");
		// The form's onsubmit runs helpSubmit; its name helpForm is what the script looks up.
		FormTag searchform = new FormTag("#");
		searchform.setAttribute("onsubmit","javascript:helpSubmit();");
		searchform.setName("helpForm");

		searchform.add(searchtable);
		tdimg.add(searchform);

		final String searchtext = "keywords";

		TableRowTag row4 = searchtable.newRow();
		tdbase = row4.newColumn();
		tdbase.setAlign("left");
		tdbase.setClass("fc3");

		// A large title text is added only under the same Filer check that picks the black banner
		// colour; otherwise this left cell stays empty.
		if (Filer.isIBM())
		{
			tdbase.add("<font size=+2>");
			tdbase.add("&nbsp;&nbsp;&nbsp;FilerView&reg;");
			tdbase.add("</font>");
		}

		tdbase = row4.newColumn();
		tdbase.setAlign("right");
		tdbase.setClass("subhead");

		// The field is named by searchtext ("keywords"), the name helpSubmit reads.
		Tag input = new InputTag("text",searchtext);
		input.setAttribute("size","10");
		input.setClass("form");
		tdbase.add(input);

		AnchorTag searcha = new AnchorTag("#");
		// Returning helpSubmit's false stops the browser from following "#" after the search
		// window opens.
		searcha.setOnClick("javascript:return helpSubmit();");
		ImageTag searchimg = new ImageTag(IMAGE_SEARCH_DFM);
		searchimg.setAlt("search help");
		searcha.add(searchimg);
		tdbase.add(searcha);

		tdbase.add("&nbsp;&nbsp;");

		AnchorTag abouta = new AnchorTag();
		abouta.add("<font color=\"black\">About</font>");
		// The About link opens the AboutBox servlet through popupwin in a resizable 450x390 window
		// with a status bar.
		abouta.setHref("javascript:popupwin('/servlets/netapp.fv.util.AboutBox', 'resizable=yes,status=yes,width=450,height=390');",false);
		tdbase.add(abouta);

		body.add(table);

		return body;
	}
}
