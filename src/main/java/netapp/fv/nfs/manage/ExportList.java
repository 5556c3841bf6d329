/*
 * Renders the NFS export management pane and applies the delete and export-all actions that the
 * pane posts back to itself. getBody loads the exports through getInfo, runs any requested action,
 * reloads, then builds one form holding the add/export-all links, one row per export and the
 * buttons. Each row's checkbox box-i sits beside a hidden export-<sequence> field carrying the
 * path, and deleteEntries reads those fields from the next request to find the paths to delete.
 * _exports is instance state filled by getInfo and read by addExportsRows, so it must be loaded
 * before rows are built.
 */
package netapp.fv.nfs.manage;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.nfs.Export;
import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.Credentials;
import netapp.util.Result;

public class ExportList extends FilerViewRightPaneServlet {

	/**
	 * Sorted export set assigned by getInfo; it stays null until getInfo has run.
	 */
	TreeSet _exports;

	/**
	 * The same name is passed to getSelectAllTag, so the select-all control acts on this form's
	 * checkboxes.
	 */
	public static String FORM_NAME = "exportsForm";

	static final String PARAM_REFRESH = "refresh";
	static final String PARAM_DELETE = "delete";
	static final String PARAM_DELETE_ITEM = "delete-item";
    static final String PARAM_EXPORT_ALL = "export-all";
	static final String PARAM_EXPORT_PREFIX = "export-";
	static final String PARAM_BOX_PREFIX = "box-";

	static final String EXPORT_WIZARD =  "netapp.fv.nfs.wizard.ExportWizard";


	public String getTitle() {
		return "Manage NFS Exports";
	}

	AnchorTag exportAddLink() {
		String href = "";
		// If the wizard node lookup throws TreeNodeException, it is swallowed and the link is
		// built with an empty href.
		try {
			TreeMenu tree = new TreeMenu();
			TreeNode node = tree.getNodeByResource(EXPORT_WIZARD);
			href = "javascript:" + node.getLeafNodeLink();
		} catch (TreeNodeException tne) {}
		AnchorTag a = new AnchorTag(href);
		a.add("[Add Export]");
		return a;
	}

	AnchorTag exportAllLink() {
		// Links back to this servlet; getBody sees the export-all parameter and calls
		// Export.exportAll.
		String href = getResource() + "?" + PARAM_EXPORT_ALL + "=true";

		
		AnchorTag a = new AnchorTag(href);
		a.add("[Export All]");
		return a;
	}

	void addTopLinks(Tag parent) {
		new Tag("center");
		// Three equal columns: the add link, a blank spacer, and the export-all link.
		TableTag table = new TableTag();
		table.setWidth("100%");
		TableRowTag tr = table.newRow();
		TableColumnTag td = tr.newColumn();
		td.setAlign("center");
		td.setWidth("33%");
        td.setBGColor("#CECFD6");
		td.add(exportAddLink());

		td = tr.newColumn();
		td.setWidth("33%");
		td.add("&nbsp;");

		td = tr.newColumn();
		td.setAlign("center");
		td.setWidth("33%");
                td.setBGColor("#CECFD6");
		td.add(exportAllLink());
		parent.add(table);
		parent.add("\n<p>\n");
	}

	/**
	 * Opens the export wizard with op=Modify and modify_path set to this export's path; text is
	 * only the visible label, so the path cell and the options cell both lead to the same wizard
	 * call.
	 */
	AnchorTag modifyLink(Export export,String text) {
		String href = "";
		try {
			TreeMenu tree = new TreeMenu();
			TreeNode node = tree.getNodeByResource(EXPORT_WIZARD);
			Hashtable args = new Hashtable();
			args.put("op","Modify");
			args.put("modify_path",export.getPath());
			href = "javascript:" + node.getLeafNodeLink(args);
		} catch (TreeNodeException tne) {}
		AnchorTag a = new AnchorTag(href);
		a.add(text);
		return a;
	}


	void addExportPathToForm(FormTag form,Export export) {
		// The hidden export-<sequence> field carries the path in the posted form, where
		// deleteEntries reads it back by number.
		form.addHidden(PARAM_EXPORT_PREFIX + export.getSequence(),export.getPath(),true);
		form.addNL();
	}

	InputTag getCheckBox(int i) {
		String name = PARAM_BOX_PREFIX + i;
		return new InputTag("checkbox",name);
	}

	void addExportsRows(DFMTableTag table,FormTag form) {	
		Iterator iter = _exports.iterator();
		// i numbers rows from 1 in the TreeSet's iteration order; it forms the checkbox name box-i
		// and is also the checkbox value.
		int i=1;
		while (iter.hasNext()) {
			TableColumnTag td;
			Export export = (Export) iter.next();
			addExportPathToForm(form,export);

			DFMTableRowTag row = table.tr();
			td = row.td();
			InputTag checkbox = getCheckBox(i);
                        checkbox.setValue(Integer.toString(i));
			td.add(checkbox);
			td = row.td();
			td.setAlign("left");
			td.add(modifyLink(export,export.getPath()));

			td = row.td();
			td.setAlign("left");
			String options = export.getOptionsString("<br>");
			// Blank options get a non-breaking space so the cell still renders, rather than an
			// empty modify link.
			if (isNullOrBlank(options))
				td.add("&nbsp;");
			else
				td.add(modifyLink(export,options));

			i++;
		}
	}

