package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;
import netapp.util.Credentials;

public class NISServerListValidator extends IpAddrListValidator
                                          implements Validator {
    public NISServerListValidator(Credentials cred) {
        super("NIS server", cred);
    }

    /**
     * Only the exact string "*" bypasses the address checks. " *" and "*,host" are validated as
     * address lists.
     */
    public boolean isValid(ApiOption option, Object value) {
        String list = (String)value;
        // A single * is accepted as is; anything else must be a list
        // of valid addresses.
        if (list.equals("*")) {
            return true;
        }
        return super.isValid(option, value);
    }
                         
}
