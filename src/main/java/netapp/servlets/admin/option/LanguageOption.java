/*
 * Sets the language of the root volume: the registry key is built from the root volume name, and
 * set runs a vol lang command rather than writing the registry. Command output is shown as a
 * warning and set still returns true.
 */
package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;
import netapp.util.ONTAP;
import netapp.util.Registry;

public class LanguageOption extends RegOption {

   public static String determineRootVolume() {
      // Falls back to vol0 when the registry read throws.
      String rootVolName = "vol0";
      try { rootVolName = Registry.get("status.wafl.rootvolume"); } catch (Exception e) { }

      return rootVolName;
   }

   // Registry key holding the language of the root volume.

   public static String determineRegistryKey() {
      String rootVolName = determineRootVolume();
      // Example: root volume vol0 gives options.vols.vol0.lang.
      return "options.vols." + rootVolName + ".lang";
   }

   public LanguageOption(ApiObject apiObject, String postKey, String description, Validator validator) {
      this(apiObject, postKey, determineRegistryKey(), description, validator);
   }

   public LanguageOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);
   }

   public boolean set() {
      String option = newValue();

      // If nfs.utf8 is being enabled as part of this transaction, set utf8 automatically
      String utf8val = m_apiObject.getTransactionParameter("nfs.utf8");
      if (null != utf8val && "utf8".equals(utf8val)) 
         option = option + ".UTF-8";

      // Example: new value en with nfs.utf8 set to utf8 on root volume vol0 runs "vol lang vol0
      // en.UTF-8".
      String error = ONTAP.systemGrab("vol lang " + determineRootVolume() + " " + option, m_apiObject.cred);

      if (0 < error.length()) setWarningMessage(error);

      return true;
   }
}
