/*
 * Checks an NIS domain name: empty passes, more than 256 characters fails, and otherwise every
 * character must be a letter, digit, dash, underscore, dot or plus.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;

public class NISDomainValidator implements Validator {

    public static final int MAXHOSTNAMELEN = 256;

    public static final String validChars =
        "-_.+abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public boolean isValid(ApiOption option, Object value) {
        String nisdomain = (String)value;

        // Empty is accepted before the length test; the limit is inclusive, so 256 characters pass
        // and 257 fail.
        if (0 == nisdomain.length()) {
            // OK
            return true;
        } else if (MAXHOSTNAMELEN < nisdomain.length()) {
            option.setErrorMessage("NIS domain name <B>" + nisdomain
                              + "</B> must be no more than "
                              + MAXHOSTNAMELEN + " characters long.");
            return false;
        }
        for (int i = 0; i < nisdomain.length(); i++) {
            // The scan stops at the first disallowed character, such as the space in my domain.
            if (-1 == validChars.indexOf(nisdomain.charAt(i))) {
                option.setErrorMessage("NIS domain name <B>" + BasicServlet.sgml(nisdomain)
                               + "</B> must contain "
                               + "only alphanumeric characters, "
                               + "dashes, underscores, dots, and "
                               + "plus.");
                return false;
            }
        }
        return true;
    }
}
