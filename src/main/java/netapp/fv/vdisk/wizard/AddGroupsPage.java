/*
 * Drives the wizard step that lists the initiator group mappings planned for a new LUN and lets
 * the user add or remove them. getPageContent renders hidden map_op and nuke_me fields, a script
 * defining doAdd and doRemove, and a table built from the lun_maps session values. Clicking a
 * remove link or the add button fills those fields and submits the form, and handleSubmission then
 * reads map_op. A remove edits the lun_maps session set and the pending new groups and redisplays
 * this page, while an add moves on to a group selection or creation page. handleNext goes to the
 * mappings page only when mappings exist, otherwise straight to the commit page.
 */
package netapp.fv.vdisk.wizard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Utilities;

public class AddGroupsPage extends BasePage {

	// constants
	private static final String MAP_OP_PARAM = "map_op";
	/**
	 * doAdd writes this value into map_op, and it is also the label and name of the add button, so
	 * handleSubmission's equals check depends on both uses being the same string.
	 */
	private static final String ADD_MAP = "Add Group";
	/**
	 * doRemove sets map_op to this value and sets the nuke_me field to the entry to drop; the
	 * field names must match the hidden inputs emitted in getPageContent.
	 */
	private static final String REMOVE_MAP = "remove";
	private static final String MAP_TO_REMOVE = "nuke_me";
	private static final String LIST_MSG = "The list below shows the initiator "
		+ "groups that the LUN will be mapped to after the wizard creates it. "
		+ "To add groups to the list, click on the " + ADD_MAP + " button. "
		+ "Otherwise, click on the Next button to continue.";

	public WizardPage handleBack(WizardServlet wiz, HttpServletRequest req) {
		this.clearErrorList();
		return new LUNParamsPage();
	}

	public WizardPage handleNext(WizardServlet wiz, HttpServletRequest req) {
		this.clearErrorList();
		if(hasMaps(wiz)) 
			return new LUNMappingsPage();
		else
			return new CommitPage();
	}

	/**
	 * Rebuilds lun_maps as a set without the given entry and writes it back. Matching uses String
	 * equality, so the value must equal a stored entry exactly. Passing through a HashSet also
	 * collapses duplicate entries and does not keep their order. If no lun_maps exist, nothing
	 * changes, including the pending groups.
	 */
	private void removeMapping(String lun_map, WizardServlet wiz) {
		String[] lun_maps = wiz.getSessionParamValues("lun_maps");
		if(lun_maps != null) {
			HashSet set = new HashSet(lun_maps.length);
			set.addAll( Arrays.asList(lun_maps) );
			set.remove( lun_map );
			wiz.setSessionParam("lun_maps", set);

			// the group of the removed mapping is also dropped
			// from the groups to be created:
			InitiatorGroupMapping mapping = 
				new InitiatorGroupMapping(lun_map);
			// The mapping string is parsed back into its group name so that the pending group is
			// discarded together with the mapping; a name not among the pending groups leaves them
			// as they were.
			String group_name = mapping.getGroupName();
			Hashtable groups = getNewGroupsFromSession(wiz);
			groups.remove( group_name );
			addNewGroupsToSession(groups, wiz);
		}
	}

	/**
	 * Dispatches on map_op, which doAdd or doRemove set before submitting the form; every branch
	 * except Add Group redisplays this page.
	 */
	public WizardPage handleSubmission(WizardServlet wiz, 
			HttpServletRequest req) {

		this.clearErrorList();

		// handle the map operation:
		String mapop = 
			req.getParameter(AddGroupsPage.MAP_OP_PARAM);
		// A missing or blank operation is logged and the page is redisplayed with no session
		// change.
		if( Utilities.isNullOrBlank(mapop) ) {
			ONTAP.syslog(7, "Required " +
					"parameter '" + AddGroupsPage.MAP_OP_PARAM +
					"' was empty or null.");
			return this;
		}
		else if( mapop.equals(AddGroupsPage.REMOVE_MAP) ) {
			// remove the selected mapping:
			String nuke_me = 
				req.getParameter(AddGroupsPage.MAP_TO_REMOVE);
			if(nuke_me != null) {
				this.removeMapping(nuke_me, wiz);
			}
			else {
				ONTAP.syslog(7, "Required " +
					"parameter '" + AddGroupsPage.MAP_TO_REMOVE +
					"' was null.");
			}
			return this;
		}
		else if( mapop.equals(AddGroupsPage.ADD_MAP) ) {
			// Adding branches on whether existing groups are available to choose from; without
			// any, the user goes straight to creating a new group.
			if(this.hasExistingGroups())
				return new ExistingOrNewPage();
			else 
				return new CreateNewGroupPage();
		}
		else {
			// Any other map_op value is logged and ignored.
			ONTAP.syslog(7, "Required " +
					"parameter '" + AddGroupsPage.MAP_OP_PARAM +
					"' had unsupported value '" + mapop + "'.");
			return this;
		}
	}   
	
