package netapp.fv.vfiler.manage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netapp.fv.servlets.FilerViewRightPaneServlet;
import netapp.fv.servlets.FilerViewServlet;
import netapp.fv.vfiler.util.NetworkResource;
import netapp.fv.vfiler.util.StorageResource;
import netapp.fv.vfiler.util.Vfiler;
import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.BodyTag;
import netapp.servlets.html.FormTag;
import netapp.servlets.html.ImageTag;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.servlets.tree.TreeMenu;
import netapp.servlets.tree.TreeNode;
import netapp.servlets.tree.TreeNodeException;
import netapp.util.ONTAP;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;

/**
 * Creates the Manage Vfilers page in FilerView.
 *
**/

public class ShowVfilers extends FilerViewRightPaneServlet {

    //
    // Class Constants
    //

    // Wizards used by this class
    private static final String VFILER_WIZARD =
            "netapp.fv.vfiler.wizard.VfilerWizard";

    // Form name and reference
    private static final String FORM_NAME = "vfilers_form";
    /**
     * FORM_NAME must match the name given to the form in getForm. The select links and confirm
     * checks find the form through "document.vfilers_form".
     */
    private static final String FORM_REFERENCE = "document."+FORM_NAME;

    // Select and unselect all URLs
    private static final String SELECT_ALL_URL =
            FilerViewServlet.getSetCheckedURL(FORM_REFERENCE,
                    true);
    private static final String UNSELECT_ALL_URL =
            FilerViewServlet.getSetCheckedURL(FORM_REFERENCE,
                    false);

    // Submit button names
    private static final String UPDATE_BUTTON = "Update";
    /**
     * All four action buttons share the name UPDATE_BUTTON. A browser submits only the button that
     * was clicked, so the value of this one parameter tells getBody and update which action was
     * asked for.
     */
    private static final String REFRESH = "Refresh";
    
    /**
     * These labels are also the submitted values, and getRequestedOperation compares against the
     * same constants. Changing a label therefore changes which value selects the operation.
     */
    private static final String DELETE = "Delete";
    private static final String START = "Start";
    private static final String STOP = "Stop";
    
    // Colors used in the table
    private static final String HEADER_ROW_BGCOLOR = "#DDDDFF";
    private static final String VFILER_ROW_BGCOLOR = "#DDFFDD";
    private static final String LINK_CELL_BGCOLOR = "#COCOCO";
    
    // Various checkbox names (basenames)
    private static final String SELECTED_VFILERS = "vfiler";

    // Constants for yes/no
    private static final String YES = "yes";
    private static final String NO = "no";

    // Constants for operations
    private static final int INVALID_OP = -1;
    /**
     * INVALID_OP (-1) lies outside the codes 1..3, so it can never be taken for a real operation.
     */
    private static final int START_OP = 1;
    private static final int STOP_OP = 2;
    private static final int DELETE_OP = 3;
    
    // We want the list of vfilers to be sorted
    private static final boolean SORTED = true;
    private static final boolean NOT_SORTED = false;
    
    private static final boolean NO_DEFAULT = true;
    
    //
    // Methods
    //
    
    /**
     * public String getTitle()
     * Returns the title for the HTML page.
    **/
    public String getTitle() {
        return "Manage Vfilers";
    }
    
