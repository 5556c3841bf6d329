/*
 * Drives the wizard step where the user collects the initiators for a new initiator group, kept in
 * the wwns session values. The page renders hidden wwn_op and nuke_me fields, a script with doAdd
 * and doRemove, and a table of the current initiators. handleSubmission reads wwn_op and either
 * removes one initiator and redisplays the page, or opens an FCP or iSCSI initiator entry page
 * chosen by the new_group_type session value. handleNext requires at least one initiator. It then
 * records the group from the new_group, new_group_type and new_group_os session values, maps it to
 * the LUN with an empty LUN id, clears the working values and moves on to the group list page.
 */
package netapp.fv.vdisk.wizard;

import java.util.Arrays;
import java.util.HashSet;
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

public class AddInitiatorsPage extends BasePage {

	// constants:
	private static final String WWN_OP_PARAM = "wwn_op";
	/**
	 * doAdd writes this value into wwn_op and handleSubmission compares against it; getWWNsRow
	 * uses the same literal for the button.
	 */
	private static final String ADD_WWN = "Add Initiator";
	/**
	 * doRemove sets wwn_op to this value and sets nuke_me to the initiator to drop; both names
	 * must match the hidden inputs added in getPageContent.
	 */
	private static final String REMOVE_WWN = "remove";
	private static final String WWN_TO_REMOVE = "nuke_me";

	public WizardPage handleBack(WizardServlet wiz, HttpServletRequest req) {
		// return to the group creation page:
		return new CreateNewGroupPage();
	}

	/**
	 * Refuses to advance when no initiators were collected, returning this page with an error that
	 * getPageContent renders in its error row.
	 */
	public WizardPage handleNext(WizardServlet wiz, HttpServletRequest req) {
		this.clearErrorList();
		
		// retrieve some info we need to make the group:
		String[] inits = wiz.getSessionParamValues( "wwns" );
		if(inits == null || inits.length == 0) {
			this.addError("You must add at least one " +
			       	"initiator to the group");
			return this;
		}
		
		// create a new group:
		String name = wiz.getSessionParam("new_group");
		String initType = 
			wiz.getSessionParam("new_group_type");
		String platform = 
			wiz.getSessionParam("new_group_os");
		HashSet inits_set = new HashSet();
		inits_set.addAll( Arrays.asList(inits) );
		// The initiators are passed as a set, so repeated entries collapse into one.
		addNewGroupToSession(name, initType, platform, inits_set, wiz);
		
		// map the new group to the LUN:
		this.addLUNMappingToSession(name, "", wiz);
		
		// remove the session parameters we don't need anymore:
		wiz.removeSessionParam( "new_group" );
		// The working values are cleared only after the group and its mapping are stored. As a
		// result, the next group started in this wizard begins with no wwns, and addWWN stores its
		// first value fresh.
		wiz.removeSessionParam( "new_group_type" );
		wiz.removeSessionParam( "wwns" );
		
		return new AddGroupsPage(); 
	}

	/**
	 * Adds one initiator to wwns. The first value is stored as a single string. Later values are
	 * added by rebuilding a set from the stored values plus the new one, so adding a value already
	 * present leaves the contents the same, though their order may change.
	 */
	static void addWWN(String wwn, WizardServlet wiz) {
		String[] wwns = wiz.getSessionParamValues("wwns");
		if(wwns == null)
			wiz.setSessionParam("wwns", wwn);
		else {
			HashSet set = new HashSet(wwns.length + 1);
			set.addAll( Arrays.asList(wwns) );
			set.add(wwn);
			wiz.setSessionParam("wwns", set);
		}  
	}

	/**
	 * Drops the given initiator by exact string match and writes the rest back as a set; with no
	 * wwns stored, it does nothing.
	 */
	private void removeWWN(String wwn, WizardServlet wiz) {
		String[] wwns = wiz.getSessionParamValues("wwns");
		if(wwns != null) {
			HashSet set = new HashSet(wwns.length);
			set.addAll( Arrays.asList(wwns) );
			set.remove( wwn );
			wiz.setSessionParam("wwns", set);
		}
	}

