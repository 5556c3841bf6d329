/*
 * Coredump package step: on setup it copies the stored default of options.coredump.metadata_only
 * into the live key, and on unsetup it forces that key to off.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.ONTAP;
import netapp.util.Registry;

// -------------------------------------------------------------------
// setupCoreOptionsFullsail1
// -------------------------------------------------------------------
class setupCoreOptionsFullsail1 extends netapp.util.Package
{
    public static void main(String args[]) {
        new Setup(args).setupPackage(new setupCoreOptionsFullsail1());
    }

    public setupCoreOptionsFullsail1() {
        super("coredump", "6.4.1"); 
    }

    public boolean setup() {
        boolean rc = true;

        try {
            // Reset coredump.metadata_only to the value stored under
            // the default.* version of the key.
            final String key = "options.coredump.metadata_only";
            final String default_value = Registry.get("default."+key);

            message("Initializing "+key+".");

            // only set the option if a default value was found
            if (default_value != null) {
                // With no default.* entry the live option keeps whatever it held, and setup still
                // reports success; only an IOException from get or set makes it return false.
                Registry.set(key, default_value);
            }
        } catch (IOException e) {
            ONTAP.syslog(4, "Unable to update coredump options.");
            rc = false;
        }

        return rc;
    }


    public boolean unsetup() {

        boolean rc = true;

        try {
            message("Disabling options.coredump.metadata_only.");
            // Unsetup writes off unconditionally, whatever value setup installed, and reports
            // false only if that write throws.
            Registry.set("options.coredump.metadata_only", "off");
        } catch (IOException e) {
            ONTAP.syslog(4, "Unable to disable options.coredump.metadata_only.");
            rc = false;
        }

        return rc;
    }


}
