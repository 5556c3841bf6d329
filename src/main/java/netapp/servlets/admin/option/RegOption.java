package netapp.servlets.admin.option;

import java.io.IOException;

import netapp.servlets.admin.ApiOption;
import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.Registry;

/**
 * This class writes the value to the registry when set, and reads the original
 * value from the registry.
 */
public class RegOption extends ApiOption {

   /**
    * This can differ from the post key, so a form field can write a registry key under another
    * name.
    */
   protected String m_registryKey;

   /**
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    */
   public RegOption(ApiObject apiObject, String postKey) {
      // Every constructor ends in the five-argument one; missing arguments become null.
      this(apiObject, postKey, postKey, null, null);
   }

   /**
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param registryKey the key to use when writing the registry
    */
   public RegOption(ApiObject apiObject, String postKey, String registryKey) {
      this(apiObject, postKey, registryKey, null, null);
   }

   /**
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param registryKey the key to use when writing the registry
    * @param description a description of the value
    */
   public RegOption(ApiObject apiObject, String postKey, String registryKey, String description) {
      this(apiObject, postKey, registryKey, description, null);
   }

   /**
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param validator the validator to apply to the value
    */
   public RegOption(ApiObject apiObject, String postKey, Validator validator) {
         this(apiObject, postKey, postKey, null, validator);
   }

   /**
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param description a description of the value
    * @param validator the validator to apply to the value
    */
   public RegOption(ApiObject apiObject, String postKey, String description, Validator validator) {
      // With a Validator as the fourth argument, the String third argument is the description, not
      // the registry key.
      this(apiObject, postKey, postKey, description, validator);
   }

   /** 
    * Creates the RegOption
    * @param apiObject the apiObject for writing to memory
    * @param postKey the key from the form data
    * @param registryKey the key to use when writing the registry
    * @param description a description of the value
    * @param validator the validator to apply to the value
    */
   public RegOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, description, validator);
      // Set once here and read by set and originalValue.
      m_registryKey = registryKey;
   }

   /**
    * Writes the new value to the registry option.
    * @return true on success, false if the write fails.
    */
   public boolean set() {

      try {
         // This writes newValue() without checking isChanged, and subclass overrides of newValue
         // change what is written (LicenseOption writes "off" for an empty value).
         Registry.set(m_registryKey, newValue());

      } catch (IOException e) {
         // Only IOException is caught; any other exception reaches the caller.
         setMessage("Failed to set the registry value.");
         return false;
      }
      return true;

   }

   /**
    * Returns the value from the registry.
   */
   public String originalValue() {

      try {
         return Registry.get(m_registryKey);

      } catch (IOException e) {
         // A failed read looks the same as an empty value, so callers that test for a previous
         // value treat it as unset.
         return "";
      }
   }
}
