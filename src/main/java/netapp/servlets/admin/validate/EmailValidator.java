package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;

// For now, we're just going to look for an '@' sign surrounded by
// at least single characters.

public class EmailValidator implements Validator {
    public boolean isValid(ApiOption option, Object value) {
        String email = (String)value;
        if (0 == email.length()) {
            return true;
        }
        int at = email.indexOf('@');
        // The '@' must appear exactly once and must be neither first nor last. For example, "a@b"
        // passes, while "@b", "a@" and "a@b@c" fail.
        if ((at < 1) || (at >= email.length()-1)
            || 
            (-1 != email.indexOf('@', at+1))) {
            option.setErrorMessage("Email address <B>" + BasicServlet.sgml(email) + "</B> must contain "
                              + "an address like <I>your.name@your.domain</I>");
            return false;
        }
        return true;
    }
}
