package netapp.servlets.admin.option;

import java.io.IOException;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.Registry;

/* This option is an email address. It writes the value directly to options.autosupport.from,
 * and to options.autosupport.to only if that is not already set to an address of
 * some kind.
*/
public class EmailAddressOption extends RegOption {

   public EmailAddressOption(ApiObject apiObject, String postKey, String description, Validator validator) {
      super(apiObject, postKey, postKey, description, validator);
   }

   /**
    * With checkEmpty, the key is written only when its current value is null or empty, and a
    * failed read counts as empty. Returns false only when the write itself fails.
    */
   private boolean set(String key, String value, boolean checkEmpty) {
      boolean success = true;

      String current = null;
      try { current = Registry.get(key); } catch (IOException e) { }

      if (!checkEmpty || null == current || 0 == current.length())
         try {
            Registry.set(key, value);
         } catch (IOException e) {
            success = false;
         }
      return success; 
   }

   // Override because we need to propagate the e-mail address even when unchanged.
   public boolean isChanged() {
      return true;
   }

   public boolean set() {
      if (super.set() == false)
         return false;

      // The address is written even when it is unchanged, because isChanged always returns true.
      String newEmail = newValue();

      set("options.autosupport.from", newEmail, false);
      set("options.autosupport.to", newEmail, true);
      // The results of both writes are ignored, so set() succeeds once the option's own key is
      // written.
      return true;
   }
}
