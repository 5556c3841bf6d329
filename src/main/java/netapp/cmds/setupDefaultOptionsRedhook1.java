package netapp.cmds;

import java.io.IOException;

import netapp.util.ONTAP;
import netapp.util.Registry;

// -------------------------------------------------------------------
// setupDefaultOptionsRedhook1
//
// For 6.2.1, we change the default value of some options.
// Only update the registry values if they previously had the old
// defaults values.
// -------------------------------------------------------------------
class setupDefaultOptionsRedhook1 extends netapp.util.Package
{
  public static void main(String args[])
  {
    new Setup(args).setupPackage(new setupDefaultOptionsRedhook1());
  }

  public setupDefaultOptionsRedhook1()
  {
    super("defaultoptions", "6.2.1");
  }

  public boolean setup()
  {
    // the list of options to update is empty
    final String options[][] = {};
    message("Updating default values of options.");

    boolean rc=true;

    for (int i=0; i < options.length; i++) {
      String name=options[i][0];
      String current=options[i][1];

      try {
        String def=Registry.get("default."+name);
        if (def != null) {
          String value=Registry.get(name);
          if ((value != null) && value.equals(current)) {
            Registry.set(name, def);
          }
        }
      }
      catch (IOException e) {
        ONTAP.syslog(4, "Unable to update " + name + " option value.");
        if (rc) {
          rc=false;
        }
      }
    }

    return rc;
  }

  /**
   * Setup changes nothing, so there is nothing to undo.
   */
  public boolean unsetup()
  {
    return true;
  }
}
