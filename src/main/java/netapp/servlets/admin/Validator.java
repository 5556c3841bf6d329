package netapp.servlets.admin;

/**
 * Checks the value of an ApiOption: a String, or for a password a
 * String[2] of the password and its confirmation.
 */
public interface Validator {
    boolean isValid(ApiOption option, Object value);
}