    /**
     * private TableRowTag getTableHeaderRow1()
     * Returns the first row of the table of vfilers
     *
     * @return first row of the table of vfilers
     *
    **/
    private TableRowTag getTableHeaderRow1() {
    	// Column widths in this row add up to 100%: 3+16+12+16+16+16+21.
    	TableRowTag tr = new TableRowTag();
    	
    	TableColumnTag checkCol = new TableColumnTag();
    	checkCol.setWidth("3%");
    	checkCol.setAlign("center");
    	checkCol.setBGColor(HEADER_ROW_BGCOLOR);
    	// The first six cells span both header rows. That leaves row two to hold only the four
    	// protocol headings under "Protocols".
    	checkCol.setRowSpan(2);
    	checkCol.add("&nbsp;");
    	tr.add(checkCol);
    	
    	TableColumnTag nameCol = new TableColumnTag();
    	nameCol.setWidth("16%");
    	nameCol.setAlign("center");
    	nameCol.setBGColor(HEADER_ROW_BGCOLOR);
    	nameCol.setRowSpan(2);
    	nameCol.add("<b>Name</b>");
    	tr.add(nameCol);
    	
    	TableColumnTag statusCol = new TableColumnTag();
    	statusCol.setWidth("12%");
    	statusCol.setAlign("center");
    	statusCol.setBGColor(HEADER_ROW_BGCOLOR);
    	statusCol.setRowSpan(2);
    	statusCol.add("<b>Status</b>");
    	tr.add(statusCol);
    	
    	TableColumnTag ipCol = new TableColumnTag();
    	ipCol.setWidth("16%");
    	ipCol.setAlign("center");
    	ipCol.setBGColor(HEADER_ROW_BGCOLOR);
    	ipCol.setRowSpan(2);
    	ipCol.setNoWrap();
    	ipCol.add("<b>IP Address(es)</b>");
    	tr.add(ipCol);
    	
	TableColumnTag ipSpaceCol = new TableColumnTag();
    	ipSpaceCol.setWidth("16%");
    	ipSpaceCol.setAlign("center");
    	ipSpaceCol.setBGColor(HEADER_ROW_BGCOLOR);
    	ipSpaceCol.setRowSpan(2);
    	ipSpaceCol.setNoWrap();
    	ipSpaceCol.add("<b>IP Space</b>");
    	tr.add(ipSpaceCol);
	
    	TableColumnTag pathCol = new TableColumnTag();
    	pathCol.setWidth("16%");
    	pathCol.setAlign("center");
    	pathCol.setBGColor(HEADER_ROW_BGCOLOR);
    	pathCol.setRowSpan(2);
    	pathCol.setNoWrap();
    	pathCol.add("<b>Path(s)</b>");
    	tr.add(pathCol);
    	
    	TableColumnTag protoCol = new TableColumnTag();
    	protoCol.setWidth("21%");
    	protoCol.setAlign("center");
    	protoCol.setBGColor(HEADER_ROW_BGCOLOR);
    	// Spans the four protocol cells that getTableHeaderRow2 and getVfilerRow add for every
    	// row.
    	protoCol.setColSpan(4);
    	protoCol.add("<b>Protocols</b>");
    	tr.add(protoCol);
    	
    	return tr;
    }
    
    /**
     * private TableRowTag getTableHeaderRow2()
     * Returns the second row of the table of vfilers
     *
     * @return second row of the table of vfilers
     *
    **/
    private TableRowTag getTableHeaderRow2() {
    	TableRowTag tr = new TableRowTag();
    	
    	// These four headings must stay in the same order as the NFS, CIFS, RSH and iSCSI cells
    	// built in getVfilerRow.
    	TableColumnTag nfsCol = new TableColumnTag();
    	nfsCol.setAlign("center");
    	nfsCol.setWidth("5%");
    	nfsCol.setBGColor(HEADER_ROW_BGCOLOR);
    	nfsCol.add("<b>NFS</b>");
    	tr.add(nfsCol);

    	TableColumnTag cifsCol = new TableColumnTag();
    	cifsCol.setAlign("center");
    	cifsCol.setWidth("5%");
    	cifsCol.setBGColor(HEADER_ROW_BGCOLOR);
    	cifsCol.add("<b>CIFS</b>");
    	tr.add(cifsCol);
    	
    	TableColumnTag rshCol = new TableColumnTag();
    	rshCol.setAlign("center");
    	rshCol.setWidth("5%");
    	rshCol.setBGColor(HEADER_ROW_BGCOLOR);
    	rshCol.add("<b>RSH</b>");
    	tr.add(rshCol);

    	TableColumnTag iscsiCol = new TableColumnTag();
    	iscsiCol.setAlign("center");
    	iscsiCol.setWidth("5%");
    	iscsiCol.setBGColor(HEADER_ROW_BGCOLOR);
    	iscsiCol.add("<b>iSCSI</b>");
    	tr.add(iscsiCol);
    	
    	return tr;
    }
    
