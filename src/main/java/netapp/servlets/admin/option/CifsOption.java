package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;

/**
 * Handles a CIFS option, warning when a change may disrupt active sessions.
 * 
 */
public class CifsOption extends RegOption {

    /**
     * Creates the CifsOption
     * @param apiObject the apiObject for writing to memory
     * @param postKey the key from the form data
     * @param registryKey the key to use when writing the registry
     * @param validator the validator to apply to the value
     */
    public CifsOption(ApiObject apiObject, String postKey, String registryKey, Validator validator) {
        // A null description makes isValid post the generic CIFS warning instead of naming the
        // option.
        this(apiObject, postKey, registryKey, null, validator);
    }

    /**
     * Creates the CifsOption
     * @param apiObject
     * the apiObject for writing to memory
     * @param postKey the key from the form data
     * @param validator the validator to apply to the value
     */
    public CifsOption(ApiObject apiObject, String postKey, Validator validator) {
        this(apiObject, postKey, postKey, null, validator);
    }

    /**
     * Creates the CifsOption
     * @param apiObject the apiObject for writing to memory
     * @param postKey the key from the form data
     * @param registryKey the key to use when writing the registry
     * @param description a description of the value
     * @param validator the validator to apply to the value
     */
    public CifsOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
        super(apiObject, postKey, registryKey, description, validator);
    }

    /**
     * Does not write anything.
     * @return always true.
     */
    public boolean set() {

        // This skips the registry write in RegOption.set, so the registry key is never written by
        // this class, yet callers still see success.
        return true;

    }

    /**
     * Returns whether the option is valid.  This function sets a warning message if
     * a change to a previously set CIFS option is detected.
     * 
     * @return true or false depending on the validity.
     * @see netapp.servlets.admin.ApiOption#isValid()
     */
    public boolean isValid() {

        // Validity comes only from the superclass check; the warning below never turns the result
        // false.
        boolean validity = super.isValid();
        // A warning is raised only when a non-empty original value exists and the option is
        // changed, so a first-time value posts no warning.
        String value = this.originalValue();

        // If the value was previously present, post a warning message about the
        // change causing problems with active sessions.
        if (null != value && 0 < value.length() && this.isChanged())
            if (null != m_description)
                setWarningMessage("Changing the " + m_description + " will disrupt any active sessions.");
            else
                setWarningMessage("Changing CIFS options will disrupt any active sessions.");

        return validity;
    }

}
