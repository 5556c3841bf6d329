/*
 * Builds the LUN management page: it refreshes LUN data, then renders one table row per LUN with
 * an edit link, comment, size, status and map information. The HideMaps request parameter decides
 * whether the maps column lists each group : LUN ID pair or just yes/no. A hidden form carrying
 * the flipped HideMaps value lets the top link toggle that view. Each maps cell calls a mapLUN
 * script that fills a second hidden form and posts the LUN name to the map group list page.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.vdisk.util.LUN;
import netapp.fv.vdisk.util.LUNMap;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.UTF8;

/** The FilerView LUN management servlet.
 * 
 *
 * @scope public
 */
public class LunList extends FilerViewRightPaneServlet {
	/**
	 * True when the maps column lists each map rather than yes/no; getBody sets it on every
	 * request before any helper reads it, defaulting to true.
	 */
	boolean _showMaps = false;

	/**
	 * Serves both as the request parameter and as the toggle form's name, so the link in
	 * addTopLinks can reach the form as document.HideMaps.
	 */
	static final String PARAM_HIDE_MAPS = "HideMaps";

	/** get page title
	 * @return page title */
	public String getTitle() {
		return "Manage LUNs";
	}

	/** add form to turn map display on/off
	 * @scope private
	 * @param parent tag to add to */
	void addShowMapsForm(Tag parent) {
		FormTag show_maps = new FormTag(getURL());
		show_maps.setName(PARAM_HIDE_MAPS);
		// Works on a clone so the toggle value stays out of _persistentHT, which the refresh form
		// also uses. While maps are shown, the form carries HideMaps=1 so the next request hides
		// them; otherwise it drops the key so the next request shows them.
		Hashtable<String, String> h = (Hashtable<String, String>) _persistentHT.clone();
		if( _showMaps ) {
			h.put(PARAM_HIDE_MAPS, "1");
		} else h.remove(PARAM_HIDE_MAPS);
		show_maps.addHidden(h);
		parent.add(show_maps);
	}

	/** add table with links to add lun, and toggle map display
	 * @scope private
	 * @param parent tag to add to */
	void addTopLinks(Tag parent) {
		String showMaps;
		TableTag table = new TableTag();
		TableRowTag tr;
		TableColumnTag td;

		table.setWidth("100%");

		tr = table.newRow();

		// add a new link
		td = tr.newColumn();
		td.setWidth("33%");
		td.setAlign("center");
		td.setBGColor("#CECFD6");
		// The breadcrumb gains an Add entry after a comma.
		td.add(hrefToPage("fv_vdisk_edit", "Add New LUN",
							"breadcrumb=" + _breadcrumb +
							"," +
							"Add"));
		
		td = tr.newColumn();
		td.setAlign("center");
		td.setWidth("33%");

		td = tr.newColumn();
		td.setWidth("33%");
		td.setAlign("center");
		td.setBGColor("#CECFD6");

		if( _showMaps ) {
			showMaps = "Hide Maps";
		} else showMaps = "Show Maps";

		// Submits the HideMaps form from addShowMapsForm; the label names the action that
		// submission performs, e.g. Hide Maps while maps are shown.
		Tag link = new AnchorTag("javascript:document." + PARAM_HIDE_MAPS + ".submit();");
		link.add(showMaps);

		td.add(link);

		parent.add( table );
	}

	/** get lun name link
	 * @scope private
	 * @param lunName LUN name
	 * @param vdiskIndex LUN index
	 * @return link to edit page */
	AnchorTag getLunLink(String lunName, String vdiskIndex) {
		// lunName arrives already HTML-escaped; the index and update=true go in the query string.
		return hrefToPage("fv_vdisk_edit", lunName,
			"vdiskIndex=" + vdiskIndex +
			"&update=true");
	}

	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b&c becomes a&lt;b&amp;c; s
	 * must not be null.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	void addLunMapForm(Tag parent) {
		// The mapLUN script below fills vdiskName before posting; the breadcrumb extends the
		// current one with a Maps entry.
		FormTag lun_map = new FormTag("/servlets/netapp.fv.vdisk.maps.GroupList");
		lun_map.setName("mapLUN");
		lun_map.addHidden("breadcrumb",
							_breadcrumb +
							getBreadCrumbSeparator() +
							"Maps",
							true);
		lun_map.addHidden("vdiskName","");
		parent.add(lun_map);

		Tag script = new ScriptTag("javascript");
		script.add("function mapLUN(vdiskName) {\n" +
"    document.mapLUN.vdiskName.value = vdiskName;\n" +
"    document.mapLUN.submit();\n" +
"}");
		parent.add(script);
	}