    /**
     * private String getModifyURL(String name)
     * Returns the Modify Vfiler URL for the given vfiler.
     *
     * @return URL for modifying the given vfiler
     *
    **/
    private String getModifyURL(String name) {
        String url = "";
        
        try {
            TreeNode node = (new TreeMenu()
                    .getNodeByResource(VFILER_WIZARD));
            Hashtable vars = new Hashtable();
            vars.put("operation","modify");
            vars.put("name",name);
            // The tree node's leaf link gets operation=modify and the vfiler name as variables.
            // The "javascript:" prefix lets the result be used as an onclick handler.
            url = "javascript:" + node.getLeafNodeLink(vars);
        }
        catch ( TreeNodeException tne ) {
            
            // If the wizard node cannot be found, an empty string is returned and the name link
            // gets an empty click handler.
            url = "";
        }
        
    	return url;
    }
    
    /**
     * private TableRowTag getVfilerRow(Vfiler vfiler)
     * Returns a table row containing the given vfiler.
     *
     * @param vfiler  the vfiler for which to get a table row
     *
     * @return a table row for the vfiler
     *
    **/
    private TableRowTag getVfilerRow(Vfiler vfiler) {
        
        // Get the attributes of the vfiler
        String name = vfiler.getName();
        String status = vfiler.getStatus();
        Set ip_addresses = vfiler.getNetworkResources();
        String ip_space_name = vfiler.getIPSpaceName();
        List paths = vfiler.getStorageResources();
        boolean nfs = vfiler.isNFSAllowed();
        boolean cifs = vfiler.isCIFSAllowed();
        boolean rsh = vfiler.isRSHAllowed();
        boolean iscsi = vfiler.isISCSIAllowed();
        
        // If this is vfiler0, then we will not allow
        // 'Delete' or 'Modify' to be selected
        boolean is_vfiler0 = name.equals("vfiler0");
        
        // This is a green check mark image
        ImageTag green_check = new ImageTag("/na_admin/images/check16x16green.gif");
        green_check.setSize("16","16");
        green_check.setBorder("0");
        green_check.setAlt("Allowed");
        
        // Create the row
        
        TableRowTag tr = new TableRowTag();
        
    	TableColumnTag checkCol = new TableColumnTag();
    	checkCol.setWidth("3%");
    	checkCol.setAlign("center");
    	checkCol.setVAlign("top");
    	checkCol.setBGColor(VFILER_ROW_BGCOLOR);
    	// With no checkbox, vfiler0 can never be ticked for Start, Stop or Delete on this page.
    	if ( !is_vfiler0 ) {
            InputTag checkbox = new InputTag("checkbox",SELECTED_VFILERS,
                    name);
    	    checkCol.add(checkbox);
    	}
    	else checkCol.add("&nbsp;");
    	tr.add(checkCol);
        
    	TableColumnTag nameCol = new TableColumnTag();
    	nameCol.setAlign("center");
    	nameCol.setVAlign("top");
    	nameCol.setBGColor(VFILER_ROW_BGCOLOR);
    	// vfiler0 gets its name as plain text instead of a modify link.
    	if ( !is_vfiler0 ) {
            AnchorTag link = new AnchorTag("#");
            link.setOnClick(getModifyURL(name));
    	    link.add(name);
    	    nameCol.add(link);
    	}
    	else nameCol.add(name);
    	tr.add(nameCol);

    	TableColumnTag statusCol = new TableColumnTag();
    	statusCol.setAlign("center");
    	statusCol.setVAlign("top");
    	statusCol.setBGColor(VFILER_ROW_BGCOLOR);
    	statusCol.add(status);
    	tr.add(statusCol);


    	TableColumnTag ipCol = new TableColumnTag();
    	ipCol.setAlign("center");
    	ipCol.setVAlign("top");
    	ipCol.setBGColor(VFILER_ROW_BGCOLOR);
    	// One address per line, in the set's iteration order. An empty set leaves the cell blank.
    	Iterator iter = ip_addresses.iterator();
    	while ( iter.hasNext() ) {
    	    NetworkResource nr = (NetworkResource) iter.next();
            String address = nr.getIPAddress();
    	    ipCol.add(address+"<br>");
    	}
    	tr.add(ipCol);

    	TableColumnTag ipSpaceCol = new TableColumnTag();
    	ipSpaceCol.setAlign("center");
    	ipSpaceCol.setVAlign("top");
    	ipSpaceCol.setBGColor(VFILER_ROW_BGCOLOR);
	ipSpaceCol.add(ip_space_name);
	tr.add(ipSpaceCol);
	
    	TableColumnTag pathCol = new TableColumnTag();
    	pathCol.setAlign("center");
    	pathCol.setVAlign("top");
    	pathCol.setBGColor(VFILER_ROW_BGCOLOR);
	// paths is a list of StorageResource objects
        for ( int index=0 ; index < paths.size() ; ++index ) {
            // One path per line, in list order.
            StorageResource sr = (StorageResource) paths.get(index);
            String path = sr.getPath();
            pathCol.add(path+"<br>");
        }
    	tr.add(pathCol);

    	TableColumnTag nfsCol = new TableColumnTag();
    	nfsCol.setAlign("center");
    	nfsCol.setVAlign("top");
    	nfsCol.setBGColor(VFILER_ROW_BGCOLOR);
        // A protocol that is not allowed leaves its cell empty. The cell is still added, so every
        // row keeps four protocol cells lined up with the headers.
        if ( nfs ) {
    	    nfsCol.add(green_check);
    	}
    	tr.add(nfsCol);

    	TableColumnTag cifsCol = new TableColumnTag();
    	cifsCol.setAlign("center");
    	cifsCol.setVAlign("top");
    	cifsCol.setBGColor(VFILER_ROW_BGCOLOR);
        if ( cifs ) {
    	    cifsCol.add(green_check);
    	}
    	tr.add(cifsCol);
    	
    	TableColumnTag rshCol = new TableColumnTag();
    	rshCol.setAlign("center");
    	rshCol.setVAlign("top");
    	rshCol.setBGColor(VFILER_ROW_BGCOLOR);
        if ( rsh ) {
    	    rshCol.add(green_check);
    	}
    	tr.add(rshCol);

    	TableColumnTag iscsiCol = new TableColumnTag();
    	iscsiCol.setAlign("center");
    	iscsiCol.setVAlign("top");
    	iscsiCol.setBGColor(VFILER_ROW_BGCOLOR);
        if ( iscsi ) {
    	    iscsiCol.add(green_check);
    	}
    	tr.add(iscsiCol);
    	
    	return tr;
    }
    
