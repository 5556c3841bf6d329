/*
 * Lets the user pick one or more existing initiator groups to map the new LUN to. getPageContent
 * emits a script that resubmits the wizard form, any errors from the last Next, and a multi-select
 * list built from VDisk.getGroupNames. That list leaves out groups already present in the
 * session's group mappings and preselects groups remembered under INIT_GROUP. handleNext requires
 * at least one choice, records each one through addLUNMappingToSession and goes on to
 * AddGroupsPage. handleBack saves the choices under INIT_GROUP and returns to ExistingOrNewPage.
 */
package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.ScriptTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.TableTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Utilities;
import netapp.util.VDisk;

/**
 * LUN Wizard Page: selection of initiator groups
 * to map the LUN to.
 */
public class UseExistingGroupPage extends BasePage {
                    
    /**
     * Used both as the request parameter name of the select list and as the session key for
     * remembered choices.
     */
    private static final String INIT_GROUP = "init_group";
    /**
     * Name shared by the three radio buttons. ALL, FCP_ONLY and ISCSI_ONLY are their values.
     */
    private static final String WHICH_GROUPS = "which_groups";
    private static final String ALL = "all";
    private static final String FCP_ONLY = "fcp_only";
    private static final String ISCSI_ONLY = "iscsi_only";
                    
    /**
     * On a 'Back' operation we want to just
     * remember what groups were selected so that
     * when the user clicks Next again, he's
     * not starting over.
     */ 
    public WizardPage handleBack(WizardServlet servlet,
                                 HttpServletRequest req) {
        String [] paramValues;
        HashSet vals;
                                          
        // getParameterValues returns null when nothing is selected. In that case nothing is stored
        // and any earlier remembered set stays in the session.
        paramValues = (String [])req.getParameterValues(INIT_GROUP);
        
        if (paramValues != null) {
            // A HashSet drops duplicate names and gives constant-time lookups.
            vals = new HashSet(paramValues.length);
            vals.addAll(Arrays.asList(paramValues));
            servlet.setSessionParam(INIT_GROUP, vals);
        }
        
        return new ExistingOrNewPage();
    }
                                 
    /**
     * On next:
     *    -- Get the list of selected items in the init grp menu
     *    -- Make sure at least one is selected
     *    -- Add them to session
     */ 
    public WizardPage handleNext(WizardServlet servlet,
                                 HttpServletRequest req) {
        String [] selectedLUNs;
        
        clearErrorList();
        
        // Null when no option in the list was selected.
        selectedLUNs = req.getParameterValues(INIT_GROUP);
        
        if (selectedLUNs == null) {
            addError("You must select at least one initiator group");
            return this;
        }
        
        for (int i = 0; i < selectedLUNs.length; ++i) {
            // Each chosen group is recorded with an empty string as the second argument.
            addLUNMappingToSession(selectedLUNs[i], "", servlet);
        }
        
        // The remembered choices are dropped once they are recorded as mappings, so a later visit
        // does not preselect them again.
        servlet.removeSessionParam(INIT_GROUP);
        
        return new AddGroupsPage();
    }
    
    /**
     * Create the dropdown listing of the initiator groups.
     */ 
    private SelectTag getInitGroups(WizardServlet servlet,
                                    HttpServletRequest req) {
        SelectTag list;
        OptionTag option;
        Hashtable groups;
        String [] vals;
        HashSet sessionVals;
        Hashtable groupMappings;                                    
                            
        // The remembered choices are copied into a set so each option can be tested with contains.
        vals = servlet.getSessionParamValues(INIT_GROUP);
        sessionVals = new HashSet();
        
        if (vals != null)
    	    sessionVals.addAll(Arrays.asList(vals));

        // Keys of this table are the groups already mapped, which the loop below leaves out.
        groupMappings = getGroupMappingsFromSession(servlet);
    
        list = new SelectTag(INIT_GROUP);
        // Multiple selection with six visible rows.
        list.setMultiple();
        list.setSize("6");
        list.addNL();
    
        groups = null;
        
        try {
            // Hashtable key order is unspecified, so the order of the options can vary between
            // renders.
            groups = VDisk.getGroupNames();
        } catch (IOException ioe) {
            ONTAP.syslog(7, 
			 "Exception caught while getting initiator group names: " +
			 ioe.getMessage());
	    // If the group names cannot be read, the empty list is returned and the page still renders
	    // with no options.
	    return list;                
        }

        //
        // Add each group to the list.  Note: we don't
        // add groups that the user has already selected.
        //  
        for (Iterator iter = groups.keySet().iterator(); iter.hasNext(); ) {
            String grp = (String)iter.next();
                    
            // Skip any groups that the user has already selected.
            if (groupMappings.containsKey(grp))
                continue;
                
            option = new OptionTag(grp);  
                               
            // Groups chosen before pressing Back come back preselected.
            if (sessionVals.contains(grp))
                option.setSelected();
            
            option.add(grp); 
            list.add(option);
        }
        
        return list;
    }
    