	/**
	 * Dispatches on wwn_op, which the page script sets before submitting; every branch except Add
	 * Initiator redisplays this page.
	 */
	public WizardPage handleSubmission(WizardServlet wiz, HttpServletRequest req) {
		this.clearErrorList();
		
		// handle the wwn operation:
		String wwnop = 
			req.getParameter(AddInitiatorsPage.WWN_OP_PARAM);
		// A missing or blank operation is logged and the page is redisplayed with no session
		// change.
		if( Utilities.isNullOrBlank(wwnop) ) {
			ONTAP.syslog(7, "Required " +
					"parameter '" + AddInitiatorsPage.WWN_OP_PARAM +
					"' was empty or null.");
			return this;
		}
		else if( wwnop.equals(AddInitiatorsPage.REMOVE_WWN) ) {
			// remove the selected initiator:
			String nuke_me = 
				req.getParameter(AddInitiatorsPage.WWN_TO_REMOVE);
			if(nuke_me != null) {
				this.removeWWN(nuke_me, wiz);
			}
			else {
				ONTAP.syslog(7, "Required " +
					"parameter '" + AddInitiatorsPage.WWN_TO_REMOVE +
					"' was null.");
			}
			return this;
		}
		else if( wwnop.equals(AddInitiatorsPage.ADD_WWN) ) {
			String type = 
				wiz.getSessionParam("new_group_type");
			// The comparison is case-sensitive, so any value other than exactly FCP leads to the
			// iSCSI entry page.
			if( type.equals("FCP") ) 
				return new FCPInitiatorPage( );
			else 
				return new ISCSIInitiatorPage( );
		}
		else {
			// Unknown operations are logged and ignored.
			ONTAP.syslog(7, "Required " +
					"parameter '" + AddInitiatorsPage.WWN_OP_PARAM +
					"' had unsupported value '" + wwnop + "'.");
			return this;
		}
	}   