    /**
     * private TableTag getVfilersTable()
     * Returns a table tag containing the table of vfilers.
     *
     * @return a table tag with the table of vfilers
     *
    **/
    private TableTag getVfilersTable() {
        
        TableTag table = new TableTag();
        table.setWidth("100%");
        
        TableRowTag tr_a = new TableRowTag();
        
        TableColumnTag td_a = new TableColumnTag();
        td_a.setWidth("50%");
        td_a.setAlign("center");
        
        TableTag vfilers_table = new TableTag();
        vfilers_table.setWidth("100%");
        
            // Both header rows are added before any vfiler rows, so the rows fall under the
            // rowspan/colspan layout above.
            vfilers_table.add(getTableHeaderRow1());
        vfilers_table.add(getTableHeaderRow2());
        
        // Get the list of vfilers
        Iterator iter = Vfiler.getVfilers(SORTED).iterator();

        // If the list is empty, then no vfilers were found
        if ( !iter.hasNext() ) {
            
            // No vfilers were found
            TableRowTag tr = new TableRowTag();
            
            TableColumnTag td = new TableColumnTag();
            td.setColSpan(9);
            td.setBGColor(VFILER_ROW_BGCOLOR);
            td.setAlign("center");
            td.add("<i>No vfilers.</i>");

            tr.add(td);
            vfilers_table.add(tr);
            
        }
        else {
        
            // We have vfilers to display, so display them
            while ( iter.hasNext() ) {
                
                Vfiler vfiler = (Vfiler) iter.next();
                String name = vfiler.getName();

                // If this is an actual vfiler, then display
                // the vfiler.  Otherwise, print a message
                // to syslog.
                if ( vfiler != null ) {
                    vfilers_table.add(getVfilerRow(vfiler));
                }
                else {
                    ONTAP.syslog(7,
                            "Unable to get vfiler object for vfiler named '"+
                            name+"'");
                }
                
            }
            
        }

        td_a.add(vfilers_table);
        tr_a.add(td_a);
        table.add(tr_a);
        
        return table;
        
    }

