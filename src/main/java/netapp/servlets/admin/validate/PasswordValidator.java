/*
 * Expects value to be a String array holding the password and its confirmation; it passes only
 * when there are exactly two entries, both present and equal.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;

public class PasswordValidator implements Validator {

    public boolean isValid(ApiOption option, Object value) {
        String[] passwds = (String[])value;

        // Any other array length or a null entry is reported as a missing confirmation; equality
        // is case-sensitive, and two empty strings pass.
        if ((2 != passwds.length)
            ||
            (null == passwds[0])
            ||
            (null == passwds[1])
           ) {
            option.setErrorMessage("You must enter the password "
                              + "again for confirmation.");
            return false;

        } else if (!passwds[0].equals(passwds[1])) {
            option.setErrorMessage("The two passwords don't match.");
            return false;
        }
        return true;
    }
}
