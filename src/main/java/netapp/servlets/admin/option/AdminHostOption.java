package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.Registry;

/* 
 * This subclass supports admin.hosts. When admin.hosts changes, we also
 * need to update /etc/exports via a registry action.
*/
public class AdminHostOption extends RegOption {

   /**
    * The option name doubles as the registry key.
    */
   public AdminHostOption(ApiObject object, String paramName, String description, Validator validator) {
      super(object, paramName, paramName, description, validator);
   }

   public AdminHostOption(ApiObject object, String paramName, String registryKey, String description, Validator validator) {
      super(object, paramName, registryKey, description, validator);
   }

   public boolean set() {

      // If the option's own registry write fails, the exports action is skipped and the superclass
      // message is kept.
      if (!super.set()) {
         return false;
      }

      // Trigger the registry action that updates /etc/exports
      try { Registry.set("action.admin.hosts.set", ""); }

      catch (Exception e) {
         // The option value has already been written at this point, so returning false here does
         // not undo it.
         setMessage("Failed to update /etc/exports.");
         return false;
      }

      return true;
   } 

}
