package netapp.servlets.admin;

import netapp.servlets.util.ApiObject;
import netapp.util.ONTAP;

/**
 * A setting an ApiObject takes from its form: the value posted under
 * m_paramName is checked by m_validator, kept in the object's transaction
 * by store(), and put in force by apply().
 *
 * @see netapp.servlets.admin.Validator
 */
public abstract class ApiOption {
    protected ApiObject m_apiObject;
    protected String m_paramName;
    protected String m_description;
    protected Validator m_validator;
    protected String m_message;

    public ApiOption(ApiObject apiObject, String postKey, Validator validator) {
        this(apiObject, postKey, null, validator);
    }

    public ApiOption(ApiObject apiObject, String postKey, String description, Validator validator) {
        m_apiObject = apiObject;
        m_paramName = postKey;
        m_description = description;
        m_validator = validator;
    }

    /** Whether the form has a value for this option. */
    public boolean isPresent() {
        return null != m_paramName && null != m_apiObject.getParameter(m_paramName);
    }

    /** Whether the transaction has a value for this option. */
    public boolean isPresentInTransaction() {
        return null != m_paramName && null != m_apiObject.getTransactionParameter(m_paramName);
    }

    /** The value the option is to take. */
    public String newValue() {
        return m_apiObject.getTransactionParameter(m_paramName);
    }

    /** The value the option has now. */
    public String originalValue() {
        return null;
    }

    public boolean isChanged() {
        String value = newValue();
        return isPresentInTransaction() && value != null && !value.equals(originalValue());
    }

    public boolean isValid() {
        return null == m_validator || m_validator.isValid(this, newValue());
    }

    /** Puts the new value in force; false when it could not. */
    public abstract boolean set();

    /** Keeps the form's value in the transaction, when it is valid. */
    public void store() {
        if (!isPresent())
            return;
        String value = m_apiObject.getParameter(m_paramName);
        if (null == m_validator || m_validator.isValid(this, value)) {
            if (null != m_apiObject.transaction)
                m_apiObject.transaction.set(m_paramName, value);
            if (null != m_message)
                m_apiObject.message(m_message);
        } else {
            m_apiObject.error(getMessage());
        }
    }

    /** Sets a changed, valid option. */
    public void apply() {
        if (!isPresentInTransaction() || !isChanged() || !isValid())
            return;
        log();
        if (!set())
            m_apiObject.error(getMessage());
    }

    public void log() {
        log("Setting " + (null != m_description ? m_description : m_paramName) + " to " + newValue());
    }

    protected void log(String msg) {
        ONTAP.syslog(6, msg);
    }

    public void setMessage(String msg) {
        m_message = msg;
    }

    public void setWarningMessage(String msg) {
        m_message = "Warning: " + msg;
    }

    public void setErrorMessage(String msg) {
        m_message = msg;
    }

    public String getMessage() {
        if (null != m_message)
            return m_message;
        return "Invalid value for " + (null != m_description ? m_description : m_paramName) + ".";
    }
}
