package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.InitiatorGroup;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.util.License;
import netapp.util.ONTAP;
import netapp.util.Utilities;
import netapp.util.VDisk;

/** page to allow creation of new initiator groups in the LUN wizard */

public class CreateNewGroupPage extends BasePage
{
    /** size of input field on page */
    private static final String INPUT_SIZE = "30";

    /** mappings from LUN type to initiator group OS type */
    private static final Hashtable LUN_TYPE_GROUP_OS_MAP = new Hashtable();
    /**
     * Maps each LUN multiprotocol type to the matching initiator group OS code. "image" maps to
     * "default". Any type not listed here also falls back to "default" in mapLUNTypeToGroupOS.
     */
    static
    {
        LUN_TYPE_GROUP_OS_MAP.put("image",   "default");
        LUN_TYPE_GROUP_OS_MAP.put("solaris", "solaris");
        LUN_TYPE_GROUP_OS_MAP.put("windows", "windows");
        LUN_TYPE_GROUP_OS_MAP.put("hpux",    "hpux");
        LUN_TYPE_GROUP_OS_MAP.put("aix",     "aix");
        LUN_TYPE_GROUP_OS_MAP.put("linux",   "linux");
        LUN_TYPE_GROUP_OS_MAP.put("netware", "netware");
        LUN_TYPE_GROUP_OS_MAP.put("vmware",  "vmware");
    } // static block

    /**
     * saves information on new group from this page and returns the appropriate page to go to
     * 
     * @param servlet  a reference to this servlet's WizardServlet
     * @param request  a reference to the HttpRequest that invoked this servlet
     */
    public WizardPage handleBack(WizardServlet servlet,
            HttpServletRequest request)
    {
        // Back stores the entries without validating them, so they are shown again if the user
        // returns to this page.
        String name = trim(request.getParameter("new_group"));
        String type = request.getParameter("new_group_type");
        String os = request.getParameter("new_group_os");

        servlet.setSessionParam("new_group", name);
        servlet.setSessionParam("new_group_type", type);
        servlet.setSessionParam("new_group_os", os);
        
        // Back leads to ExistingOrNewPage only when hasExistingGroups() is true. Otherwise it goes
        // to AddGroupsPage.
        if (hasExistingGroups() == true)
        {
            return new ExistingOrNewPage();
        }
        else
        {
            return new AddGroupsPage();
        }
    }
    
    /**
     * determines whether the user has already created a group with this name in the session
     * @param name  the name to check
     * @param servlet  a reference to this servlet's WizardServlet
     * @return  true if the group name has already been used; false otherwise
     */
    private boolean sessionHasGroup(String name, WizardServlet servlet)
    {
        Hashtable newGroups = getNewGroupsFromSession(servlet);
        // This matches only group names queued earlier in this session. Groups on the filer are
        // checked separately in filerHasGroup.
        return newGroups.containsKey(name);
    }
        
    /**
     * determines whether the given group name is already in use on the filer.  
     * note that any groups created on a different page during the session will not be detected
     * @param name  the name to check
     * @return  true if the group name is in use on the filer and false otherwise
     */
    private boolean filerHasGroup(String name)
    {
        boolean exists = false;
        try
        {
            // An IOException is swallowed and treated as "group not found", so the name is
            // accepted.
            exists = VDisk.isGroup(name);
        }
        catch (IOException e) { }
        return exists;
    }

    /**
     * checks validity of initiator group name entered by user
     * @param name  the name entered by user
     * @param servlet  a reference to this servlet's WizardServlet
     * @return  true if the name is valid; false otherwise
     */
    private boolean isValidGroup(final String name, WizardServlet servlet)
    {
        // The checks run in order, and only the first failure is reported. The filer is queried
        // only after the cheaper local checks have passed.
        boolean isValid = true;
        String errMsg   = null;
        if (Utilities.isNullOrBlank(name) == true)
        {
            isValid = false;
            errMsg = "You must specify the name of the new initiator group.";
        }
        else if (name.indexOf('\t') != -1)
        {
            isValid = false;
            errMsg = "Tab characters are not allowed in the group name."; 
        }
        else if (sessionHasGroup(name, servlet))
        {
            isValid = false;
            errMsg = "You have already created a group with this name during this session.  Please enter a new name for this group.";
        }
        else if (filerHasGroup(name))
        {
            isValid = false;
            errMsg = "A group with this name already exists. Please enter a new name for this group.";
        }

        if (errMsg != null)
        {
            // validation must have failed.  report error to user
            addError(errMsg);
        }
        
        return isValid;
    }