    private TableRowTag getGroupsControlsRow(WizardServlet servlet,
                                             HttpServletRequest req) {
        TableRowTag row;
        TableTag table;
        TableRowTag innerRow;
        TableColumnTag col1;
        TableColumnTag col2;
        Tag cell;
        Tag tag;
        String which;
        
        row = new TableRowTag();
        cell = new TableColumnTag();
        cell.setAttribute("width", "50%");
        cell.setAttribute("align", "center");
        
        table = new TableTag();
        table.setBorder("0");
        table.setAttribute("width", "20%");
        
        //
        // Create the radio buttons to determine if we show all
        // groups or just FCP or iSCSI groups.
        //
        innerRow = new TableRowTag();
        col1 = new TableColumnTag();
        col1.setAttribute("width", "15%");
        col1.setAttribute("align", "center");
        col2 = new TableColumnTag();
        col2.setAttribute("width", "85%");
        col2.setAttribute("nowrap");

        // The radio state is read from the current request, not the session. Blank or "all" checks
        // the first button.
        which = req.getParameter(WHICH_GROUPS);
        tag = new InputTag("radio", WHICH_GROUPS, ALL);
        tag.setClass("radio");
        
        if (Utilities.isNullOrBlank(which) || which.equals(ALL))
            tag.setAttribute("checked");
        
        col1.add(tag);
        col2.add("&nbsp;&nbsp;Show All Groups");
        
        innerRow.add(col1);
        innerRow.add(col2);   
        table.add(innerRow);
        
        innerRow = new TableRowTag();
        col1 = new TableColumnTag();
        col1.setAttribute("width", "15%");
        col1.setAttribute("align", "center");
        col2 = new TableColumnTag();
        col2.setAttribute("width", "85%");
        col2.setAttribute("nowrap");
        
        tag = new InputTag("radio", WHICH_GROUPS, FCP_ONLY);
        tag.setClass("radio");
                
        // The FCP and iSCSI buttons are checked only when the request names their value exactly.
        if (!Utilities.isNullOrBlank(which) && which.equals(FCP_ONLY))
            tag.setAttribute("checked");
            
        col1.add(tag);
        col2.add("&nbsp;&nbsp;Show FCP Groups Only");
        
        innerRow.add(col1);
        innerRow.add(col2);   
        table.add(innerRow);
        
        innerRow = new TableRowTag();
        col1 = new TableColumnTag();
        col1.setAttribute("width", "15%");
        col1.setAttribute("align", "center");
        col2 = new TableColumnTag();
        col2.setAttribute("width", "85%");
        col2.setAttribute("nowrap");
        
        tag = new InputTag("radio", WHICH_GROUPS, ISCSI_ONLY);     
        tag.setClass("radio");   
                
        if (!Utilities.isNullOrBlank(which) && which.equals(ISCSI_ONLY))
            tag.setAttribute("checked");
            
        col1.add(tag);
        col2.add("&nbsp;&nbsp;Show iSCSI Groups Only");
        
        innerRow.add(col1);
        innerRow.add(col2);   
        table.add(innerRow);
        
        cell.add(table);
        row.add(cell);
        
        return row;
    }
       
    /**
     * Create the row containing the group drop down list.
     */ 
    private FormRow getGroupsRow(WizardServlet servlet,
                                 HttpServletRequest req) {
                                     
        FormRow row = new FormRow();
        SelectTag groups;
        
        row.setLabel("Select Group:");
        row.setDescription("Select one of the existing initiator groups " +
                           "to map the LUN to.");
        row.setHelpURL("LUNs/Manage/Fields/Initiator_Groups.htm");
                           
        groups = getInitGroups(servlet, req);
        row.add(groups);
        return row;                              
    }
    
    /**
     * Script defining a function that resubmits the wizard
     * form so that the group list can be rebuilt.
     */ 
    public ScriptTag getScriptTag() {
        ScriptTag tag = new ScriptTag();
        // The script reaches the form as document._wizard_form_, so it works only if the wizard
        // page's form has that name.
        String wizardFormName = "_wizard_form_";
        
        tag.addNL();
           
        // rebuildGroupList just submits the wizard form, letting the servlet redraw the page and
        // rebuild the group list.
        tag.add("function rebuildGroupList( ) {\n" +
                "  var wizform = document." + wizardFormName + ";\n" +
                "  wizform.submit();\n" +
                "}\n");             
                
        return tag;
    }
    
    public String getHeader(WizardServlet servlet, 
                            HttpServletRequest req) {
        return "LUN Wizard: Select Existing Group";                        
    }
    
    public List getPageContent(WizardServlet servlet, 
                               HttpServletRequest req) {
        Vector retVec = new Vector();   
        
        FormTable ftable = new FormTable();
        Tag br = new Tag("br");
        
        // The script is added ahead of the form table, so the function is defined before any
        // control refers to it.
        retVec.add(getScriptTag());
        
        if (hasErrors()) {
            TableRowTag errorRow = new TableRowTag();
            Tag errorCell = new TableColumnTag();
            errorCell.setAttribute("colspan", "2");
            errorCell.add(getErrorList());
            errorRow.add(errorCell);
            ftable.add(errorRow);
        }
                               
        // Errors, if any, sit above the single group-selection row in the form table.
        ftable.add(getGroupsRow(servlet, req));
        retVec.add(ftable);
                       
        return retVec;
    }
}
