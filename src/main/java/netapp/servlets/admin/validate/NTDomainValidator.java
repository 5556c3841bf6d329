/*
 * Accepts an empty NT domain name, otherwise rejects one containing a backslash, slash, colon,
 * asterisk, question mark, double quote, less-than, greater-than or vertical bar.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;

public class NTDomainValidator implements Validator {

    public static final String illegalChars = "\\/:*?\"<>|";

    public boolean isValid(ApiOption option, Object value) {
        String ntdomain = (String)value;

        if (0 == ntdomain.length()) {
            return true;
        }
        for (int i = 0; i < ntdomain.length(); i++) {
            // Only the first illegal character found is named in the message; for CORP/EU that is
            // the slash.
            if (-1 != illegalChars.indexOf(ntdomain.charAt(i))) {
                option.setErrorMessage("NT domain name <B>" + BasicServlet.sgml(ntdomain)
                               + "</B> must "
                               + "not contain <B>" + BasicServlet.sgml(String.valueOf(ntdomain.charAt(i)))
                               + "</B>.");
                return false;
            }
        }
        return true;
    }
}
