/*
 * Extends the license option so that a successful license write with any value other than off also
 * sets options.httpd.enable to on. A failed license write or a failed HTTP enable makes set return
 * false.
 */
package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.Registry;

// Inherit after LicenseOption to add HTTP enablement
public class HTTPLicenseOption extends LicenseOption {

   public HTTPLicenseOption(ApiObject apiObject, String postKey, Validator validator) {
      super(apiObject, postKey, postKey, null, validator);
   }

   public HTTPLicenseOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);

   }

   public boolean set() {
 
      if (super.set()) { 
         // LicenseOption.newValue turns an empty value into off, so an empty post leaves HTTP
         // untouched.
         if ( ! "off".equals(newValue()) ) {
            try { 
               Registry.set("options.httpd.enable", "on");
            } catch (Exception e) {
               setMessage("Failed to enable HTTP.");
               return false;
      } }  }  

      else return false; // Super fail
      return true;
   }

}
