/*
 * Accepts an empty key, the literal off, or any key of exactly 7 characters; the characters
 * themselves are not checked.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;

// make sure license key is 7 characters long

public class LicenseValidator implements Validator {

    /**
     * Name shown in the length error message.
     */
    private String m_service = "";

    public LicenseValidator(String serv) {
	m_service = serv;
    }
    
    public boolean isValid(ApiOption option, Object value) {
        String key = (String)value;

        if (0 == key.length()) {
            // OK
            return true;
        }

	// The comparison is case-sensitive, so OFF is held to the 7-character rule.
	if (key.equals("off")) return true;

        if (7 != key.length()) {
	    option.setErrorMessage("The " + m_service + " license key must be 7 characters long.");
	    return false;
        }
        return true;
    }
}