    /**
     * saves information on new group from this page and returns the AddInitiatorsPage
     * 
     * @param servlet  a reference to this servlet's WizardServlet
     * @param request  a reference to the HttpRequest that invoked this servlet
     */
    public WizardPage handleNext(WizardServlet servlet,
            HttpServletRequest request)
    {
        // Clearing first means only the errors from this submission are shown when the page is
        // displayed again.
        clearErrorList();
        String name = trim(request.getParameter("new_group"));
        
        String oldType = null;
        String type = request.getParameter("new_group_type");
        
        // we have to clear out all of our initiators if we just switched protocols
        oldType = servlet.getSessionParam("new_group_type");
        // The initiators are dropped only when both the stored type and the new type are known and
        // differ. On the first visit there is no stored type, so nothing is cleared.
        if (oldType != null && type != null)
        {
            if (oldType.equals(type) == false)
            {
                servlet.removeSessionParam("wwns");
            }
        }
        
        String os = request.getParameter("new_group_os");

        // The values are stored before validation, so a rejected submission shows the user's own
        // entries again.
        servlet.setSessionParam("new_group", name);
        servlet.setSessionParam("new_group_type", type);
        servlet.setSessionParam("new_group_os", os);

        if (isValidGroup(name, servlet))
        {
            return new AddInitiatorsPage();
        }
        else
        {
            // validation failed;  errors have been recorded
            return this;
        }
    }
    
    /**
     * gets a row containing the input field for the name of the new group
     * @param servlet a reference to this servlet's WizardServlet
     * @param request a reference to the HttpRequest that invoked this servlet
     * @return the created row, ready for display
     */
    public FormRow getNameRow(WizardServlet servlet, HttpServletRequest request)
    {
        // The name is read once and then removed. It survives only until the next time this page
        // is shown.
        String name = servlet.getSessionParam("new_group");
        
        // by removing the session param now, we make sure it doesn't
        // get re-displayed when another LUN is created
        servlet.removeSessionParam("new_group");
        if (name == null)
        {
            name = "";
        }
        
        FormRow row = new FormRow();
        row.setLabel("Name:");
        row.setDescription("Enter a name for the initiator group.");
        row.setHelpURL("LUNs/Initiator_Groups/Fields/Group_Name.htm");
        InputTag tag = new InputTag("text", "new_group");
        tag.setValue(name);
        tag.setAttribute("size", INPUT_SIZE);
        row.add(tag);
        return row;
    }
    
    /**
     * gets a row containing the selections for the type of the new group
     * @param servlet  a reference to this servlet's WizardServlet
     * @param request  a reference to the HttpRequest that invoked this servlet
     * @return the created row, ready for display
     */
    public FormRow getTypeRow(WizardServlet servlet, HttpServletRequest request)
    {
        String type = servlet.getSessionParam("new_group_type");
        if (type == null)
        {
            // With no stored type, FCP is preselected.
            type = "FCP";
        }
        
        FormRow row = new FormRow();
        row.setLabel("Type:");
        row.setDescription("Select a type for the initiator group.");
        row.setHelpURL("LUNs/Initiator_Groups/Fields/Type.htm");
        SelectTag select = new SelectTag("new_group_type");
        select.setAttribute("size", "1");
        OptionTag opt = new OptionTag("FCP");
        if (type.equals("FCP"))
        {
            opt.setSelected();
        }
        opt.add("FCP");
        select.add(opt);
        opt = new OptionTag("iSCSI");
        if (type.equals("iSCSI"))
        {
            opt.setSelected();
        }
        opt.add("iSCSI");
        select.add(opt);
        row.add(select);
        return row;
    }

    /**
     * maps the LUN's multiprotocol type to the matching initiator group operating system type
     * @param servlet  a reference to this servlet's WizardServlet
     * @return the operating system type, or "default" if there is no mapping
     */
    private String mapLUNTypeToGroupOS(WizardServlet servlet)
    {
        String lunType = trim(servlet.getSessionParam("lun_type"));
        String osName  = (String)LUN_TYPE_GROUP_OS_MAP.get(lunType);
        if (isNullOrBlank(osName) == true)
        {
            osName = "default";
        }
        return osName;
    }
    
    /** gets a display-ready version of the given code for an initiator group's operating system type */
    public String getOSDisplayString(String osCode)
    {
        return InitiatorGroup.getOSDisplayString(osCode);
    }
    
