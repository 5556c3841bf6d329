/*
 * Collects and checks the path, size, multiprotocol type, space-reservation flag and description
 * for a new LUN in one wizard step. handleNext and handleBack copy the submitted fields into
 * servlet session parameters. Each get*Row builder reads its parameter back as the field's default
 * and then removes it, so a stored value lasts only until the next time the form is drawn.
 * handleNext validates the path and then the size, recording messages through addError. It moves
 * on to AddGroupsPage, or returns this page so getPageContent redraws the form with an error row
 * above the fields. Back goes to IntroPage without any checks.
 */
package netapp.fv.vdisk.wizard;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import netapp.fv.macro.FormRow;
import netapp.fv.macro.FormTable;
import netapp.fv.servlets.WizardPage;
import netapp.fv.servlets.WizardServlet;
import netapp.fv.vdisk.util.LUN;
import netapp.fv.volumes.StorageContainer;
import netapp.fv.volumes.Volume;
import netapp.io.waflException;
import netapp.io.waflFile;
import netapp.servlets.html.InputTag;
import netapp.servlets.html.OptionTag;
import netapp.servlets.html.SelectTag;
import netapp.servlets.html.SimpleInputTag;
import netapp.servlets.html.TableColumnTag;
import netapp.servlets.html.TableRowTag;
import netapp.servlets.html.Tag;
import netapp.util.ONTAP;
import netapp.util.Utilities;
import netapp.util.VDisk;

/**
 * LUN Wizard Page: parameters for LUN creation
 */
public class LUNParamsPage extends BasePage {
    /**
     * Used as the HTML size attribute of both the path and the description text boxes.
     */
    private static final String PATH_INPUT_SIZE = "25";
    private static final String SIZE_INPUT_SIZE = "4";
    private static final String DEFAULT_PATH = "/vol/";
    /**
     * Passed to Volume.refresh before each volume lookup in isValidPath.
     */
    private static final boolean FORCE_REFRESH = true;

    /**
     * List of LUN types to display.  This list contains strings that will
     * be passed to LUN.getTypeDisplayString() to determine if those 
     * types are valid for the current filer.
     */
    private static final String [] LUN_TYPES = 
    {"image", "solaris", "windows", "hpux", "aix", "linux", "netware", "vmware"};

    /**
     * Determine if the supplied string is a valid LUN path or not.  A value is
     * considered to be a valid LUN path if the following conditions are met:
     * <UL>
     *     <LI>It is a non-empty, non-null string other than the default path</LI>
     *     <LI>It indicates a valid volume on the filer</LI>
     *     <LI>If the volume exists, it is online</LI>
     *     <LI>It does not represent an existing path</LI>
     *     <LI>The parent component of the path is a Qtree</LI>
     * </UL>
     */ 
    private boolean isValidPath(String path) {
        // Checks run in a fixed order: non-empty path, volume exists, volume online, path not
        // already a file or directory, parent is a qtree root. The volume checks return at the
        // first failure. The file checks clear isValid and so skip the qtree check, so each call
        // adds at most one message.
        String volName;
        
        // DEFAULT_PATH "/vol/" is what getPathRow pre-fills, so submitting the untouched box
        // counts as giving no path.
        if (path == null || path.length() == 0 || path.equals(DEFAULT_PATH)) {
            addError("You must specify a path to the LUN");
            return false;
        }
        
        try {
            // getLUNVolume, from BasePage, supplies the volume name that the lookup and the error
            // messages below use.
            volName = getLUNVolume(path);
            // Refreshed before getVolumeByName so the lookup sees the filer's current volumes.
            Volume.refresh(FORCE_REFRESH);
            StorageContainer sc = Volume.getVolumeByName(volName);
            if (sc == null) {
                addError("You have specified a path on a non-existent volume ('" +
                         volName + "').  Please specify another path or create " +
                         "the volume.");
                return false;
            }
            
            if (!sc.isOnline()) {
                addError("Volume '" + volName + "' is not currently online. " + 
                         "You must either bring it online or specify another path.");
                return false;
            }
        } catch (IOException ioe) {
            // An IOException is logged to syslog at level 7 and rejects the path without adding a
            // message to the error list.
            ONTAP.syslog(7, 
                         "Exception caught while determining if path '" +
                         path + "' is on an online volume: " + ioe.getMessage());
            return false;
        }
        
        // An existing regular file (LUN or plain file) or a directory at the full path means the
        // name is already taken.
        waflFile file = new waflFile(path);
        boolean isValid = true;
                 
        try {
            if (file.isFile()) {
                if (file.isVDisk())
                    addError("You have specified a path already in use as a LUN.  Please specify another path.");
                else
                    addError("You have specified a path already in use as a file.  Please specify another path.");
            
                isValid = false;
            } else if (file.isDirectory()) {
                addError("You have specified a path that is a directory.  Please specify another path.");
                isValid = false;
            }
        } catch (waflException wfle) {
            // A waflException while probing the path rejects it, with only a syslog entry and no
            // user-facing message.
            ONTAP.syslog(7, 
                         "Exception caught while determining if path '" + 
                         path +"' is a LUN or file: " + wfle.getMessage());
            isValid = false;
        }
        
        //
        // Check that the file will go in the root of the volume 
        // or qtree.  In other words: we can't have /vol/vol1/dir0/lun0
        //
        if (isValid) {
            // Example: "/vol/vol1/lun0" gives lastSlash 9 and parentPath "/vol/vol1", while
            // "/vol/vol1/dir0/lun0" gives "/vol/vol1/dir0". That parent must report both
            // isDirectory and isQtree to pass.
            int lastSlash = path.lastIndexOf('/');
            
            if (lastSlash != -1) {
                String parentPath = path.substring(0, lastSlash);  
                waflFile parentFile = new waflFile(parentPath);
                
                try {
                    if (!parentFile.isDirectory() || !parentFile.isQtree()) {
                        addError("You have specified a path that does not place the " +
                                 "LUN in the root directory of a qtree or volume. " +
                                 "Please specify another path.");
                        isValid = false;
                    }
                } catch (waflException wfle) {
                    ONTAP.syslog(7, 
                                "Exception caught while determining if path '" + 
                                parentPath + "' is a Qtree root: " + wfle.getMessage());
                    isValid = false;
                }
            } else {
                // A path with no '/' has no parent directory to test and gets the same rejection.
                addError("You have specified a path that does not place the " +
                         "LUN in the root directory of a qtree or volume. " +
                         "Please specify another path.");
                isValid = false;
            }
            
        }
        
        return isValid;
    }
    
