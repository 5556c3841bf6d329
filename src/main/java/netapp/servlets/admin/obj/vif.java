/*
 * Servlet actions that build a virtual interface from several network interfaces and remove one
 * again. Each action echoes debug output and the request parameters, reads its required
 * parameters, calls Vif with the caller's cred and then reports through error() or success(). A
 * null status from Vif counts as success, and any other string is shown to the user as the error
 * text. createAction gathers the member interface names from checkbox parameters through
 * getInterfaceList before it calls Vif.configure.
 */
package netapp.servlets.admin.obj;

import java.util.Enumeration;
import java.util.Vector;

import netapp.servlets.util.ApiObject;
import netapp.servlets.util.RequiredParameterException;
import netapp.util.Log;
import netapp.util.Vif;

public class vif extends ApiObject 
{
    /**
     * A checkbox parameter such as "ifname.e0a" selects interface "e0a"; getInterfaceList strips
     * this prefix to get the name.
     */
    private static final String INTERFACE_PREFIX = "ifname.";
    private static final String DEBUG_SUBSYS = "admin";
    private static final String INTERFACE_PARAMETER = "iface";
    private static final String NO_INTERFACE_ERROR =
        "No interfaces specified.  You must specify at least one "
        + "network interface.";

    public void createAction() 
    {
        addDebugOutput();
        addInputParametersToOutput();

        String vifname = null, 
            xmitpolicy = null;

        try 
        {
            vifname = getNonBlankParameter("vifname");
            xmitpolicy = getNonBlankParameter("xmitpolicy");
        } 
        catch(RequiredParameterException e) 
        {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }

        // The list is built from request parameters only, so an empty form yields size 0 and stops
        // here before Vif.configure is reached.
        Vector ifaces = getInterfaceList();

        // If no interfaces selected, show error.
        if(ifaces.size() == 0) 
        {
            error(NO_INTERFACE_ERROR);
            return;
        }

        // Attempt to create the new interface.
        String status = null;

        try 
        {
            status = Vif.configure(vifname, ifaces, xmitpolicy, 
                true, true, cred);
        } 
        catch (Exception e) 
        {
            // Any exception is turned into a non-null status, so the failure reaches the user
            // through error() instead of leaving the action.
            status = "Exception thrown: " + e.getMessage();
            Log.exception(e, "in Vif.create");
        }

        // If failure, show error.
        if (status != null)
            error(status);

        // Otherwise show success.
        else
            success("Interface '" + vifname + "' successfully created.");
    }

    /**
     * removeAction destroys a virtual interface.
     */
    public void removeAction() 
    {
        addDebugOutput();
        addInputParametersToOutput();

        String vifname = null;

        try 
        {
            vifname = getNonBlankParameter("vifname");
        } 
        catch(RequiredParameterException e) 
        {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }

        // Attempt to remove the interface.
        String status = null;

        try 
        {
            // A null status means the removal succeeded; any string returned is shown as the
            // failure text.
            status = Vif.destroy(vifname, true, cred);
        } 
        catch (Exception e) 
        {
            status = "Exception thrown: " + e.getMessage();
            Log.exception(e, "in Vif.destroy");
        }

        // If failure, show error.
        if (status != null)
            error(status);

        // Otherwise show success.
        else
            success("Virtual interface '" + vifname 
                + "' successfully removed.");
    }

    /**
     * Every parameter whose name starts with the prefix is added, whatever its value; the value is
     * only logged. The order follows req.getParameterNames, which promises no particular order,
     * and an empty Vector comes back when no parameter matches.
     */
    private Vector getInterfaceList() 
    {
        // Build an actual list of interfaces from the form.
        Enumeration e = req.getParameterNames();
        Vector ifaces = new Vector();

        String k, iname, v;
        while (e.hasMoreElements()) 
        {
            k = (String) e.nextElement();

            // Search for names of interface checkboxes.
            if (!k.startsWith(INTERFACE_PREFIX))
                continue;

            // Build the interface name.
            iname = k.substring(INTERFACE_PREFIX.length());

            // Get the checkbox value for logging.
            v = req.getParameter(k);

            Log.debug(DEBUG_SUBSYS, "ifname=" + iname + "  v=" + v);
            ifaces.addElement(iname);
        }

        return ifaces;
    }
}
