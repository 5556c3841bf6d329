/*
 * Accepts an empty language, or one for which the registry holds a codepage entry.
 */
package netapp.servlets.admin.validate;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.BasicServlet;
import netapp.servlets.admin.Validator;
import netapp.util.Registry;

public class LanguageValidator implements Validator {

    public boolean isValid(ApiOption option, Object value) {
        String lang = (String)value;

        if (0 == lang.length()) {
            return true;
        }
        try {
            // Only whether get throws matters; for lang en the key looked up is
            // etc.lang.codepage.en, and any exception marks the language unsupported.
            Registry.get("etc.lang.codepage."+lang);
            return true;
        } catch (Exception e) {
            option.setErrorMessage("Language <B>" + BasicServlet.sgml(lang) 
                              + "</B> is not a supported language.");
            return false;
        }
    }
}