	void addExports(FormTag form) {
		DFMTableTag table = new DFMTableTag();
		table.setWidth("100%");
		DFMTableRowTag row = table.trHeader();
		row.th().add("&nbsp;");
		row.th().add("Path");
		row.th().add("Options");
		addExportsRows(table,form);
		form.add(table);
	}

	void addButtons(Tag parent) {
		TableTag table = new TableTag();
		table.setWidth("100%");
		table.setCellpadding("5");
			

		parent.add(table);

		TableRowTag row = table.newRow();
		// The select-all control goes in the left cell and the Delete button in the right cell;
		// Refresh is placed below the table.
		row.newColumn().add(getSelectAllTag(FORM_NAME));

		TableColumnTag td = row.newColumn();
		td.setAlign("right");
		InputTag deleteButton = new InputTag("submit",PARAM_DELETE);
		deleteButton.setValue("Delete");
		// The browser asks for confirmation before the delete submit is sent.
		deleteButton.setConfirm("Delete Exports?");		
		td.add(deleteButton);

		InputTag refresh = new InputTag("submit",PARAM_REFRESH);
		refresh.setValue("Refresh");
		parent.add("<p>\n");
		parent.add(refresh); 
	}

	// deletes the exports whose checkboxes are selected; fails if none are
	Result deleteEntries(HttpServletRequest req) {
		Result rc = new Result();
		rc.setOk();
		Hashtable checked = getPrefixParameters(req,PARAM_BOX_PREFIX);
		if (checked.size() == 0) {
			rc.setFailed();
			rc.append("No entries selected.\n");
			return rc;
		}

		// Keys are full parameter names such as box-3, so this is string order: box-10 sorts
		// before box-2, and paths follows that order.
		TreeSet sorted = new TreeSet(checked.keySet());
		Iterator iter = sorted.iterator();
		String paths[] = new String[sorted.size()];
		int i = 0;
		while (iter.hasNext()) {
			String name = (String) iter.next();
			// Strip the prefix, parse the number and read export-<number> from the same request;
			// for example box-3 yields the path posted as export-3.
			name = name.substring(PARAM_BOX_PREFIX.length());
			int seq = Integer.parseInt(name);
			String path = req.getParameter(PARAM_EXPORT_PREFIX + seq);
			paths[i++] = path;
		}
		rc.merge(Export.delete(paths));
		return rc;
	}


	void getInfo(HttpServletRequest req) throws IOException {
		// Export.refresh(true) runs before getExports so the set read here reflects the current
		// exports.
		Export.refresh(true);
		_exports = Export.getExports();
	}

	public ScriptTag getScript(HttpServletRequest req,HttpServletResponse res) {
		ScriptTag rc = super.getScript(req,res);
		rc.addNL();
		// popupwin names each window from the current hour, minute and second so repeated opens
		// get separate windows, and gives the new window a mainWin reference back to this page.
		rc.add(
"function popupwin(str, params) {\n" +
"var d = new Date();\n" +
"var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n" +
"var w = window.open(str, nm, params);\n" +
"w.mainWin = this;\n" +
"w.focus();\n" +
"}\n");
		rc.addNL();
		// setChecked sets every checkbox in the form, or only those whose name starts with prefix
		// when one is given.
		rc.add(
"function setChecked(theform,checked,prefix) {\n" +
"  for ( i = 0 ; i < theform.elements.length; i++ ) {\n" +
"    // if this element is a checkbox, and it begins\n" +
"    // with prefix (if prefix is given), set it to checked\n" +
"    if ( (theform.elements[i].type == \"checkbox\") &&\n" +
"         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n" +
"      theform.elements[i].checked = checked;\n" +
"    }\n" +
"  }\n" +
"}\n"
);
		rc.addNL();
		return rc;
	}

	public BodyTag getBody(HttpServletRequest req,HttpServletResponse res) {
		BodyTag body = super.getBody(req,res);
		try {
			getInfo(req);
		} catch (Exception e) {
			body.add(getErrorTag(e));
			return body;
        }

		Result rc = null;

		// The two actions are checked independently; if both parameters are present, the
		// export-all result replaces the delete result.
		if (req.getParameter(PARAM_DELETE) != null) 
			rc = deleteEntries(req);
			
                if (req.getParameter(PARAM_EXPORT_ALL) != null)
                    rc = Export.exportAll(new Credentials(req));

		if (rc != null) {
			// After any action, show its result and reload the exports so the list below reflects
			// the change; a reload failure ends the page with only the error.
			addResult(body,rc);
			try {
				getInfo(req);
			} catch (Exception e) {
				body.add(getErrorTag(e));
				return body;
			}

		}

		Tag center = new Tag("center");
		body.add(center);

		FormTag form = new FormTag(getResource());
		center.add(form);
		form.setName(FORM_NAME);

		// Links, export rows and buttons all go inside the one form, so the checkboxes and hidden
		// path fields are posted together.
		addTopLinks(form);
		addExports(form);
		addButtons(form);

		return body;
	}

}
