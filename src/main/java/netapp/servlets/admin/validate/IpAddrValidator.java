package netapp.servlets.admin.validate;

import java.net.InetAddress;
import java.net.UnknownHostException;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;
import netapp.util.Credentials;
import netapp.util.ONTAP;

public class IpAddrValidator implements Validator {

    protected String description;

    protected Credentials cred;

    public IpAddrValidator(String description, Credentials cred) {
        this.description = description;
        this.cred = cred;
    }

    public IpAddrValidator(Credentials cred) {
        this("IP Address", cred);
    }

    /**
     * Null or blank values pass. An unresolvable address is the only failure; a resolvable one
     * always returns true, and the ping result only sets an informational or warning message.
     */
    public boolean isValid(ApiOption option, Object value) {
        if (null == value) {
            return true;
        }
        String addr = ((String)value).trim();
        if (0 == addr.length()) {
            return true;
        }

        // If the address can't be resolved, treat it as an invalid entry;
        // for a name, suggest to the user that she's better off entering
        // the numeric IP address instead.
        //
        try {
            InetAddress.getByName(addr);
        } catch (UnknownHostException e) {
            // A leading digit is taken to mean the user typed a numeric address.
            if (-1 != "0123456789".indexOf(addr.charAt(0))) {
                // The user typed an IP address - put up a crisp error.
                option.setErrorMessage(description + " <B>" + BasicServlet.sgml(addr) + "</B> is "
                                  + "not a valid IP address.");
            } else {
                // The user probably typed a name - put up a gentle error that
                // suggests that they enter the IP address instead.
                option.setErrorMessage(description 
                                  + ": Setup can't find the address for "
                                  + "<B>" + BasicServlet.sgml(addr) + "</B>.  Try entering "
                                  + "the IP address for "
                                  + BasicServlet.sgml(addr) + " instead.");
            }
            return false;
        }
                                                                
        String ping = ONTAP.systemGrab("ping " + addr + " 1", 4, cred);
        // Ping output is matched by substring.
        if (null != ping && -1 != ping.indexOf("is alive")) {
            option.setMessage(description + " <B>" + addr + "</B> is up.");
        } else if (null != ping && ping.startsWith("no answer")) {
            option.setWarningMessage("Unable to connect to " + description
                                + " <B>" + addr + "</B>. "
                                + "Please make sure the address is valid "
                                + "before continuing.");
        } else if (null != ping && -1 != ping.indexOf("o route to")) {
            option.setWarningMessage("Setup cannot determine if " + description
                                + " <B>" + addr + "</B> is up "
                                + "because there currently is no route to "
                                + "the host.  "
                                + "Please make sure the address is valid "
                                + "before continuing.");
        } else {
            // Any other output is passed on unchanged as the warning, even when null.
            option.setWarningMessage(ping);
        }
        return true;
    }
}
