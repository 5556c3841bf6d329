/*
 * Resets a fixed list of options to the values stored under their default.* keys, but only where
 * the live value still equals the listed old value, so settings changed since then are kept.
 * Unsetup writes off to the two sysconfig checks unconditionally and leaves the other two options
 * as they are.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.ONTAP;
import netapp.util.Registry;

// ------------------------------------------------------------------
// setupDefaultOptionsGuinness
//
// for 5.4, options that still hold their old values are reset
// to the new defaults; options set to other values are left alone.
// -------------------------------------------------------------------
class setupDefaultOptionsGuinness extends netapp.util.Package
{
    public static void main(String args[])
    {
	new Setup(args).setupPackage(new setupDefaultOptionsGuinness());
    }

    public setupDefaultOptionsGuinness()
    {
	super("defaultoptions", "5.4");
    }

    public boolean setup()
    {
	final String options[][] =
	{
	    { "options.cifs.max_mpx", "32" },
	    { "options.nfs.udp.xfersize", "8192"},
	    { "options.sysconfig.boot_check", "off" },
	    { "options.sysconfig.periodic_check", "off" }
	};
	message("Updating default values of options.");

	boolean rc=true;
	for (int i=0; i < options.length; i++)
	{
	    String name=options[i][0];
	    String current=options[i][1];

	    try {
		// An option is touched only when both the default.* entry and the live value exist; for
		// example, options.cifs.max_mpx reading 32 takes the stored default, while 50 is left
		// alone.
		String def=Registry.get("default."+name);
		if (def != null) {
		    String value=Registry.get(name);
		    if ((value != null) && value.equals(current))
			Registry.set(name, def);
		}
	    } catch (IOException e) {
		// An IOException on one option is logged and makes the result false, but the remaining
		// options are still tried.
		ONTAP.syslog(4, "Unable to update " + name + " option value.");
		if (rc) rc=false;
	    }
	}

	return rc;
    }

    public boolean unsetup()
    {
	final String options[][] =
	{
	    { "options.sysconfig.boot_check", "off" },
	    { "options.sysconfig.periodic_check", "off" }
	};
	message("Reverting default option values.");

	boolean rc=true;
	for (int i=0; i < options.length; i++)
	{
	    String name=options[i][0];
	    String value=options[i][1];

	    try {
		Registry.set(name, value);
	    } catch (IOException e) {
		ONTAP.syslog(4, "Unable to revert " + name + " option value.");
		if (rc) rc=false;
	    }
	}

	return rc;
    }
}