    /**
     * private TableRowTag getMultiActionRow()
     * Builds the table row holding the select links and the
     * multi-select action buttons.  Returns the new row.
     *
     * @return the table row
     *
    **/
    private TableRowTag getMultiActionRow() {
        
        TableRowTag tr = new TableRowTag();
        
        // Select All and Unselect All links
    	TableColumnTag td = new TableColumnTag();
    	td.setWidth("50%");
    	td.setAlign("left");
        Tag font = new Tag("font");
        font.setAttribute("size","-1");
        Tag select_all_anchor = new AnchorTag(SELECT_ALL_URL);
        select_all_anchor.add("Select All");
        font.add(select_all_anchor);
        font.add(" - ");
        Tag unselect_all_anchor = new AnchorTag(UNSELECT_ALL_URL);
        unselect_all_anchor.add("Unselect All");
        font.add(unselect_all_anchor);
        td.add(font);
        tr.add(td);
        
        // Start button
        TableColumnTag td_b = new TableColumnTag();
        td_b.setWidth("50%");
        td_b.setAlign("right");
        SimpleInputTag button = new InputTag("submit",UPDATE_BUTTON,START);
        // The first message is the confirm question. Start passes an empty one, so only the
        // at-least-one check applies. The doubled backslash writes \n into the generated script,
        // which breaks the line in the dialog. The empty prefix matches every checkbox name, since
        // indexOf("") is 0, so any ticked box in the form counts.
        button.setConfirmCheckboxes(FORM_REFERENCE,
            "",
            "You must select at least\\none vfiler to start.",
            "");
        td_b.add(button);
        td_b.add("&nbsp;");
        
        // Stop button
        button = new InputTag("submit",UPDATE_BUTTON,STOP);
        button.setConfirmCheckboxes(FORM_REFERENCE,
            "Are you sure that you want to\\nstop the selected vfiler(s)?",
            "You must select at least\\none vfiler to stop.",
            "");
        td_b.add(button);
        td_b.add("&nbsp;");
        
        // Delete button
        button = new InputTag("submit",UPDATE_BUTTON,DELETE);
        // This text describes the DELETE_OP branch in update, which stops a running vfiler before
        // destroying it.
        button.setConfirmCheckboxes(FORM_REFERENCE,
            "The selected vfilers will be stopped\\n(if necessary) and their interfaces\\ndowned.\\n\\nAre you sure that you want to\\ndelete the selected vfilers?",
            "You must select at least\\none vfiler to delete.",
            "");
        td_b.add(button);
        tr.add(td_b);
        
        return tr;
    }

