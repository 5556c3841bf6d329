/*
 * Checks a host name: an empty value is rejected rather than accepted, and every character must be
 * a letter, digit, dash or underscore, so dots are refused; no length limit is applied.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;

public class HostnameValidator implements Validator {

    public static final String validChars =
        "-_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public boolean isValid(ApiOption option, Object value) {
        String hostname = (String)value;

        if (0 == hostname.length()) {
            option.setErrorMessage("Host name can't be empty.");
            return false;
        }
        for (int i = 0; i < hostname.length(); i++) {
            // The first character outside validChars stops the scan and fails the name; my.host
            // fails on the dot.
            if (-1 == validChars.indexOf(hostname.charAt(i))) {
                option.setErrorMessage("Host name <B>" + BasicServlet.sgml(hostname)
                               + "</B> must contain "
                               + "only alphanumeric characters, dashes, and "
                               + "underscores.");
                return false;
            }
        }
        return true;
    }
}
