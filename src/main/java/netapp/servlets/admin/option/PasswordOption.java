package netapp.servlets.admin.option;

import netapp.servlets.admin.validate.PasswordValidator;
import netapp.servlets.util.ApiObject;

/**
 * This class handles the situation where a password must be confirmed by the user.
 *
 */
public class PasswordOption extends RegOption {

   private String m_confirmedPassword;

   /**
    * Creates the PasswordOption
    * @param apiObject the apiObject to write to
    * @param postKey the form key
    */
   public PasswordOption(ApiObject apiObject, String postKey) {
      this(apiObject, postKey, postKey);
   }

   /**
    * Creates the PasswordOption
    * @param apiObject the apiObject to write to
    * @param postKey the form key
    * @param description the password description
    */
   public PasswordOption(ApiObject apiObject, String postKey, String description) {
      // The registry key is the post key, and the validator is always a PasswordValidator.
      super(apiObject, postKey, description, new PasswordValidator());
   }

   /**
    * Returns whether the password is present.
    * 
    * @return true if the password is present.
    * @see netapp.servlets.admin.ApiOption#isPresent()
    */
   public boolean isPresent() {
      // A value beginning with "*" is treated as not posted, so store() neither validates nor
      // stores it.
      if (super.isPresent()
         && false == this.newValue().startsWith("*"))

         return true; 

      return false;
   }

   /**
    * Logs a message reflecting the password action
    * @see netapp.servlets.admin.ApiOption#log()
    */
   public void log() {
  
      // The wording depends on the registry value. A failed read returns "", which logs as a
      // first-time setting.
      String oldOpt = originalValue();

      if (null != oldOpt && 0 < oldOpt.length()) 
         log("Changing the password for \"root\".");
      else
         log("Setting the password for \"root\".");
   }

   /**
    * Saves the password in the registry.
    * @return true on success.
    * @see netapp.servlets.admin.ApiOption#set()
    */
   public boolean set() {

      if (super.set()) {
          // The message is an HTML fragment.
          setMessage("<P>Use the new password (with username root) when asked for the Administration password.");
          return true;
      } else
          return false;

   }

   /**
    * Saves the password in the local transaction.
    * @see netapp.servlets.admin.ApiOption#store()
    */
   public void store() {

      if (isPresent()) {
         if (isValid()) {
            if (null != m_apiObject.transaction) {
               // The confirmation is kept under the "_again" key beside the password, where
               // isValid reads it back.
               m_apiObject.transaction.set(m_paramName, newValue());
               m_apiObject.transaction.set(m_paramName + "_again",
                  m_apiObject.getTransactionParameter(m_paramName + "_again"));
            }

            if (null != m_message) m_apiObject.message(m_message);
         }

         else m_apiObject.error(getMessage());

      }
   }

   /**
    * Determines if the password is valid (both values entered and equal).
    * @return
    * true if valid.
    * @see netapp.servlets.admin.ApiOption#isValid()
    */
   public boolean isValid() {

      // The two-value check runs only with a PasswordValidator and a parameter name; otherwise the
      // single-value superclass check applies.
      if (null != m_validator && m_validator instanceof PasswordValidator && null != m_paramName) {
         String passwords[] = new String[2];

         // Index 0 holds the new password and index 1 the confirmation from the transaction; the
         // validator receives both together.
         passwords[0] = newValue();
         passwords[1] = m_apiObject.getTransactionParameter(m_paramName + "_again");
         return m_validator.isValid(this, passwords);

      } else return super.isValid();
   }

}
