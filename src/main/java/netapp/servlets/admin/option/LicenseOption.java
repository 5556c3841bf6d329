package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;

public class LicenseOption extends RegOption {

   public LicenseOption(ApiObject apiObject, String postKey, Validator validator) {
      super(apiObject, postKey, postKey, null, validator);
   }

   public LicenseOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);
   }

   public String newValue() {
      // Need to ensure the license is off if we have an empty value by default.
      String newValue = super.newValue();
      // RegOption.set writes this "off" to the registry, so a cleared field switches the license
      // off.
      if (null == newValue || 0 == newValue.length()) newValue = "off";
      return newValue;
   }
}