    /**
     * private TableRowTag getRefreshButtonRow()
     * Builds the table row holding the refresh button.
     * Returns the new row.
     *
     * @return the table row
     *
    **/
    private TableRowTag getRefreshButtonRow() {
        
        TableRowTag tr = new TableRowTag();
        
        TableColumnTag td = new TableColumnTag();
        td.setWidth("100%");
        td.setAlign("center");
        td.setColSpan(2);
        // Refresh also submits the form, but getBody skips update for this value, so the page only
        // redraws with the current vfiler states.
        SimpleInputTag button = new InputTag("submit",UPDATE_BUTTON,REFRESH);
        td.add(button);
        tr.add(td);
        
        return tr;
    }

    /**
     * private TableTag getBottomActionsTable()
     * Returns the table for the actions at the bottom of
     * the page (start, stop, delete, and refresh).
     *
     * @return a table tag containing the action buttons
     *
    **/
    private TableTag getBottomActionsTable() {
        
        TableTag table = new TableTag();
        table.setWidth("100%");

        TableRowTag tr = new TableRowTag();
        
        TableColumnTag td = new TableColumnTag();
        td.setWidth("50%");
        td.setAlign("center");
        
        TableTag action_table = new TableTag();
        action_table.setWidth("100%");
        action_table.add(getMultiActionRow());
        action_table.add(getRefreshButtonRow());
        
        td.add(action_table);
        tr.add(td);
        table.add(tr);
        
        return table;
        
    }

    /**
     * private FormTag getForm()
     * Returns the form for the Manage Vfilers page.
     *
     * @return the form
     *
    **/
    private FormTag getForm() {
        
        // The form posts back to this servlet. getBody then reads the clicked button and the
        // ticked "vfiler" checkboxes.
        FormTag form = new FormTag(getURL());
        form.setName(FORM_NAME);
        
        TableTag table = new TableTag();
        table.setWidth("100%");
        
        TableRowTag tr = new TableRowTag();
        
        Tag td = new TableColumnTag();
        
        // Add the table of vfilers
        td.add(getVfilersTable());
        
        // Add the actions at the bottom of the vfilers table
        td.add(getBottomActionsTable());
    
        tr.add(td);
        table.add(tr);
        form.add(table);
        
        return form;
        
    }
    
    //------------------------------------------------------------
    // Handle updates
    //------------------------------------------------------------