    /**
     * Determine if the supplied value represents a proper LUN size,
     * given the specified LUN type and units. 
     */
    protected boolean isValidSize(String size, String units, String type) {
        // Blank or null size is rejected before parsing.
        if (Utilities.isNullOrBlank(size)) {
            addError ("You must specify a size for the LUN");
            return false;
        }
        
        long l;
        try {
            // Long.decode accepts a sign and the "0x", "#" and leading-zero octal forms, so "010"
            // parses as 8 and "0x10" as 16. Any other text throws NumberFormatException.
            l = Long.decode(size).longValue();
        } catch (NumberFormatException nfe) {
            addError("You must specify a positive integer for the LUN size.");
            return false;
        }
        
        // The minimum for the chosen type is compared with the size converted by
        // VDisk.calculateRawSize, using only the first character of the units code. The message
        // reports the minimum in bytes.
        long minTypeSize = LUN.getMinSizeForType(type);
        long rawSize = VDisk.calculateRawSize(l, units.charAt(0));
        
        // A size exactly equal to the minimum passes.
        if (rawSize < minTypeSize) {            
            addError("The specified size is too small for a LUN with multiprotocol type " +
                     LUN.getTypeDisplayString(type) + ". Please specify a size greater than " + 
                     "or equal to " + minTypeSize + " bytes.");
            return false;
        }
        
        return true;
    }
    
    /**
     * On a 'Back' operation, we want to update the servlet
     * session parameters with the new values on the form.  
     * This allows changes to be retained after switching pages.
     */ 
    public WizardPage handleBack(WizardServlet servlet,
                                 HttpServletRequest req) {
                                     
        // Text fields are trimmed, but units, type and reservations are stored as sent, with no
        // validation. Edits made before pressing Back therefore reappear when the user returns.
        String path = trim(req.getParameter("lun_path"));
        String size = trim(req.getParameter("lun_size"));
        String units = req.getParameter("lun_size_units");
        String type = req.getParameter("lun_type");
        String spaceRes = req.getParameter("lun_reservations");
        String desc = trim(req.getParameter("lun_desc"));
        
        // A browser omits an unchecked checkbox entirely. Storing an explicit "no" keeps
        // getReservationsRow from falling back to its default "yes".
        if (Utilities.isNullOrBlank(spaceRes))
            spaceRes = "no";
            
        servlet.setSessionParam("lun_path", path);
        servlet.setSessionParam("lun_size", size);
        servlet.setSessionParam("lun_size_units", units);
        servlet.setSessionParam("lun_type", type);
        servlet.setSessionParam("lun_reservations", spaceRes);
        servlet.setSessionParam("lun_desc", desc);                         

        return new IntroPage();
    }
                                 
