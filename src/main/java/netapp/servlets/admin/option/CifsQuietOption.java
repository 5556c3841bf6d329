package netapp.servlets.admin.option;

import netapp.servlets.admin.Validator;
import netapp.servlets.util.ApiObject;

/* This class is used for CIFS options that are always considered valid and
 * do not present warnings each time they are written.
*/
public class CifsQuietOption extends CifsOption {

   public CifsQuietOption(ApiObject apiObject, String postKey, String registryKey, Validator validator) {
      super(apiObject, postKey, registryKey, null, validator);
   }

   public CifsQuietOption(ApiObject apiObject, String postKey, Validator validator) {
      super(apiObject, postKey, validator);
   }

   public CifsQuietOption(ApiObject apiObject, String postKey, String registryKey, String description, Validator validator) {
      super(apiObject, postKey, registryKey, description, validator);
   }

   /**
    * This bypasses every validator and the CifsOption disruption warning, so the option can never
    * fail validation.
    */
   public boolean isValid() {
      return true;
   }

   /**
    * This replaces the inherited apply with one that does nothing.
    */
   public void apply() {
      return;
   }

}