    /**
     * creates a row, ready for display, containing the selections for the group's operating system type
     * @param servlet  a reference to this servlet's WizardServlet
     * @param request  a reference to the HttpRequest that invoked this servlet
     * @return the created row, ready for display
     */
    public FormRow getOSRow(WizardServlet servlet, HttpServletRequest request)
    {
        String os = servlet.getSessionParam("new_group_os");
        // The OS is removed after being read, as the name is. new_group_type is kept because
        // handleNext compares against it to decide whether to clear the initiators.
        servlet.removeSessionParam("new_group_os");
        if (os == null)
        {
            // no previous selection;  use default based on the 
            // LUN's multiprotocol type
            os = mapLUNTypeToGroupOS(servlet);
        }
        
        FormRow row = new FormRow();
        row.setLabel("Operating System:");
        row.setDescription("Select the operating system type of the initiators in the group.");
        row.setHelpURL("LUNs/Initiator_Groups/Fields/Operating_System.htm");
        
        SelectTag select = new SelectTag("new_group_os");
        select.setAttribute("size", "1");
        OptionTag opt = new OptionTag("default");
        // Only the option equal to os is marked selected. If os matches none of the codes, nothing
        // is marked and the browser shows the first option.
        if (os.equals("default"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("default"));
        select.add(opt);

        opt = new OptionTag("solaris");
        if (os.equals("solaris"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("solaris"));
        select.add(opt);

        opt = new OptionTag("windows");
        if (os.equals("windows"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("windows"));
        select.add(opt);

        opt = new OptionTag("hpux");
        if (os.equals("hpux"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("hpux"));
        select.add(opt);

        opt = new OptionTag("aix");
        if (os.equals("aix"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("aix"));
        select.add(opt);

        opt = new OptionTag("linux");
        if (os.equals("linux"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("linux"));
        select.add(opt);
        
        opt = new OptionTag("netware");
        if (os.equals("netware"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("netware"));
        select.add(opt);
        
        opt = new OptionTag("vmware");
        if (os.equals("vmware"))
        {
            opt.setSelected();
        }
        opt.add(getOSDisplayString("vmware"));
        select.add(opt);

        row.add(select);
        return row;
    }


    /**
     * Gets this page's header string
     *
     * @param servlet
     *            a reference to this servlet's WizardServlet
     * @param request
     *            a reference to the HttpRequest that invoked this servlet
     * @return the page header String
     */
    public String getHeader(WizardServlet servlet, HttpServletRequest request)
    {
        String header = "LUN Wizard: Specify New Group Parameters";
        return header;
    }

    /**
     * Gets the content for the page
     *
     * @param servlet	 a reference to this servlet's WizardServlet
     * @param request a reference to the HttpRequest that invoked this servlet
     * @return a list of page elements
     */
    public List getPageContent(WizardServlet servlet, HttpServletRequest request)
    {
        List pageElts = new Vector();
        FormTable table = new FormTable();

        // Errors from the last submission are shown above the input rows.
        if (hasErrors() == true)
        {
            // display errors to user
            TableRowTag row = new TableRowTag();
            Tag col = new TableColumnTag();
            col.setAttribute("colspan", "2");
            col.add(getErrorList());
            row.add(col);
            table.add(row);
        }

        table.add(getNameRow(servlet, request));
        
        boolean hasFCP = true;
        boolean hasiSCSI = true;
        try
        {
            hasFCP = License.hasFCP();
            hasiSCSI = License.hasISCSI();
        }
        catch (IOException e)
        {
            // failed to get license info;  fall back on default behavior
            ONTAP.syslog(7, "Error determining license status: " + e.getMessage()); 
            // If the license status cannot be read, both types are offered as though both were
            // licensed.
            hasFCP = true;
            hasiSCSI = true;
        }
        
        // The type selector appears only when both protocols are licensed. With one license, that
        // type is fixed in a hidden field. With neither, the hidden field carries "iSCSI".
        if (hasFCP && hasiSCSI)
        {
            table.add(getTypeRow(servlet, request));
        }
        else
        {
            // put the type in the form as a hidden input field---the
            // type selection won't actually show up on the page
            InputTag tag = new InputTag("hidden", "new_group_type");
            if (hasFCP)
            {
                tag.setValue("FCP");
            }
            else
            {
                tag.setValue("iSCSI");
            }
            // The hidden field goes into the page elements rather than into the table, so it adds
            // no visible row.
            pageElts.add(tag);
        }

        table.add(getOSRow(servlet, request));
        
        pageElts.add(table);
        return pageElts;
    }
}