	/**
	 * Builds the initiator table: a header row, then one row per wwns value holding the name and a
	 * remove link whose href calls doRemove with that value inside single quotes. With no values,
	 * a single row spanning both columns says that none were added.
	 */
	private TableTag getWWNsTable(WizardServlet wiz) {
		TableTag table = new TableTag();
		table.setAttribute("width", "100%");
		table.setBorder("0");
		TableRowTag header = new TableRowTag();
		TableColumnTag nameheader = new TableColumnTag();
		nameheader.setAttribute("width", "65%");
		nameheader.setAttribute("bgcolor", "#DDDDFF");
		nameheader.setAttribute("align", "center");
		nameheader.add("<b>World Wide Name</b>");
		header.add(nameheader);
		TableColumnTag opshdr = new TableColumnTag();
		opshdr.setAttribute("width", "35%");
		opshdr.setAttribute("bgcolor", "#DDDDFF");
		opshdr.setAttribute("align", "center");
		opshdr.add("<b>Operations</b>");
		header.add(opshdr);
		table.add(header);
		// create the rows for each initiator we are to add:
		String[] wwns = wiz.getSessionParamValues("wwns");
		if( wwns != null && wwns.length > 0 ) {
			for(int i = 0; i < wwns.length; i++) {
				TableRowTag row = new TableRowTag();
				// wwn:
				TableColumnTag name = new TableColumnTag();
				name.setAttribute("bgcolor", "#DDFFDD");
				name.add( wwns[i] );
				row.add( name );
				// operations:
				TableColumnTag ops = new TableColumnTag();
				ops.setAttribute("bgcolor", "#DDFFDD");
				ops.setAttribute("align", "center");
				Tag remove = new AnchorTag();
				remove.setAttribute("href", "javascript:doRemove('" +
						wwns[i] + "')");
				remove.add("remove");
				ops.add( remove );
				row.add( ops );
				table.add( row );
			}
		}
		else {
			// no initiators have been added:
			TableRowTag row = new TableRowTag();
			TableColumnTag col = new TableColumnTag();
			col.setAttribute("colspan", "2");
			col.setAttribute("align", "center");
			col.setAttribute("bgcolor", "#DDFFDD");
			col.add("No initiators have been added.");
			row.add(col);
			table.add(row);
		}
		return table;
	}
	/**
	 * Centers the initiator table and the Add Initiator button in an 85% wide table within one row
	 * of the outer page table.
	 */
	private TableRowTag getWWNsRow(WizardServlet wiz) {
		TableRowTag wwns = new TableRowTag();
		TableColumnTag cell = new TableColumnTag();
		Tag center = new Tag("center");
		TableTag table = new TableTag();
		table.setBorder("0");
		table.setAttribute("width", "85%");
		TableRowTag row = new TableRowTag();
		TableColumnTag col = new TableColumnTag();
		col.setAttribute("width", "85%");
		col.setAttribute("align", "center");
		col.add( this.getWWNsTable(wiz) );
		col.add( new Tag("br") );
		// add button:
		Tag add = new InputTag("button", "Add Initiator", "Add Initiator");
		add.setAttribute("onClick", "javascript:doAdd()");
		col.add(add);
		row.add(col);
		table.add(row);
		center.add(table);
		cell.add( center );
		wwns.add( cell );
		return wwns;
	}
	/**
	 * Defines the client functions against the form named _wizard_form_; they fill the hidden
	 * fields added in getPageContent and then submit the form.
	 */
	public ScriptTag getScriptTag() {
		// this tag defines the doRemove and doAdd functions
		// that remove and add initiators:
		ScriptTag ret = new ScriptTag();
		String form_name = "_wizard_form_";
		ret.addNL();
		ret.add("function doAdd() {\n" + 
				"  var wizform = document." + form_name + ";\n" +
				"  wizform." + AddInitiatorsPage.WWN_OP_PARAM + 
					".value = '" + 
					AddInitiatorsPage.ADD_WWN + "';\n" +
				"  wizform.submit();\n" +
				"}\n");
		ret.add("function doRemove( wwn ) {\n" +
				"  var wizform = document." + form_name + ";\n" +
				"  wizform." + AddInitiatorsPage.WWN_OP_PARAM + 
					".value = '" + 
					AddInitiatorsPage.REMOVE_WWN + "';\n" +
				"  wizform." + AddInitiatorsPage.WWN_TO_REMOVE + 
					".value = wwn;\n" +
				"  wizform.submit();\n" +
				"}\n");
		return ret;
	}
	/**
	 * Returns true only when wwns holds at least one value; null and an empty array both count as
	 * none.
	 */
	private boolean hasWWNs(WizardServlet wiz) {
		String[] wwns = wiz.getSessionParamValues("wwns");
		if(wwns == null || wwns.length == 0)
			return false;
		else 
			return true;
	}
	public String getHeader(WizardServlet wiz, 
			HttpServletRequest req) {
		return "LUN Wizard: Add Initiators";
	}
	/**
	 * Returns the page body in order: empty hidden fields, the script, then a table holding a
	 * spacer, any errors, the instructions, another spacer and the initiator area.
	 */
	public List getPageContent(WizardServlet wiz,
			HttpServletRequest req) {
		List ret = new Vector();
		Tag br = new Tag("br");

		// the following hidden fields are necessary to set
		// the parameters to add/remove wwns:
		ret.add( new InputTag("hidden", 
					AddInitiatorsPage.WWN_OP_PARAM,
					"") );
		ret.add( new InputTag("hidden",
					AddInitiatorsPage.WWN_TO_REMOVE,
					"") );

		// the scriptTag contains the doAdd and doRemove functions
		// which submit the appropriate forms for their actions:
		ret.add( this.getScriptTag() );

		TableTag table = new TableTag();
		table.setWidth("100%");

		// spacer:
		table.add( BasePage.getSpacerRow("1") );

		// Errors come from handleNext, such as the missing-initiator message. handleSubmission and
		// handleNext clear the list first, so a message does not carry over into later posts.
		if(this.hasErrors()) {
			TableRowTag errrow = new TableRowTag();
			TableColumnTag errcol = new TableColumnTag();
			errcol.add( this.getErrorList() );
			errrow.add(errcol);
			table.add(errrow);
		}

		// message:
		String msg = "Add initiators to the new initiator " +
			"group by clicking on the " + AddInitiatorsPage.ADD_WWN +
			" button.  When you are done, click on the " +
			"Next button to continue.";
		table.add( BasePage.getTextRow(msg, "1") );
		// spacer:
		table.add( BasePage.getSpacerRow("1") );
		// initiator list area:
		table.add( this.getWWNsRow(wiz) );
		ret.add( table );
		return ret;
	}
}
