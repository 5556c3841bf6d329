package netapp.servlets.admin.option;

import java.io.IOException;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.EtcRc;
import netapp.util.ONTAP;
import netapp.util.Registry;

public class DnsOption extends RegOption {

   public DnsOption(ApiObject apiObject, String rootKey, Validator validator) {
      // The root key is passed again as the description.
      this(apiObject, rootKey, rootKey, validator);
   }

   public DnsOption(ApiObject apiObject, String rootKey, String description, Validator validator) {
      // The registry key is the root key itself.
      super(apiObject, rootKey, description, validator);
   }

   public boolean set() {
      // The registry write result is ignored; the /etc/rc lines are written whether or not it
      // succeeded.
      super.set();

      String domainname = newValue();

      try {
         String enable = "off";

         // DNS is on only for a non-null, non-empty domain name.
         if (null != domainname && 0 < domainname.length())
            enable = "on";
            
         // Add or alter the "options dns.domainname" line in the /etc/rc file
         EtcRc.setLine("options dns.domainname " + (null != domainname ? domainname : "\"\""), "options dns.domainname", "ifconfig", "", true, false);
         
         // Add or alter the "options dns.enable" line in the /etc/rc file
         EtcRc.setLine("options dns.enable " + enable, "options dns.enable", "ifconfig", "", true, true);
         
         // Only enabling reaches the live registry and is committed; disabling changes /etc/rc
         // alone. A failed commit is logged at level 3 and does not fail set().
         if (enable.equals("on")) {
            try {
               Registry.set("options.dns.enable", enable);
               Registry.commit();
            } catch (IOException e) {
               ONTAP.syslog(3, "Unable to enable DNS: " + e.getMessage());
            }
         }
         
      } catch (Exception e) {
         setMessage("Failed to update /etc/rc.");
         return false;
      }
      return true;
   }

   public boolean isChanged() {
      // Apply whenever the option is posted or in the transaction, so we always set or unset
      if (!isPresent() && !isPresentInTransaction()) {
         return false;
      }

      return true;
   }

}
