/*
 * SNMP package step whose setup and unsetup only print a message and report success. The private
 * helpers build snmp traps command lines and run them through systemGrab with RootCredentials,
 * returning true whatever the command does.
 */
package netapp.cmds;

import netapp.util.ONTAP;
import netapp.util.RootCredentials;

// -------------------------------------------------------------------
//
//	setupSnmpGuinness
//
// -------------------------------------------------------------------
class setupSnmpGuinness extends netapp.util.Package
{
    public static void main(String args[])
    { new Setup(args).setupPackage(new setupSnmpGuinness()); }

    private boolean add(String trap, String destination)
    {
	// For example, trap cpu and destination host1 give snmp traps cpu host1, which is shown as a
	// message before it runs.
	String command="snmp traps " + trap + " " + destination;
	message(command);
	ONTAP.systemGrab(command, 2, new RootCredentials());
	return true;
    }

    private boolean delete(String trap)
    {
	ONTAP.systemGrab("snmp traps " + trap + " delete", 2,
	  new RootCredentials());
	return true;
    }

    public setupSnmpGuinness()
    { super("snmp", "5.4"); }

    public boolean setup()
    { message("Adding SNMP traps"); return true; }

    public boolean unsetup()
    { message("Removing SNMP traps"); return true; }
}
