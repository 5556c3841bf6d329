/*
 * Writes a default gateway address to the registry through the inherited set, then runs "routed
 * on" and records a default route line and a routed line in /etc/rc. isChanged makes the option
 * apply whenever it is posted or held in the transaction, even when the value is unchanged.
 */
package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.EtcRc;
import netapp.util.ONTAP;

public class GatewayOption extends RegOption {

   public GatewayOption(ApiObject apiObject, String rootKey, String description) {
      this(apiObject, rootKey, rootKey, null, null);
   }

   public GatewayOption(ApiObject apiObject, String rootKey, String description, Validator validator) {
      this(apiObject, rootKey, rootKey, description, validator);
   }

   public GatewayOption(ApiObject apiObject, String rootKey, String registryKey, String description, Validator validator) {
      super(apiObject, rootKey, registryKey, description, validator);
   }

   public boolean set() {
      boolean result = super.set();

      if (true == result) {
         // This command and the /etc/rc edits run only after the registry write succeeded.
         ONTAP.systemGrab("routed on", 4, m_apiObject.cred);
   
         try {
            // The route line is written before the routed line, which passes "route add default"
            // as its third argument.
            EtcRc.setLine("route add default " + this.newValue() + " 1", "route add default", "ifconfig", "", true, true);
            EtcRc.setLine("routed on", "routed", "route add default", "", true, true);
         } catch (Exception e) {
            setMessage("Failed to add routing instructions to /etc/rc.");
            return false;
         }
      }

      // A failed registry write returns false here without any /etc/rc change.
      return result;
   }

   public boolean isChanged() {
      // Apply whenever the option is posted or in the transaction, so we always set or unset
      if (!isPresent() && !isPresentInTransaction())
         return false;

      return true;
   }

}
