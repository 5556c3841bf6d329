package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.vdisk.util.InitiatorGroup;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.UTF8;

/** The FilerView iGroup List servlet providing a view of your FCP and iSCSI initiator and group configuration details.
 * 
 *
 * @scope public
 */
public class IGroupList extends FilerViewRightPaneServlet {

	/** get page title
	 * @return page title */
	public String getTitle() {
		return "Manage Initiator Groups";
	}

	/** get group name link
	 * @scope private
	 * @param groupName group name
	 * @param groupIndex group index
	 * @return link to edit page */
	AnchorTag getGroupLink( String groupName, String groupIndex) {
		// Opens the edit page in update mode for the group at this index; groupName is the link
		// text.
		return hrefToPage("fv_vdisk_igroup_edit", groupName,
			"groupIndex=" + groupIndex +
			"&update=true");
	}

	/**
	 * Replaces the five HTML-special characters with entities, for example a<b becomes a&lt;b. s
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

	/** add a list of iGroups and associated details
	 * @scope private
	 * @param parent tag to add to */
	void addIGroupList(Tag parent) {
		Set<String> list;
		try {
			list = InitiatorGroup.getIGroupNames(true);
		} catch( IOException e ) {
			parent.add(getErrorTag(e));
			return;
		}

		DFMTableTag table = new DFMTableTag();
		table.setWidth("100%");

		DFMTableRowTag row = table.trHeader();
		row.th().add("Group");
		row.th().add("Type");
		row.th().add("Initiators");

		// A failed group lookup ends the list: the error is shown and the partly built table is
		// never added.
		for( Iterator<String> i = list.iterator(); i.hasNext();) {
			String name = (String)i.next();
			InitiatorGroup igroup;
			String groupIndex;
			
			try {
				igroup = InitiatorGroup.getFilerIGroupByName(name);
				groupIndex = igroup.getIndex();
			} catch( IOException e ) {
				parent.add(getErrorTag(e));
				return;
			}
			
			TableRowTag tr = table.tr();
			tr.setBGColor("#ddffdd");
	
			// The name is escaped before UnicodetoSGML; escaping afterwards would turn any '&'
			// that call emits into "&amp;".
			tr.newColumn().add(getGroupLink(UTF8.UnicodetoSGML(escapeHtml(name)), groupIndex));
			TableColumnTag td = tr.newColumn();
			td.setAlign("center");
			td.add(igroup.getType());

			td=tr.newColumn();
			// Each initiator name goes on its own line in the cell.
			for (String initiator : (Set<String>) igroup.getNodeNames(false)) {
				td.add(escapeHtml(initiator));
				td.add("<br>\n");
			}
		}
		parent.add(table);
	}

	/** add table with link to add an initiator group
	 * @scope private
	 * @param parent tag to add to */
	void addTopLinks(Tag parent) {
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
		td.add(hrefToPage("fv_vdisk_igroup_edit", "Add Initiator Group",
							"breadcrumb=" + _breadcrumb +
							"," +
							"Add"));
		
		// The two empty cells keep the Add link to one third of the row width.
		td = tr.newColumn();
		td.setAlign("center");
		td.setWidth("33%");

		td = tr.newColumn();
		td.setAlign("center");
		td.setWidth("33%");

		parent.add( table );
	}


	/** get body info */
	public BodyTag getBody(HttpServletRequest request, HttpServletResponse response) {

		BodyTag outer = super.getBody(request, response);

		try {
			// Refreshes the group data before listing. If the refresh fails, only the error is
			// shown.
			InitiatorGroup.refresh();
		} catch( IOException e ) {
			outer.add(getErrorTag(e));
			return outer;
		}
		
		// Must come before addRefreshForm, which writes the persisted parameters into the form.
		persist( request );
		addRefreshForm( outer, _persistentHT );

		Tag outer_table = new Tag("center");

		addTopLinks(outer_table);

		outer_table.add("<p>\n");

		addIGroupList(outer_table);


		outer_table.add( new Tag("hr") );
		addRefreshButton( outer_table );

		outer.add(outer_table);
		return outer;
	}

}