    /**
     * private static int getRequestedOperation(String op)
     * Given the value of the button which was clicked,
     * this function determines which operation the user
     * requested.
     *
     * @param op  the button value
     *
     * @return an integer operation code, or INVALID_OP
     *
    **/
    private static String escapeHTML(String s) {
        // A null input returns null. Five HTML-special characters are replaced; for example, a<b &
        // "c" becomes a&lt;b &amp; &quot;c&quot;.
        if ( s == null ) return null;
        // Capacity starts at the input length and grows as entities lengthen the output.
        StringBuffer sb = new StringBuffer(s.length());
        for ( int i = 0 ; i < s.length() ; ++i ) {
            char c = s.charAt(i);
            switch ( c ) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private static int getRequestedOperation(String op) {
        
        // Any value other than the three action labels, Refresh included, maps to INVALID_OP. op
        // must not be null; getBody only calls update when the parameter is non-blank.
        int req_operation = INVALID_OP;
        
        if ( op.equals(START) ) req_operation = START_OP;
        else if ( op.equals(STOP) ) req_operation = STOP_OP;
        else if ( op.equals(DELETE) ) req_operation = DELETE_OP;
        
        return req_operation;
        
    }
    
    /**
     * private Result update(HttpServletRequest req)
     * Use this function to process the user's update
     * (if any).  Returns the Result of the update.
     *
     * @param req  request from the user
     *
     * @return result of the update
     *
    **/
    private Result update(HttpServletRequest req) {
        
        // Assume success unless we encounter failure(s)
        Result result = new Result(true);
        
        // Determine the mode
        String button_value = req.getParameter(UPDATE_BUTTON);
        // An unrecognised button value fails the whole update before any vfiler is touched.
        int requested_op = getRequestedOperation(button_value);
        if ( requested_op == INVALID_OP ) {
            result.append("Invalid operation specified.\n");
            result.setFailed();
            return result;
        }
        
        String op_str = "";
        String op_str_past_tense = "";
        
        switch ( requested_op ) {
        
        case START_OP:
                op_str = "start";
                op_str_past_tense = "Started";
                break;
            
            case STOP_OP:
                op_str = "stop";
                op_str_past_tense = "Stopped";
                break;

            case DELETE_OP:
                op_str = "delete";
                op_str_past_tense = "Deleted";
                break;
            
            // getRequestedOperation only yields the three codes handled above. This branch is
            // reached only if a code is added there without a case here.
            default:
                result.append("Unknown operation specified.\n");
                result.setFailed();
                return result;
            
        }
        
        // Get the list of vfilers to be operated on
        String[] vfilers = req.getParameterValues(SELECTED_VFILERS);
        // Unticked checkboxes are not submitted, so when nothing is selected this is null rather
        // than an empty array.
        if ( vfilers == null ) {
            result.append("You attempted to "+op_str+" a vfiler, but did not\n"+
                    "select "+"one or more vfilers to "+op_str+".");
            result.setFailed();
            return result;
        }
        
        // Loop over the vfilers, performing the requested operation
        for ( int index=0 ; index < vfilers.length ; ++index ) {
         
            String name = vfilers[index];
            
            // First, verify that this vfiler exists
            Vfiler vfiler = Vfiler.getVfiler(name);
            // A name with no matching vfiler adds a note and the loop moves on. It does not mark
            // the overall result failed, and the remaining names are still processed.
            if ( vfiler == null ) {
                result.append("Vfiler '"+escapeHTML(name)+"' was "+
                        "not found.");
                continue;
            }
            
            // This vfiler exists, now perform the update
            Result tmp_result;
            switch ( requested_op ) {
            
                case START_OP:
                    tmp_result = vfiler.start();
                    break;
                
                case STOP_OP:
                    tmp_result = vfiler.stop();
                    break;

                case DELETE_OP:
                    // Check to see if the vfiler is running before we
                    // try to delete it.
                    String status = vfiler.getStatus();
                    // isNullOrBlank keeps equals from running on a null status. Only "running"
                    // triggers a stop; any other status goes straight to destroy.
                    if ( !Utilities.isNullOrBlank(status)
                            && status.equals("running") ) {
                        Result stop_result = vfiler.stop();
                        // A failed or undetermined stop only adds a note. destroy still runs, and
                        // its own result decides success for this vfiler.
                        try {
                            if ( stop_result.isFailed() ) {
                                result.append("Unable to stop vfiler '"+
                                        name+"':"+
                                        stop_result.getOutput());
                            }
                        }
                        catch ( ResultUnknownException rue ) {
                            result.append("Unable to determine if stopping vfiler '"+
                                    name+"' succeeded:"+
                                    rue.getMessage());
                        }
                    }
                    tmp_result = Vfiler.destroy(name);
                    break;

                default:
                    // Unreachable with the current codes. It treats an unhandled code as success.
                    tmp_result = new Result(true);
                    break;

            }
            
            // isFailed may throw ResultUnknownException when the outcome cannot be told. That case
            // marks the overall result failed.
            try {
                if ( tmp_result.isFailed() ) {
                    result.setFailed();
                    String prefix = "Unable to "+op_str+" vfiler "+
                            name;
                    String output = tmp_result.getOutput();
                    String msg = null;
                    // For example, stopping vf1 with output "busy" gives "Unable to stop vfiler
                    // vf1: busy". Blank output gives "Unable to stop vfiler vf1." One failure
                    // marks the whole result failed, but success lines for other vfilers are still
                    // kept.
                    if ( FilerViewServlet.isNullOrBlank(output) ) {
                        msg = prefix+".\n";
                    }
                    else msg = prefix+": "+output+"\n";
                    result.append(msg);
                }
                else {
                    // For example, "Stopped vfiler vf1." The result stays successful unless
                    // another vfiler fails.
                    result.append(op_str_past_tense+
                            " vfiler "+name+".\n");
                }
            }
            catch ( ResultUnknownException rue ) {
                result.append("Unable to determine if "+op_str+" "+
                        "succeeded for vfiler "+name+".\n");
                result.setFailed();
            }
            
        }
        
        return result;
        
    }
    
    //------------------------------------------------------------
    // Get the script tag, and override body
    //------------------------------------------------------------

    public ScriptTag getScript(HttpServletRequest req,
            HttpServletResponse resp) {
        
	// The parent's script is kept, and the page's functions are appended after it.
	ScriptTag script = super.getScript(req,resp);
	
        script.addNL();
        // A null prefix sets every checkbox in the form. Otherwise only checkboxes whose names
        // start with the prefix are set.
        script.add(
            "function setChecked(theform,checked,prefix) {\n"+
            "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n"+
            "    // if this element is a checkbox, and it begins\n"+
            "    // with prefix (if prefix is given), set it to checked\n"+
            "    if ( (theform.elements[i].type == \"checkbox\") &&\n"+
            "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) ) {\n"+
            "      theform.elements[i].checked = checked;\n"+
            "    }\n"+
            "  }\n"+
            "}\n");

        script.addNL();
        // Returns false after an alert when no matching box is ticked, and the confirm answer when
        // msg is non-empty. With an empty msg it returns no value.
        script.add(
            "function confirmCheckboxes(theform,msg,errMsg,prefix) {\n"+
            "  var count = 0;\n"+
            "  for ( i = 0 ; i < theform.elements.length; i++ ) {\n"+
            "    if ( (theform.elements[i].type == \"checkbox\") &&\n"+
            "         ((prefix == null) || (theform.elements[i].name.indexOf(prefix) == 0)) &&\n"+
            "         theform.elements[i].checked ) {\n"+
            "         count++;\n"+
            "    }\n"+
            "  }\n"+
            "  if ( count == 0 ) {\n"+
            "    alert( errMsg );\n"+
            "    return false;\n"+
            "  } else if ( msg.length != 0 ) {\n"+
            "    return confirm( msg );\n"+
            "  }\n"+
            "}\n");

        script.addNL();
        // The window name is built from hours, minutes and seconds, e.g. 9:05:07 gives "new957".
        // mainWin lets the popup reach this page.
        script.add(
            "function popupwin(str, params) {\n"+
            "var d = new Date();\n"+
            "var nm = \"new\"+d.getHours()+d.getMinutes()+d.getSeconds();\n"+
            "var w = window.open(str, nm, params);\n"+
            "w.mainWin = this;\n"+
            "w.focus();\n"+
            "}\n");
	    
        return script;
        
    }

    public BodyTag getBody(HttpServletRequest req, HttpServletResponse resp) {
        
        // Get the body tag from the super class
        BodyTag body = super.getBody(req,resp);
        
        // Determine if the user pressed one of the
        // 'real' buttons (as opposed to refresh)
        String update = req.getParameter(UPDATE_BUTTON);
        // A blank value or Refresh skips the update. Start, Stop, Delete or any other value goes
        // to update, which reports unknown values as invalid.
        if ( !FilerViewServlet.isNullOrBlank(update)
                && !update.equals(REFRESH) ) {
            // The update runs before the form is built, so the table shows vfiler states after the
            // operation.
            addResult(body,update(req));
        }
        
        // Add the form to a table and center the table
        // on the page
        Tag center = new Tag("center");
        center.add(getForm());
        body.add(center);

        return body;
    }
    
}
