/*
 * Validates a comma-separated list by passing each token, in order, to IpAddrValidator.isValid
 * with the same option, stopping at the first token that fails.
 */
package netapp.servlets.admin.validate;

import java.util.StringTokenizer;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;
import netapp.util.Credentials;

public class IpAddrListValidator extends IpAddrValidator
                                          implements Validator {
    public IpAddrListValidator(String description, Credentials cred) {
        super(description, cred);
    }

    public boolean isValid(ApiOption option, Object value) {
        String list = (String)value;
        StringTokenizer st = new StringTokenizer( list, "," );
        while (st.hasMoreTokens()) {
            if (!super.isValid(option, st.nextToken())) {
                return false;
            }
        }
        return true;
    }
                         
}
