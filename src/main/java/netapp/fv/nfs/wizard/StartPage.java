/*
 * First page of the export wizard: it greets the user, shows the export being modified when the
 * operation is Modify, and offers checkboxes for the options to configure. The operation and, for
 * Modify, the path are carried as hidden inputs so that handleNext can copy "op", "modify_path"
 * and "wants_options" from the request before always moving to a new PathPage. As the first step
 * it has no Back button and asks for a full refresh.
 */
package netapp.fv.nfs.wizard;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.html.DFMTableRowTag;
import netapp.fv.html.DFMTableTag;
import netapp.fv.nfs.Option;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;

public class StartPage extends BasePage { 

    public WizardPage handleNext (WizardServlet servlet, HttpServletRequest req) { 
	WizardPage.copyParameter(servlet, req, "op");
	WizardPage.copyParameter(servlet, req, "modify_path");
	WizardPage.copyParameter(servlet, req, "wants_options");
	return new PathPage();
    } 

    /**
     * Renders a two-column table with the old export's path and its options joined by <br>, so
     * each option sits on its own line in the cell.
     */
    void addExportSummary(Tag center) { 
	DFMTableTag table = new DFMTableTag();
	table.setWidth("80%");

	DFMTableRowTag tr = table.trHeader();
	tr.th().add("Path");
	tr.th().add("Options");

	tr = table.tr();
	tr.td().add(_oldExport.getPath());
	tr.td().add(_oldExport.getOptionsString("<br>"));

	center.add(table);
    } 

    /**
     * The submitted value is the option's short name, so wants_options holds short names; the box
     * is pre-checked when isOptionWanted reports that index.
     */
    InputTag getCheckbox(int i) { 
	InputTag button = new InputTag("checkbox", "wants_options");
	button.setValue(Option.getShortName(i));
	if (isOptionWanted(i)) { 
	    button.setChecked(true);
	} 
	return button;
    } 

    /**
     * Lays out the six option checkboxes in three rows inside a bordered table: a title row
     * spanning five columns, then each row has an option from 0 to 2 on the left, a spacer column,
     * and an option from 3 to 5 on the right; for example the second row pairs option 1 with
     * option 4.
     */
    void addOptionSelect(Vector v) { 
        v.add("Select options to configure for this export.\n");
        v.add("Options which are not selected will not apply\n");
        v.add("for this export.\n");
        v.add("\n<p>\n");
        Tag centera = new Tag("center");
        v.add(centera);
        TableTag table = new TableTag();
        centera.add(table);
	table.setBorder("1");
        TableRowTag tr = table.newRow();
        TableColumnTag td = tr.newColumn();
        TableTag over = new TableTag();
        over.setBGColor("white");
        td.add(over);
        TableRowTag r = over.newRow();
        r.setClass("fc1");
        TableColumnTag cc = r.newColumn();
        cc.setColSpan(5);
        cc.setClass("fc4");
        cc.setAlign("center");
        cc.add("<b>Export Options</b>");
        r = over.newRow();
        TableColumnTag c = r.newColumn();
        c.add(getCheckbox(0));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(0));
        c = r.newColumn();
        // Only the first row sizes the spacer; later rows add an empty column in the same place to
        // keep both option columns aligned.
        c.setWidth("20");
        c = r.newColumn();
        c.add(getCheckbox(3));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(3));
        r = over.newRow();
        c = r.newColumn();
        c.add(getCheckbox(1));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(1));
        c = r.newColumn();
        c = r.newColumn();
        c.add(getCheckbox(4));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(4));
        r = over.newRow();
        c = r.newColumn();
        c.add(getCheckbox(2));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(2));
        c = r.newColumn();
        c = r.newColumn();
        c.add(getCheckbox(5));
        c = r.newColumn();
        c.setClass("fc1");
        c.add(Option.getName(5));
        v.add("\n<p>\n");
        // With this hidden input, wants_options always arrives with at least one value, even when
        // no box is ticked.
        InputTag hidden = new InputTag("hidden", "wants_options");
        hidden.setValue("dummy_option");
	v.add(hidden);
    }

    void addRows(Vector v, WizardServlet servlet) { 
	// The operation and modify path are sent back as hidden fields so handleNext can copy them
	// from the request.
	v.add(new InputTag("hidden", "op", _op));
	if (("Modify").equals(_op)) {
	    v.add(new InputTag("hidden", "modify_path", _modifyPath));
	}
	v.add("Welcome to the NFS export wizard. ");

	// An operation other than Modify or Create gets only the welcome text and the option grid.
	if (("Modify").equals(_op)) {
	    v.add("You have chosen to modify this export:");
	    v.add("\n<p>\n");
	    Tag center = new Tag("center");
	    v.add(center);
	    addExportSummary(center);
	} else if (("Create").equals(_op)) {
	    v.add("You have chosen to add a new export.");
	    v.add("\n<p>\n");
	}

	v.add("\n<p>\n");
	addOptionSelect(v);
    }

    boolean wantsFullRefresh() { return true; }

    boolean hasBackButton() { return false; }
  
}
