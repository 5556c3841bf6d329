/*
 * Validates an interface option as a whole, reading its addr, netmask and partner fields instead
 * of the value argument. Address and netmask must each be accepted by InetAddress.getByName, then
 * a given partner is checked either as an IP address or as an interface name; the first failure
 * sets an error message prefixed with the card field and returns false.
 */
package netapp.servlets.admin.validate;

import java.net.InetAddress;
import java.net.UnknownHostException;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;
import netapp.servlets.admin.option.IfOption;

public class IfValidator implements Validator {

    /**
     * Characters refused in a partner given as an interface name: space, semicolon and slash.
     */
    public static final String invalidPartnerChars = " ;/";

    protected String description;
    
    public boolean isValid(ApiOption option, Object value) {
        IfOption ifopt = (IfOption)option;

        try {
            // getByName parses a literal address without a lookup and resolves anything else as a
            // host name, so a resolvable name also passes.
            InetAddress.getByName(ifopt.addr);
        } catch (UnknownHostException e) {
            option.setErrorMessage(ifopt.card + " address <B>" + BasicServlet.sgml(ifopt.addr) + "</B> is "
                              + "not a valid IP address.");
            return false;
        }

        try {
            InetAddress.getByName(ifopt.netmask);
        } catch (UnknownHostException e) {
            option.setErrorMessage(ifopt.card + " netmask <B>" + BasicServlet.sgml(ifopt.netmask) + "</B> is "
                              + "not a valid mask.");
            return false;
        }

        String partner = ifopt.partner;
        // A null or empty partner needs no checks.
        if ((null == partner) || 0 >= partner.length()) {
            // OK
        } else if (0 <= "1234567890".indexOf(partner.charAt(0))) {
            // A leading digit means the partner is given as an IP address.
            try {
                InetAddress.getByName(ifopt.partner);
            } catch (UnknownHostException e) {
                option.setErrorMessage(ifopt.card + " partner address <B>" + BasicServlet.sgml(ifopt.partner)
                                  + "</B> is not a valid IP address.");
                return false;
            }
        } else {
            // Partner must be the name of another interface instead.
            for (int i = 0; i < ifopt.partner.length(); i++) {
                // Only the listed characters are refused, so e0 passes while e0;x fails on the
                // semicolon, which the message names.
                if (0 <= invalidPartnerChars.indexOf(partner.charAt( i ))) {
                    option.setErrorMessage(ifopt.card + " partner interface name "
                                      + "<B>" + BasicServlet.sgml(ifopt.partner) + "</B> has an invalid "
                                      + "character: <B>" + partner.charAt(i)
                                      + "</B>.");
                    return false;
                }
            }
        }
        return true;
    }
}