    /**
     * When Next is clicked, validate the user input before continuing.
     * If everything looks ok, continue on to the next page.  Otherwise,
     * just stay here.
     */                               
    public WizardPage handleNext(WizardServlet servlet, 
                                 HttpServletRequest req) {
        String path;
        String size;
        String units;
        String type;
        String spaceRes;
        String desc;
        
        // Clears errors from the previous attempt so only this submission's messages are shown.
        clearErrorList();
        
        path = trim(req.getParameter("lun_path"));
        size = trim(req.getParameter("lun_size"));
        units = req.getParameter("lun_size_units");
        type = req.getParameter("lun_type");
        spaceRes = req.getParameter("lun_reservations");
        desc = trim(req.getParameter("lun_desc"));
        
        if (Utilities.isNullOrBlank(spaceRes))
            spaceRes = "no";
        
        // Saved before validation, so if this page is returned the rows redraw with what the user
        // typed.
        servlet.setSessionParam("lun_path", path);
        servlet.setSessionParam("lun_size", size);
        servlet.setSessionParam("lun_size_units", units);
        servlet.setSessionParam("lun_type", type);
        servlet.setSessionParam("lun_reservations", spaceRes);
        servlet.setSessionParam("lun_desc", desc);
        
        // The && short-circuits: the size is checked, and its error added, only after the path
        // passes.
        if (isValidPath(path) && isValidSize(size, units, type))        
            return new AddGroupsPage();
        else
            return this;
    }
    
    /**
     * Create the row containing all of the controls needed
     * to set the path. 
     */ 
    public FormRow getPathRow(WizardServlet servlet,
                              HttpServletRequest req) {
        FormRow row = new FormRow();
        InputTag text;
        String path;
        
        row.setLabel("Path:");
        row.setDescription("The full path to the LUN, " +
                           "for example <b>/vol/luns/lunOne</b>. " +
                           "The LUN must be created in the root directory " +
                           "of a volume or a qtree.");        
        row.setHelpURL("LUNs/Manage/Fields/Path.htm");
        
        text = new InputTag("text", "lun_path");
        // Read and then removed. A later render with no new submission falls back to DEFAULT_PATH.
        path = (String)servlet.getSessionParam("lun_path");
        servlet.removeSessionParam("lun_path");
        
        if (Utilities.isNullOrBlank(path))
            path = DEFAULT_PATH;
        
        text.setValue(path);
        text.setAttribute("size", PATH_INPUT_SIZE);
        
        row.add(text);
        
        return row;                             
    }

    /**
     * Create the row containing the size controls:
     * [ textbox ] [ units dropdown ]
     */                             
    public FormRow getSizeRow(WizardServlet servlet,
                              HttpServletRequest req) {
        FormRow row = new FormRow();
        SelectTag sel;
        OptionTag opt;
        InputTag text;
        Tag p;
        String units;
        Iterator keyIter;
        
        row.setLabel("Size:");
        row.setDescription("The size of the LUN.");
        row.setHelpURL("LUNs/Manage/Fields/Size.htm");

        //
        // Text input box
        //
        p = new Tag("p"); 
        text = new InputTag("text", "lun_size");
        // lun_size has no default. Whatever the session holds, including nothing, goes straight
        // into setValue.
        text.setValue((String)servlet.getSessionParam("lun_size"));
        servlet.removeSessionParam("lun_size");
        text.setAttribute("size", SIZE_INPUT_SIZE);
        p.add(text);
        
        //
        // Drop down list for units
        //
        units = (String)servlet.getSessionParam("lun_size_units");
        servlet.removeSessionParam("lun_size_units");

        // A missing units code, or one that is not a key of LUN_UNITS_MAP, is replaced by
        // DEFAULT_UNITS.
        if (units == null || !LUN_UNITS_MAP.containsKey(units))
            units = DEFAULT_UNITS;
        
        sel = new SelectTag("lun_size_units");
        sel.setAttribute("size", "1");
        
        // Options follow LUN_UNITS_KEYS order. Each option's value is the abbreviation and its
        // label is the full name from LUN_UNITS_MAP.
        for (keyIter = LUN_UNITS_KEYS.iterator(); keyIter.hasNext(); ) {
            String abbrev = (String)keyIter.next();
            String unitsName = (String)LUN_UNITS_MAP.get(abbrev);
            opt = new OptionTag(abbrev);
            
            if (abbrev.equals(units))
                opt.setSelected();
            
            opt.add(unitsName);
            sel.add(opt);
        }
        
        p.add("&nbsp;");
        p.add(sel);
        row.add(p);
        
        return row;                                     
    }

