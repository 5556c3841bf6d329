/*
 * Coredump package step: on setup it drops the key options.wafl.dump_metadata_only and initialises
 * options.coredump.metadata_only to off; unsetup deletes the new key again.
 */
package netapp.cmds;

import java.io.IOException;

import netapp.util.ONTAP;
import netapp.util.Registry;

// -------------------------------------------------------------------
// setupCoreOptionsKrakus2
// -------------------------------------------------------------------
class setupCoreOptionsKrakus2 extends netapp.util.Package
{
    public static void main(String args[])
    {
	new Setup(args).setupPackage(new setupCoreOptionsKrakus2());
    }

    public setupCoreOptionsKrakus2()
    {
	super("coredump", "6.3.2");
    }

    public boolean setup()
    {
	boolean rc=true;

	try {
	    message("Removing options.wafl.dump_metadata_only.");
	    // A failed delete is only reported as not found and leaves the result unchanged, so setup
	    // still goes on to write the new key.
	    Registry.delete("options.wafl.dump_metadata_only");
	} catch (IOException e) {
	    message("options.wafl.dump_metadata_only not found.");
	}

	try {
	    message("Initializing options.coredump.metadata_only.");
	    Registry.set("options.coredump.metadata_only", "off");
	} catch (IOException e) {
	    ONTAP.syslog(4, "Unable to update coredump options.");
	    rc=false;
	}

	return rc;
    }

    public boolean unsetup()
    {
	boolean rc=true;

	// Unsetup does not recreate the wafl key that setup removed.
	try {
	    message("Removing options.coredump.metadata_only.");
	    Registry.delete("options.coredump.metadata_only");
	} catch (IOException e) {
	    ONTAP.syslog(4, "Unable to remove options.coredump.metadata_only.");
	    rc=false;
	}

	return rc;
    }
}