	/**
	 * Builds a two-column table with a header row and then one row per lun_maps entry, holding the
	 * group name and a remove link whose href calls doRemove with the entry passed through
	 * replaceTabs. With no entries, a single row spanning both columns says that no groups were
	 * added.
	 */
	private TableTag getMapsTable(WizardServlet wiz) {
		TableTag table = new TableTag();
		table.setAttribute("width", "100%");
		table.setBorder("0");
		TableRowTag header = new TableRowTag();
		TableColumnTag grouphdr = new TableColumnTag();
		grouphdr.setAttribute("width", "55%");
		grouphdr.setAttribute("bgcolor", "#DDDDFF");
		grouphdr.setAttribute("align", "center");
		grouphdr.add("<b>Initiator Group</b>");
		header.add(grouphdr);
		TableColumnTag opshdr = new TableColumnTag();
		opshdr.setAttribute("width", "35%");
		opshdr.setAttribute("bgcolor", "#DDDDFF");
		opshdr.setAttribute("align", "center");
		opshdr.add("<b>Operations</b>");
		header.add(opshdr);
		table.add(header);
		// create the rows for each group we are to add:
		String[] lun_maps = wiz.getSessionParamValues("lun_maps");
		if( lun_maps != null && lun_maps.length > 0 ) {
			for(int i = 0; i < lun_maps.length; i++) {
				TableRowTag row = new TableRowTag();
				InitiatorGroupMapping mapping = 
					new InitiatorGroupMapping(lun_maps[i]);
				// group name:
				String group_name = mapping.getGroupName();
				// lun id:
				String lun_id = mapping.getLUN();
				if(lun_id.length() == 0)
					lun_id = "ANY";
				TableColumnTag group = new TableColumnTag();
				group.setAttribute("bgcolor", "#DDFFDD");
				group.add( group_name );
				row.add( group );
				// operations:
				TableColumnTag ops = new TableColumnTag();
				ops.setAttribute("bgcolor", "#DDFFDD");
				ops.setAttribute("align", "center");
				Tag remove = new AnchorTag();
				remove.setAttribute("href", "javascript:doRemove('" +
						this.replaceTabs(lun_maps[i]) + "')");
				remove.add("remove");
				ops.add( remove );
				row.add( ops );
				table.add( row );
			}
		}
		else {
			// no maps have been added:
			TableRowTag row = new TableRowTag();
			TableColumnTag col = new TableColumnTag();
			col.setAttribute("colspan", "2");
			col.setAttribute("align", "center");
			col.setAttribute("bgcolor", "#DDFFDD");
			col.add("No groups have been added.");
			row.add(col);
			table.add(row);
		}
		return table;
	}
	/**
	 * Wraps the mappings table and the Add Group button in a centered, 70% wide table inside a
	 * single row for the outer page table.
	 */
	private TableRowTag getMapsRow(WizardServlet wiz) {
		TableRowTag maps = new TableRowTag();
		TableColumnTag cell = new TableColumnTag();
		Tag center = new Tag("center");
		TableTag table = new TableTag();
		table.setBorder("0");
		table.setAttribute("width", "70%");
		TableRowTag row = new TableRowTag();
		TableColumnTag col = new TableColumnTag();
		col.setAttribute("width", "70%");
		col.setAttribute("align", "center");
		col.add( this.getMapsTable(wiz) );
		col.add( new Tag("br") );
		// add button:
		Tag add = new InputTag("button", ADD_MAP, ADD_MAP);
		// The button posts nothing itself; doAdd sets map_op to ADD_MAP and submits the form.
		add.setAttribute("onClick", "javascript:doAdd()");
		col.add(add);
		row.add(col);
		table.add(row);
		center.add(table);
		cell.add( center );
		maps.add( cell );
		return maps;
	}
	/**
	 * The functions address the form by the name _wizard_form_, so the page must be rendered
	 * inside a form of that name. They write into the hidden fields that getPageContent adds.
	 */
	public ScriptTag getScriptTag() { 
		// this tag defines the doRemove and doAdd functions
		// that remove and add mappings:
		ScriptTag ret = new ScriptTag();
		String form_name = "_wizard_form_";
		ret.addNL();
		ret.add("function doAdd() {\n" + 
				"  var wizform = document." + form_name + ";\n" +
				"  wizform." + AddGroupsPage.MAP_OP_PARAM +
					".value = '" +
				AddGroupsPage.ADD_MAP + "';\n" +
				"  wizform.submit();\n" +
				"}\n");
		ret.add("function doRemove( map ) {\n" +
				"  var wizform = document." + form_name + ";\n" +
				"  wizform." + AddGroupsPage.MAP_OP_PARAM + 
					".value = '" + 
					AddGroupsPage.REMOVE_MAP + "';\n" +
				"  wizform." + AddGroupsPage.MAP_TO_REMOVE + 
					".value = map;\n" +
				"  wizform.submit();\n" +
				"}\n");
		return ret;
	}
	public String getHeader(WizardServlet wiz, 
			HttpServletRequest req) {
		return "LUN Wizard: Add Initiator Groups";
	}
	/**
	 * Returns the page body in order: hidden fields, script, then a table holding a spacer, the
	 * instructions, another spacer and the mappings area. The hidden fields start empty, so each
	 * post carries only what the script sets.
	 */
	public List getPageContent(WizardServlet wiz,
			HttpServletRequest req) {
		List ret = new Vector();
		Tag br = new Tag("br");

		// the following hidden fields are necessary to set
		// the parameters to add/remove groups:
		ret.add( new InputTag("hidden", 
					AddGroupsPage.MAP_OP_PARAM,
					"") );
		ret.add( new InputTag("hidden",
					AddGroupsPage.MAP_TO_REMOVE,
					"") );

		// the scriptTag contains the doAdd and doRemove functions
		// which submit the appropriate forms for their actions:
		ret.add( this.getScriptTag() );

		TableTag table = new TableTag();
		table.setWidth("100%");
		// spacer:
		table.add( BasePage.getSpacerRow("1") );
		table.add( BasePage.getTextRow(LIST_MSG, "1") );
		// spacer:
		table.add( BasePage.getSpacerRow("1") );
		// group list area:
		table.add( this.getMapsRow(wiz) );
		ret.add( table );
		return ret;
	}
}
