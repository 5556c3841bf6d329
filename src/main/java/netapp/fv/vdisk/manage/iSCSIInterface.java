/*
 * Keeps a snapshot of one iSCSI interface's name, enabled flag, portal group name and tag. A
 * constructor fills it either by querying the filer for one name or by copying an element from the
 * getAllInterfaces list. The enable and disable methods call the filer and then update the stored
 * flag; refresh queries the filer again.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;

import netapp.fv.vdisk.util.iSCSItarget;
import netapp.util.NaElement;

/**
  Class that represents the app's view of a single iSCSI target interface.  No validity checks
  are done on the data in this class.
*/

public class iSCSIInterface {

    private boolean _enabled;

    private String _interfaceName;

    private String _portalGroupName;
    private String _portalGroupTag;

    private void getInterfaceData ()
	throws IOException
    {
	NaElement current;
	// Asks the filer about this one interface and uses the first entry of the returned list.
	current = (NaElement) iSCSItarget.listInterfaceInfo(_interfaceName).child("iscsi-interface-list-entries").children().firstElement();
	// Enabled only when the filer returns exactly "true"; any other string gives false.
	_enabled = current.child_string("is-interface-enabled").equals("true");
	_portalGroupName = new String(current.child_string("tpgroup-name"));
	_portalGroupTag = new String(current.child_string("tpgroup-tag"));
    }

    private void copyInterfaceData (NaElement current)
	throws IOException
    {
	_interfaceName = new String(current.child_string("interface-name"));
	_enabled = current.child_string("is-interface-enabled").equals("true");
	_portalGroupName = new String(current.child_string("tpgroup-name"));
	_portalGroupTag = new String(current.child_string("tpgroup-tag"));
    }

    public static Enumeration getAllInterfaces ()
	throws IOException
    {
	// The enumeration can be walked once; callers wrap each element with the NaElement
	// constructor.
	return  iSCSItarget.listInterfaceInfo().child("iscsi-interface-list-entries").children().elements();
    }

    //Constructor
    public iSCSIInterface(String interfaceName)
	throws IOException
    {
	_interfaceName = new String(interfaceName);
	// Contacts the filer, so building an instance by name can throw IOException.
	getInterfaceData();
    }

    //Constructor
    public iSCSIInterface(NaElement iscsi_interface)
	throws IOException
    {
	copyInterfaceData(iscsi_interface);
    }

    public void refresh()
	throws IOException
    {
	getInterfaceData();
    }

    public void enableInterface()
	throws IOException
    {
	iSCSItarget.enableInterface(_interfaceName);
	// The flag changes only after the filer call returns, so a failed call leaves the old value.
	_enabled = true;
    }

    public void disableInterface()
	throws IOException
    {
	iSCSItarget.disableInterface(_interfaceName);
	_enabled = false;
    }

    public String name() {return _interfaceName;}

    public boolean isEnabled() {
        return _enabled;
    }

    public String portalGroupName() { return _portalGroupName; }

    public String portalGroupTag() { return _portalGroupTag; }

}
