/*
 * Checks a domain name passed as a String; an empty name is accepted, otherwise the checks run in
 * order: at most 256 characters, only letters, digits, dashes and dots, a letter first, and a
 * letter or digit last. The first failed check sets its message on the option and returns false.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;

public class DomainValidator implements Validator {

    public static final int MAXDOMAINNAMELEN = 256;

    public static final String letters =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String digits =
        "0123456789";

    public static final String validChars = 
        "-." + letters + digits;

    public boolean isValid(ApiOption option, Object value) {
        String domain = (String)value;

        if (0 == domain.length()) {
            return true;
        }
        if (MAXDOMAINNAMELEN < domain.length()) {
            option.setErrorMessage("Domain name <B>" + BasicServlet.sgml(domain)
                              + "</B> must be no more than " + MAXDOMAINNAMELEN
                              + " characters long.");
            return false;
        }
        for (int i = 0; i < domain.length(); i++) {
            if (-1 == validChars.indexOf(domain.charAt(i))) {
                option.setErrorMessage("Domain name <B>" + BasicServlet.sgml(domain)
                               + "</B> must contain "
                               + "only alphanumeric characters, dashes, and "
                               + "dots.");
                return false;
            }
        }
        // Reached only with a non-empty string of valid characters, so charAt(0) is in range; 1abc
        // fails here, while a-b.c passes.
        if (-1 == letters.indexOf(domain.charAt(0))) {
            option.setErrorMessage("Domain name <B>" + domain + "</B> must begin "
                              + "with a letter.");
            return false;
        }
        char lastChar;
        // Rejects a trailing dash or dot: example.com. fails here, example.com passes.
        if ((-1 == letters.indexOf((lastChar = domain.charAt(domain.length()-1))))
           &&
            (-1 == digits.indexOf(lastChar))) {
            option.setErrorMessage("Domain name <B>" + domain + "</B> must end "
                              + "with a letter or a digit.");
            return false;
        }
        return true;
    }
}
