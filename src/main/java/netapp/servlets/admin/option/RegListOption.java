package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;

/**
 * This class handles a registry value which contains a list of values.  The
 * first value in the list is fetched from a parameter like "key1", the second
 * from "key2".  As values are encountered, they are combined in a single
 * string separated by the separator (a comma by default).
 *
 */
public class RegListOption extends RegOption {

   /**
    * This separator is public and used only by newValue.
    */
   public String m_separator = ",";

   /**
    * Creates the RegListOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param validator the validator to apply to the value
    */
   public RegListOption(ApiObject apiObject, String postKey, Validator validator) {
      this(apiObject, postKey, postKey, null, validator);
   }

   /**
    * Creates the RegListOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param registryKey the key to use when writing the registry
    * @param validator the validator to apply to the value
    */
   public RegListOption(ApiObject apiObject, String postKey, String registryKey, Validator validator) {
      this(apiObject, postKey, registryKey, null, validator);
   }

   /**
    * Creates the RegListOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param registryKey the key to use when writing the registry
    * @param description a description of the value
    * @param validator the validator to apply to the value
    */
   public RegListOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);
   }

   /**
    * Returns whether there is data from the form for this post key
    * @return
    * true or false depending on whether data was provided
    * @see netapp.servlets.admin.ApiOption#isPresent()
    */
   public boolean isPresent() {

      if (null == m_paramName) return false;     
      // Presence depends only on the "1" key, so a list whose first posted key is "key2" counts as
      // absent.
      if ( null != m_apiObject.getParameter(m_paramName + "1")) 

         return true;

      return false;
   }

   /**
    * Returns whether there is data in the transaction for this post key
    * @return
    * true or false depending on whether data was provided
    * @see netapp.servlets.admin.ApiOption#isPresentInTransaction()
    */
   public boolean isPresentInTransaction() {

      if (null == m_paramName) return false;     
      if ( null != m_apiObject.getTransactionParameter(m_paramName + "1")) 

         return true;

      return false;
   }

   /**
    * Determines whether the value is valid.
    *
    * @return
    * true on valid, false on invalid.
    * @see netapp.servlets.admin.ApiOption#isValid()
    */
   public boolean isValid() {

      // Keys are numbered from 1 without gaps; scanning stops at the first missing number.
      int i = 1;

      if (null == m_validator)
         return true;

      // Every entry reaches the validator, even after one has failed.
      boolean valid = true;

      while (true) {
         String key = m_paramName + Integer.toString(i);
         // Entries are read from the transaction, not from the posted form.
         String value = m_apiObject.getTransactionParameter(key);

         // If this value doesn't exist, return the validity of all those up to this point.
         if (null == value) return valid;

         if (false == m_validator.isValid(this, value))
            valid = false;

         i++;
      }
   }

   /**
    * Writes the posted values into the transaction.
    *
    * @see netapp.servlets.admin.ApiOption#store()
    */
   public void store() {
     
      if (isPresent()) {
         if (isValid()) {

            if (null != m_apiObject.transaction) {
               int i = 1;

               while (true) {
                  String key = m_paramName + Integer.toString(i);
                  String value = m_apiObject.getParameter(key);

                  // Copying stops at the first missing posted key.
                  if (null == value) break;

                  m_apiObject.transaction.set(key, value);

                  i++;
                  
               }
            }

            if (null != m_message) m_apiObject.message(m_message);
         }

         else m_apiObject.error(getMessage());

      }
   }

   /**
    * Returns a string delimited by the separator.
    *
    * @see netapp.servlets.admin.ApiOption#newValue()
    */
   public String newValue() {
      if (null == m_paramName) return "";

      String currentValue = m_apiObject.getTransactionParameter(m_paramName + "1");
      
      // If the first value is provided.
      if (null != currentValue) {
         int i = 1;

         StringBuffer valueBuffer = new StringBuffer();

         while (true) {
            String key = m_paramName + Integer.toString(i);
            String value = m_apiObject.getTransactionParameter(key);

            // Unlike isValid, an empty entry also ends the list. For example, key1 "a", key2 "b",
            // key3 "", key4 "c" give "a,b".
            if (null == value || 0 == value.length()) break;

            // The separator goes only between values, never before the first or after the last.
            if (0 < valueBuffer.length()) valueBuffer.append(m_separator);

            valueBuffer.append(value);

            i++;
         }
         currentValue = valueBuffer.toString();

      } else currentValue = "";

      return currentValue;
   }

}