    /**
     * Create the row of the form containing a 
     * LUN type drop-down list.
     */     
    public FormRow getTypeRow(WizardServlet servlet,
                              HttpServletRequest req) {
        FormRow row = new FormRow();
        OptionTag opt;
        SelectTag sel;
        String type;
        
        row.setLabel("Multiprotocol Type:");
        row.setDescription("Select the multiprotocol type for the LUN.");
        row.setHelpURL("LUNs/Manage/Fields/LUN_Type.htm");

        // With no stored type, "image" is preselected.
        type = (String)servlet.getSessionParam("lun_type");

        if (Utilities.isNullOrBlank(type))
            type = "image";

        servlet.removeSessionParam("lun_type");
        
        sel = new SelectTag("lun_type");
        sel.setAttribute("size", "1");
        
        for (int i = 0; i < LUN_TYPES.length; ++i) {
            String typeDisp = LUN.getTypeDisplayString(LUN_TYPES[i]);
            
            // LUN_TYPES entries for which LUN.getTypeDisplayString returns a blank string are left
            // out of the menu. If the stored type is one of them, no option is marked selected.
            if (Utilities.isNullOrBlank(typeDisp))
                continue;
            
            opt = new OptionTag(LUN_TYPES[i]);
            opt.add(typeDisp);

            if (type.equals(LUN_TYPES[i]))
                opt.setSelected();
        
            sel.add(opt);
        }
        
        row.add(sel);
        
        return row;
    }        
    
    /**
     * Create the row in the form for the space-reservations
     * checkbox.
     */ 
    public FormRow getReservationsRow(WizardServlet servlet,                                      
                                      HttpServletRequest req) {
        String spaceRes;
        SimpleInputTag cb;
        FormRow row = new FormRow();
        Tag p = new Tag("p");
                                      
        row.setLabel("Space-reserved:");
        row.setDescription("If checked, indicates that the LUN should be space-reserved.");
        row.setHelpURL("LUNs/Manage/Fields/Space_Reserved.htm");
        spaceRes = (String)servlet.getSessionParam("lun_reservations");
                        
        // With no stored value the box starts checked. handleBack and handleNext store "no"
        // explicitly, so an unchecked choice survives.
        if (Utilities.isNullOrBlank(spaceRes))
            spaceRes = "yes";
                  
        servlet.removeSessionParam("lun_reservations");
        
        // The checkbox submits "yes" only when checked, which matches the comparison just below.
        cb = new InputTag("checkbox", "lun_reservations", "yes");
        cb.setChecked(spaceRes.equals("yes"));
        
        p.add(cb);
        p.add("space-reserved");
        row.add(p);
        
        return row;                                      
    }                                  
        
    public FormRow getDescriptionRow(WizardServlet servlet,
                                     HttpServletRequest req) {
        InputTag text;
        FormRow row = new FormRow();
        
        
        row.setLabel("Description:");
        row.setDescription("An optional description of the LUN.");
        row.setHelpURL("LUNs/Manage/Fields/Description.htm");
        
        text = new InputTag("text", "lun_desc");
        // The description has no default, and any stored value is consumed here.
        text.setValue((String)servlet.getSessionParam("lun_desc"));
        servlet.removeSessionParam("lun_desc");
        text.setAttribute("size", PATH_INPUT_SIZE);
        
        row.add(text);
                
        return row;                                                                        
    }  

    /**
     * Header display string for this page.
     */                                                           
    public String getHeader(WizardServlet servlet, 
                            HttpServletRequest req) {
        return "LUN Wizard: Specify LUN Parameters";                        
    }
    
    /**
     * Content for this page.  We make a nifty little form table
     * and add each row.
     */ 
    public List getPageContent(WizardServlet servlet, 
                               HttpServletRequest req) {
        Vector retVec = new Vector();                       
        FormTable ftable = new FormTable();
    
        // Errors from the last handleNext appear in one cell spanning two columns, above the field
        // rows.
        if (hasErrors()) {
            TableRowTag errorRow = new TableRowTag();
            Tag errorCell = new TableColumnTag();
            errorCell.setAttribute("colspan", "2");
            errorCell.add(getErrorList());
            errorRow.add(errorCell);
            ftable.add(errorRow);
        }
        
        // Each builder consumes its own session parameter. The add order here is the order the
        // rows are displayed.
        ftable.add(getPathRow(servlet, req));
        ftable.add(getSizeRow(servlet, req));   
        ftable.add(getTypeRow(servlet, req));
        ftable.add(getReservationsRow(servlet, req));                         
        ftable.add(getDescriptionRow(servlet, req));
                
        Tag centeredTable = new Tag("center");
        centeredTable.add(ftable);
        retVec.add(centeredTable);
            
        return retVec;
    }
}
