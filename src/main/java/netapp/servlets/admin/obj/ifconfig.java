package netapp.servlets.admin.obj;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles network interface actions: configure, configure a trunked NIC, and up/down/reset. Each
 * action reports once through error() or success() and returns after the first error.
 */
public class ifconfig
        extends netapp.servlets.util.ApiObject {

    //The name of the interface parameter passed in
    private static final String INTERFACE_PARAMETER = "ifname";
    //The name of the isvif paremeter to determine which kind of configuration to use
    private static final String ISVIF_PARAMETER = "isvif";
    private static final String LINK_PARAMETER_PREFIX = "viflink.";
    private static final String DEBUG_SUBSYS = "ifconfig";
    private static final String NO_INTERFACE_ERROR = "No interfaces specified.  You must specify at least one network interface.";

    /**
     * When isvif is "true", the vif is built from the viflink.* parameters before any address
     * settings. If the vif step fails, the interface itself is never touched.
     */
    public void configureAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String ifName;
        String errMsg;
        try {
            ifName = getNonBlankParameter(INTERFACE_PARAMETER);
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }
        
        String vifCreateError = null;
        //If this is a vif, determine which names need to be part of the link
        String isVifParam = getParameter(ISVIF_PARAMETER);
        // The check is case-sensitive, so any other value, including "TRUE", configures a plain
        // interface.
        if(isVifParam != null && isVifParam.equals("true")) {
            //If this is a vif, we need a xmitpolicy as well as a list of links
            String xmitPolicy;
            try {
                xmitPolicy = getNonBlankParameter("xmitpolicy");
            } catch(netapp.servlets.util.RequiredParameterException e) {
                error("Missing a required parameter: " + e.getMessage());
                return;
            }
            
            // Link names come from parameter names, not their values. For example, viflink.e0a=on
            // yields "e0a".
            Vector ifList = getInterfaceList();
            // An empty link list is rejected here, so Vif.configure never sees one.
            if (ifList.size() == 0) {
                error(NO_INTERFACE_ERROR);
                return;
            }

            try {
                netapp.util.Log.debug(DEBUG_SUBSYS, "Configuring vif ifname=" + ifName);
                // A null return means success. Any other string, or a caught exception's message,
                // becomes the error.
                vifCreateError = netapp.util.Vif.configure(ifName, ifList, xmitPolicy,
                        true, false, cred);
            } catch(Exception e) {
                vifCreateError = "Exception thrown: " + e.getMessage();
                netapp.util.Log.exception(e, "in Vif.configure");
            }
            
            if (vifCreateError != null) {
                error(vifCreateError);
                return;
            }
        }
        String nullString = null;
        String addr = getParameter("addr");
        String netmask = getParameter("netmask");
        String broadcast = getParameter("broadcast");
        String mtusize = getParameter("mtusize");
        String mediatype = getParameter("mediatype");
        String flowcontrol = getParameter("flowcontrol");
        String p = getParameter("partner");
        
        // Every setter below runs before nif.configure(true) at the end, whose null result is the
        // only success signal.
        netapp.util.NetworkInterface nif = new netapp.util.NetworkInterface(ifName, true,
                cred);

        if (nonblank(addr)) {
            netapp.util.Log.debug(DEBUG_SUBSYS, "calling nif.setAddr with addr=" + addr);
            // FIXME: should check return value
            nif.setAddr(addr);
        }

        // We should error if we don't have addr, unless this is a VLAN physical interface
        if (!nonblank(addr) && !netapp.util.Vlan.isVLANPhysical(ifName)) {
            // A blank address is allowed only when Vlan.isVLANPhysical accepts ifName.
            error("IP Address is a required parameter");
            return;
        }

        if (nonblank(netmask)) {
            // FIXME: should check return value
            nif.setNetmask(netmask);
        }

        // Unlike the other optional fields, broadcast is always passed on. Null becomes "", while
        // a blank non-null value is passed as is.
        if(broadcast == null) {
            broadcast = "";
        }
        // FIXME: should check return value
        nif.setBroadcast(broadcast);

        if (nonblank(mtusize)) {
            // FIXME: should check return value
            nif.setMtusize(mtusize);
        }

        if (nonblank(mediatype)) {
            // FIXME: should check return value
            nif.setMediatype(mediatype);
        }

        if (nonblank(flowcontrol)) {
            // FIXME: should check return value
            nif.setFlowcontrol(flowcontrol);
        }
        
        if (nonblank(p)) {
            // FIXME: should check return value
            nif.setPartner(p);
        } else {
            // The partner is always set, and a blank or missing value sends "".
            nif.setPartner("");
        }

        boolean autonegotiate, trusted, wins;
        
        // A malformed checkbox value returns here, before nif.configure(true) runs.
        try {
            autonegotiate = this.getCheckboxParameter("autonegotiate");
            trusted = this.getCheckboxParameter("trusted");
            wins = this.getCheckboxParameter("wins");
        } catch(netapp.servlets.util.InvalidParameterException e) {
            error(e.getMessage());
            return;
        }
        
        // FIXME: should check return value
        nif.setAuto(autonegotiate);
        // FIXME: should check return value
        nif.setTrusted(trusted);
        // FIXME: should check return value
        nif.setWins(wins);

        try {
            errMsg = nif.configure(true);
        } catch(Exception e) {
            errMsg = "Exception thrown: " + e.getMessage();
            netapp.util.Log.exception(e, "in nif.configure");
        }
        if(errMsg != null) {
            error(errMsg);
            return;
        }

        success("Interface '" + ifName + "' successfully configured.\n");
    }
    
    /**
     * Only mediatype is set here. A blank mediatype still calls configure(true) with no settings
     * changed.
     */
    public void configureTrunkedAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String ifName;
        String errMsg;
        try {
            ifName = getNonBlankParameter("ifname");
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }
        
        String nullString = null;
        String mediatype = getParameter("mediatype");
        
        netapp.util.NetworkInterface nif = new netapp.util.TrunkedNetworkInterface(ifName, true, cred);
        
        // Only mediatype is configurable in trunked nic feature.
        if (nonblank(mediatype)) {
            // FIXME: should check return value
            nif.setMediatype(mediatype);
        }
        
        try {
            errMsg = nif.configure(true);
        } catch(Exception e) {
            errMsg = "Exception thrown: " + e.getMessage();
            netapp.util.Log.exception(e, "in nif.configure");
        }
        if(errMsg != null) {
            error(errMsg);
            return;
        }

        success("Interface '" + ifName + "' successfully configured.\n");
    }

    public void controlAction() {
        addDebugOutput();
        addInputParametersToOutput();

        String ifName;
        String control;
        String errMsg;
        
        try {
            ifName = getNonBlankParameter("ifname");
            control = getNonBlankParameter("control");
        } catch(netapp.servlets.util.RequiredParameterException e) {
            error("Missing a required parameter: " + e.getMessage());
            return;
        }

        String persistentValue = getParameter("persistent");
        boolean persistent;
        // persistent defaults to true when absent. Any value other than exactly "true" makes it
        // false.
        if(persistentValue == null || persistentValue.equals("true")) {
            persistent = true;
        } else {
            persistent = false;
        }

        netapp.util.NetworkInterface nif = new netapp.util.NetworkInterface(ifName, true,
                cred);

        String nullString = null;
        // m stays null only when the call throws, and then errMsg is set. So success() always gets
        // a message.
        String m = nullString;
        if(control.equals("up")) {
            try {
                errMsg = nif.doUp(persistent);
                m = "Interface " + ifName + " has been started.";
            } catch(Exception e) {
                errMsg = "Exception thrown: " + e.getMessage();
                netapp.util.Log.exception(e, "in nif.up");
            }
        } else if(control.equals("down")) {
            try {
                errMsg = nif.doDown(persistent);
                m = "Interface " + ifName + " has been stopped.";
            } catch(Exception e) {
                errMsg = "Exception thrown: " + e.getMessage();
                netapp.util.Log.exception(e, "in nif.down");
            }
        } else if(control.equals("reset")) {
            try {
                errMsg = nif.doReset(persistent);
                m = "Interface " + ifName + " has been reset.";
            } catch(Exception e) {
                errMsg = "Exception thrown: " + e.getMessage();
                netapp.util.Log.exception(e, "in nif.reset");
            }
        } else {
            // Unknown or differently cased control values are rejected before any interface call.
            error("control value must be up, down, or reset");
            return;
        }

        if(errMsg != null) {
            error(errMsg);
        } else {
            success(m);
        }
    }

    /**
     * Whitespace-only strings count as blank.
     */
    private boolean nonblank(String s) {
        if (s == null || s.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Traverse the request parameters, finding all those with a prefix
     * and returning a vector of the names that follow the prefix.
     * <p>
     * Note that there is an assumption here that the order of the parameters
     * makes no difference.
     * <p>
     * @returns vector of String with the interface names from all parameters with
     * the prefix LINK_PARAMETER_PREFIX
     */
    private Vector getInterfaceList() {
        // The list order follows the container's parameter enumeration. Each parameter name
        // appears once.
        Enumeration params = req.getParameterNames();
        Vector returnedList = new Vector();

        while(params.hasMoreElements()) {
            String n = (String)params.nextElement();
            
            //We are only looking for the parameters starting with the link prefix
            if(!n.startsWith(LINK_PARAMETER_PREFIX)) {
                continue;
            }
            
            //The first part is always the prefix we are looking for
            String link = n.substring(LINK_PARAMETER_PREFIX.length());

            // The value is only logged. It never affects the list.
            String v = req.getParameter(n);
           
            netapp.util.Log.debug(DEBUG_SUBSYS, "link=" + link + "  v=" + v);
            
            returnedList.addElement(link);
        }
        
        return returnedList;
    }
}