	/**
	 * Writes into the anchor it is given, so the map text itself is the clickable link: one group
	 * : LUN ID line per map or yes when mapped, No Maps or no when unmapped, depending on
	 * _showMaps.
	 */
	void addMaps(Tag td, LUN lun) {
		if( lun.hasMaps() ){
			if( _showMaps ) {
				Set<LUNMap> filerMaps = lun.getMaps(true);
				for (LUNMap map: filerMaps) {
					td.add(escapeHtml(String.valueOf(map.getGroupName())) + "&nbsp;:&nbsp;" + map.getVirtualLUN());
					td.add("<br>");
				}
			} else {
				td.add("yes");
			}
		} else {
			if( _showMaps ) {
				td.add("<i>No Maps</i>");
			} else {
				td.add("no");
			}
		}
	}

	/**
	 * add a list of Luns and associated details
	 */
	void addLunList(Tag parent) {
		Set<String> list;
		try {
			list = LUN.getLUNNames(true);
		} catch( IOException e ) {
			parent.add(getErrorTag(e, e.getMessage()));
			return;
		}

		String mapsLabel;

		DFMTableTag table = new DFMTableTag();
		table.setWidth("100%");

		mapsLabel = "Maps";
		if( _showMaps ) mapsLabel += "<br>Group&nbsp;:&nbsp;LUN&nbsp;ID";

		DFMTableRowTag row = table.trHeader();
		row.th().add("LUN");	// Name
		row.th().add("Description");
		row.th().add("Size");
		row.th().add("Status");
		row.th().add(mapsLabel);	// Maps

		for( Iterator<String> i = list.iterator(); i.hasNext();) {
			String name = (String)i.next();
			TableRowTag tr;
			TableColumnTag td;
			LUN lun = null;
			String vdiskIndex = null;
			
			// A failed lookup of any one LUN abandons the whole table: the error tag is added, and
			// rows already built are never attached because the table is added only after the
			// loop.
			try {
				lun = LUN.getFilerLUNByName(name);
				vdiskIndex = lun.getIndex();
			} catch( IOException e ) {
				parent.add(getErrorTag(e, e.getMessage()));
				return;
			}

			tr = table.tr();
			tr.setBGColor("#ddffdd");

			tr.newColumn().add(getLunLink(UTF8.UnicodetoSGML(escapeHtml(name)), vdiskIndex));

			td = tr.newColumn();
			td.setAlign("center");
			String comment = lun.getComment();
			// An empty comment becomes a non-breaking space so the cell still renders.
			if( comment.length() == 0 ) comment = "&nbsp;";
			else comment = escapeHtml(comment);
			td.add(comment);

			td = tr.newColumn();
			td.setAlign("center");
			td.add(lun.getDisplaySize());

			td = tr.newColumn();
			td.setAlign("center");
			String status = lun.getStatus();
			// Any status other than online, including null, is shown greyed.
			if( !"online".equals(status)) status = "<font color=#808080>" + status + "</font>";
			td.add(status);

			td = tr.newColumn();
			td.setAlign("center");
			// The raw name is JavaScript-escaped here rather than HTML-escaped, because it becomes
			// a string argument to mapLUN.
			AnchorTag link = new AnchorTag("javascript:mapLUN(\"" + escapeJsString(name) + "\");");
			td.add(link);
			addMaps(link, lun);
		}
		parent.add(table);
	}

	/** Save the persistent state
	 * @param request client request */
	protected void persist(HttpServletRequest request) {
		super.persist(request);
		persist(request, PARAM_HIDE_MAPS);
	}

	/** get lun management page
	 * @param request client request
	 * @param response response to client */
	public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {
		BodyTag outer = super.getBody(request, response);

		try {
			// On failure the page holds only the error tag.
			LUN.refresh();
		} catch( IOException e ) {
			outer.add(getErrorTag(e, e.getMessage()));
			return outer;
		}

		// A present, non-blank HideMaps hides the maps; an absent or blank one shows them.
		if( !isNullOrBlank(request.getParameter(PARAM_HIDE_MAPS)) ) {
			_showMaps = false;
		} else _showMaps = true;

		// Must run before addRefreshForm and addShowMapsForm, because both read _persistentHT.
		persist( request );
		addRefreshForm( outer, _persistentHT );

		// Both hidden forms go into outer ahead of the table, since the toggle link and the map
		// links reach them by name.
		addShowMapsForm(outer);

		addLunMapForm(outer);

		Tag outer_table = new Tag("center");

		addTopLinks(outer_table);

		outer_table.add("<p>");

		addLunList(outer_table);

		outer_table.add(new Tag("hr"));
		addRefreshButton( outer_table );

		outer.add(outer_table);
		return outer;
	}
}
