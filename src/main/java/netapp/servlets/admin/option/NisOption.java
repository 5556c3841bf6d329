/*
 * Writes the NIS domain name to the registry and mirrors it in /etc/rc as options nis.domainname
 * and options nis.enable lines. isChanged always returns true, so set runs on every apply, whether
 * enabling or disabling.
 */
package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.EtcRc;

public class NisOption extends RegOption {

   public NisOption(ApiObject apiObject, String postKey, String description, Validator validator) {
      super(apiObject, postKey, postKey, description, validator);
   }

   public NisOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);
   }

   public boolean isChanged() {
      // Always apply so we always set or unset
      return true;
   }

   public boolean set() {
      String domainname = this.newValue();

      try {
         String enable = "off";
         String line = "";

         // The registry is written only for a non-empty domain; an empty one leaves the registry
         // alone, passes an empty line for the domainname entry and writes nis.enable off. Only an
         // exception from the /etc/rc writes makes set return false.
         if (null != domainname && 0 < domainname.length()) {
            super.set();
            enable = "on";
            line = "options nis.domainname " + domainname;
         }

         EtcRc.setLine(line, "options nis.domainname", "ifconfig", "", true, false);
         EtcRc.setLine("options nis.enable " + enable, "options nis.enable", "ifconfig", "", true, true);
         
      } catch (Exception e) {
         setMessage("Failed to update /etc/rc.");
         return false;
      }
      return true;
   }
}
