package netapp.servlets.admin.obj;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import netapp.servlets.util.ApiObject;
import netapp.util.Result;
import netapp.util.ResultUnknownException;
import netapp.util.Utilities;
import netapp.util.VDisk;

/**
* vdisk is an ApiObject servlet class.  This class handles all actions
* touching LUN, vdisk, and initiator group manipulation.
*/
public class vdisk extends ApiObject
{
    /**
     * SIZE_MESSAGE is a constant string error message.
     */
    static final String SIZE_MESSAGE =
        "Missing or invalid parameter: Size.  The size must\n" +
        "be a simple number like '3' or '512'.";

    /**
     * getExports is a private method that returns any export parameters passed 
     * in with the http request.
     */
    private Hashtable getExports() 
    {
        // Collects every request parameter whose name starts with "export", keyed by its full name
        // (for example "export1" and "exportRw" both match); the table is empty when none match.
        Hashtable exports = new Hashtable();

        for(Enumeration e = req.getParameterNames(); e.hasMoreElements();) 
        {
            String name = (String) e.nextElement();
            if(name.startsWith("export"))
                exports.put(name, req.getParameter(name));
        }

        return exports;
    }

    /**
     * addVdiskAction is a public method used to create a LUN.
     */
    public void addVdiskAction() 
    {
        // HTML-formatted log of output from the command
        String message = ""; 
        boolean error = false;

        addDebugOutput();
        addInputParametersToOutput();
        char u;

        try 
        {
            // Only the first character of "units" is kept, and it also picks the form option to
            // re-select: units "GB" sets the output pair "unitGselect" to "selected". Any failure
            // here, including a missing or blank value, is reported as a Units error.
            u = getNonBlankParameter("units").charAt(0);
            String uu = "unit" + u + "select";
            
            outpairs.set(uu, "selected");
            outpairs.set("unitsFromServlet", "true");
        } 
        catch(Exception e) 
        {
            error("Missing or invalid parameter: Units"); return;
        }

        String vdiskName = null;
        try 
        {
            vdiskName = getNonBlankParameter("vdiskName");
        } 
        catch (Exception e) 
        {
            error ("Missing a required parameter: Name"); return;
        }

        long  size = 0;
        try 
        {
            // The size must be a plain whole number once trimmed: "512" passes, while "3.5" or
            // "3G" fail. A missing parameter also ends up here and reports SIZE_MESSAGE.
            size = Long.parseLong (getParameter("size").trim());
        } 
        catch (Exception e) 
        {
            error ( SIZE_MESSAGE ); return;
        }

        String lunType = null;
        try 
        {
            lunType = getParameter("lunType");
        } 
        catch (Exception e) 
        {
            error ("Missing or invalid parameter: LUN Type"); return;
        }

        boolean spaceReserved = false;
        try 
        {
            spaceReserved = getCheckboxParameter("spaceReserved");
        } 
        catch (Exception e) 
        {
            error("Missing or invalid parameter: Space Reserved"); return;
        }
        
        // The description is read without validation and is only used after the LUN has been
        // created.
        String description = getParameter("description");
        
        // -- ** -- ** Add the VDisk ** -- ** --
        Result r = null;

        try 
        {
            // VDisk.add reports bad arguments by throwing IllegalArgumentException, whose message
            // is appended to the parameter error. Other exceptions are not caught here.
            r = VDisk.add(vdiskName, size, u, lunType, spaceReserved, cred);
        } 
        catch(IllegalArgumentException e) 
        {
            error("Missing or invalid parameter: " + e.getMessage());
            return;
        }

        message += "LUN Create: ";
        try 
        {
            // A successful create with blank output is shown as "succeeded"; any non-blank output
            // is shown as returned.
            if (r.isOk()) 
            {
                String output = r.getOutput();
                if (Utilities.isNullOrBlank(output)) 
                {
                    message += "succeeded\n";
                } 
                else 
                {
                    message += output;
                }
            } 
            else 
            {
                message += r.getOutput();
                error = true;
            }
        }
        catch (ResultUnknownException e) 
        {
            // The result is neither ok nor failed, so the page shows only this message, not the
            // accumulated log.
            error("Unknown result returned from lun create: " + r.getOutput());
            return;
        }

        // The description is only set once the create has succeeded. If this step fails, the page
        // reports an error, but the new LUN is not removed.
        if (!error)
        {
            r = VDisk.updateComments(vdiskName, description, cred);
            try {
                if (r.isFailed()) {
                    message += "Description Update: ";
                    message += r.getOutput();
                    error = true;
                }
            } 
            catch (ResultUnknownException e) 
            {
                error("Unknown result returned while updating LUN "
                      +"description: " + r.getOutput());
                return;
            }
        }
            
            // If we fail, display the message.
            if (error)
                error(message);
            else 
            {
                // A full success reads "LUN Create: succeeded\nSuccess\n".
                message += "Success\n";
                success(message);
            }
        }
        
/**
 * updateVdiskAction is a method that updates information used by the LUN 
 * vdisk.  It does this by using the method updateComments in the API 
 * VDisk class.
 */
public void updateVdiskAction() 
{
    // HTML-formatted log of output from the command
        String message = "";
    boolean error = false;

    addDebugOutput();
    addInputParametersToOutput();

    char u;

    try {
        // Same unit handling as addVdiskAction: the first character selects the form option and is
        // passed on to the size update.
        u = getNonBlankParameter("units").charAt(0);
        String uu = "unit" + u + "select";
        outpairs.set(uu, "selected");
        outpairs.set("unitsFromServlet", "true");
    } catch(Exception e) { error("Missing or invalid parameter: Units"); return; }
    
    String vdiskName = null;
    try {
        vdiskName = getNonBlankParameter("vdiskName");
    } catch (Exception e) {
        error ("Missing a required parameter: Name"); return;
    }
    
    long size = 0;
    try {
        size = Long.parseLong (getParameter("size").trim());
    } catch (Exception e) {
        error (SIZE_MESSAGE); return;
    }
    
    boolean spaceReserved = false;
    try {
        spaceReserved = getCheckboxParameter("spaceReserved");
    } catch (Exception e) {
        error("Missing or invalid parameter: Space Reserved"); return;
    }
    
    // The updates run in the order space reservation, description, size. Each step runs only if
    // the previous ones did not fail, and changes already applied stay in place when a later step
    // fails.
    if (!error) {
        Result r =
        VDisk.updateSpaceReservations(vdiskName, spaceReserved, cred);
        try {
            if (r.isFailed()) {
                message += "Space Reserved Update: ";
                message += r.getOutput();
                error = true;
            }
        } catch (ResultUnknownException e) {
            error("Unknown result returned while updating LUN "
                + "space reservations: " + r.getOutput());
            return;
        }
    }
    
    String description = getParameter("description");
    if (!error) {
        Result r =
            VDisk.updateComments(vdiskName, description, cred);
        try {
            if (r.isFailed()) {
                message += "Description Update: ";
                message += r.getOutput();
                error = true;
            }
        } catch (ResultUnknownException e) {
            error("Unknown result returned while updating LUN "
                + "description: " + r.getOutput());
            return;
        }
    }
    
    if (!error) {
        // updateSize returns text rather than a Result: null or empty means success, and anything
        // else is the error output.
        String s = VDisk.updateSize(vdiskName, size, u, cred);
        if (s != null && s.length() != 0) {
            message += "Size Update: ";
            message += s;
            error = true;
        }
    }
    if (error)
        error(message);
    else {
        message += "Success\n";
        success(message);
        }
}

/**
 * destroyAction is a method that destroys a vdisk.  It does this by using
 * the method destroy in the API VDisk class.
 */
public void destroyAction() 
{
    // HTML-formatted log of output from the command
    String message = "";
    boolean error = false;

    addDebugOutput();
    addInputParametersToOutput();
    String vdiskName = null;
    try {
        vdiskName = getNonBlankParameter("vdiskName");
    } catch (Exception e) {
        error ("Missing a required parameter: Name"); return;
    }

    // destroy follows the same convention: a null or empty return means the LUN was destroyed.
    String s = VDisk.destroy(vdiskName, cred);

    message += "LUN Destroy: ";
    if (s != null && s.length() != 0) {
        message += s;
        error = true;
    } else {
        message += "succeeded\n";
    }
    
    if (error)
        error(message);
    else
        success(message);
}

/**
 * addIGroupAction is a method that adds an initiator group to a vdisk.  It
 * does this by using the method addIGroup in the API VDisk class.
 */
public void addIGroupAction() 
{
    // HTML-formatted log of output from the command
        String message = "";
    boolean error = false;

        addDebugOutput();
        addInputParametersToOutput();

    String groupName = null;
    try {
        groupName = getNonBlankParameter("groupName");
    } catch (Exception e) {
        error ("Missing a required parameter: Group Name");
        return;
    }
    
    String nodeList = null;
    try {
        // Unlike the other fields, the node list is read without the non-blank check, so an empty
        // list is passed on to VDisk.addIGroup.
        nodeList = getParameter("nodeList");
    } catch (Exception e) {
        error ("Missing a required parameter: Node Names");
        return;
    }
    
    String type = null;
    try {
        type = getNonBlankParameter("type");
    } catch (Exception e) {
        error("Missing or invalid parameter: Type");
        return;
    }
    
    String ostype = null;
    try {
        ostype = getNonBlankParameter("osType");
    } catch (Exception e) {
        error("Missing or invalid parameter: OS Type");
        return;
    }
    
    String s = null;
    try {
        // Bad arguments come back as IllegalArgumentException, and its message names the offending
        // value.
        s = VDisk.addIGroup (groupName, type, ostype, nodeList, cred);
    } catch(IllegalArgumentException e) {
        error("Missing or invalid parameter: " + e.getMessage());
        return;
    }
    message += "Initiator Group Create: ";
    if (s != null && s.length() != 0) {
        message += s;
        error = true;
    } else {
        message += "succeeded\n";
    }
    
    if (error)
        error(message);
    else
        success(message);
}

/**
 * updateIGroupAction is a method that updates an initiator group from a vdisk.  It
 * does this by using the method updateGroupNodes in the API VDisk class.
 */
public void updateIGroupAction() 
{
    boolean error = false;

        addDebugOutput();
        addInputParametersToOutput();

    String groupName = null;
    try {
        groupName = getNonBlankParameter("groupName");
    } catch (Exception e) {
        error ("Missing a required parameter: Group Name");
        return;
    }
    
    String nodeList = null;
    try {
        nodeList = getParameter("nodeList");
    } catch (Exception e) {
        error ("Parameter error: Node Names");
        return;
    }
    
    boolean force = false;
    try {
        // A missing or unreadable checkbox leaves force as false.
        force = getCheckboxParameter("forceRemove");
    } catch (Exception e) {
        // No usable checkbox value: do not force removal.
    }
    
    String result = null; 
    try {
        // An IOException from the update is shown as its toString() text.
        result = VDisk.updateGroupNodes(groupName, nodeList, force, cred);
    } catch (IOException e) {
        error (e.toString());
        return;
    }
    
    
    // A non-empty result is shown as the whole error, with no "Initiator Group" prefix.
    if (result != null && result.length() != 0) {
        error (result);
    } else {
        success ("succeeded\n");
    }
    
}

/**
 * destroyIGroupAction is a method that destroys an initiator group.  It does this
 * by using the method destroyIGroup in the API VDisk class.
 */
public void destroyIGroupAction() 
{
    // HTML-formatted log of output from the command
    String message = "";
    boolean error = false;

    addDebugOutput();
    addInputParametersToOutput();
    String groupName = null;
    try {
        groupName = getNonBlankParameter("groupName");
    } catch (Exception e) {
        error ("Missing a required parameter: Group Name");
        return;
    }
    
    // A null or empty return means the group was deleted.
    String s = VDisk.destroyIGroup (groupName, cred);
    message += "Initiator Group Delete: ";
    if (s != null && s.length() != 0) {
        message += s;
        error = true;
    } else {
        message += "succeeded\n";
    }
    
    if (error) {
        error(message);
    } else {
        success(message);
    }
}

/**
 * onlineAction is a method that brings a LUN online.  It does this by using the
 * method online in the API VDisk class.
 */
public void onlineAction() 
{
    addDebugOutput();
    addInputParametersToOutput();
    String vdiskName = null;
    try {
        vdiskName = getNonBlankParameter("vdiskName");
    } catch (Exception e) {
        error ("Missing a required parameter: Name"); return;
    }

    // A null or empty return means success; any other text is shown as the error.
    String s = VDisk.online(vdiskName, cred);
    
    if (s != null && s.length() != 0) {
        error (s);
    } else {
        success("LUN Online");
    }
}

/**
 * offlineAction is a method that brings a LUN offline.  It does this by using the
 * method offline in the API VDisk class.
 */
public void offlineAction() 
{
    addDebugOutput();
    addInputParametersToOutput();
    String vdiskName = null;
    try {
        vdiskName = getNonBlankParameter("vdiskName");
    } catch (Exception e) {
        error ("Missing a required parameter: Name"); return;
    }
    
    // A null or empty return means success; any other text is shown as the error.
    String s = VDisk.offline(vdiskName, cred);
    
    if (s != null && s.length() != 0) {
       error (s);
    } else {
        success("LUN Offline");
    }
}

}
