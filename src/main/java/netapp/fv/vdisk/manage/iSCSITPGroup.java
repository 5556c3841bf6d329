/*
 * Holds a local snapshot of one iSCSI target portal group: its name, its tag and its interfaces.
 * The snapshot can be filled by querying the filer by tag, by copying an already fetched list
 * entry, or by creating a new group. Both fill paths end in buildInterfaceLists, which derives a
 * name set and a display string from the interface entries. The static methods send group and
 * interface changes to the filer without an instance. The instance add and delete methods do not
 * update the snapshot until refresh is called.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netapp.fv.vdisk.util.iSCSItarget;
import netapp.util.NaElement;

public class iSCSITPGroup
{
	/**
	 * Tags from 1 to 256 inclusive are treated as user-defined by isUserDefined.
	 */
	private static final int MIN_USER_PORTAL_TAG = 1;
	private static final int MAX_USER_PORTAL_TAG = 256;

    private String _portalGroupName;
    private String _portalGroupTag;
    private String _displayInterfaces = "";
    private Vector _interfaceList;
    /**
     * Used as a set: interface names are the keys, and every value is an empty string.
     */
    private Hashtable _interfaceNameHash;

	private void buildInterfaceLists()
	{
		Enumeration e;

		_interfaceNameHash = new Hashtable();

		e = _interfaceList.elements();
		_displayInterfaces = "";

		while (e.hasMoreElements())
		{
			 NaElement i = (NaElement) e.nextElement();
			 String ifName = i.child_string("interface-name");

			 // A duplicate name is stored once in the hash but appears twice in the display
			 // string.
			 _interfaceNameHash.put(ifName,"");

			 // Builds a space-separated list with a trailing space, for example "e0a e0b ".
			 _displayInterfaces += ifName + " ";
		}
	}

	private void getTPGroupData() throws IOException
	{
		// Takes only the first entry of the result. If the list is empty, Vector.firstElement
		// throws NoSuchElementException, not IOException.
		NaElement tpe = (NaElement) iSCSItarget.listTPGroupInfo(_portalGroupTag);
		NaElement e =
			  (NaElement) (tpe.child("iscsi-tpgroup-list-entries")
						  .children()
						  .firstElement());

		_portalGroupName = e.child_string("tpgroup-name");
		_interfaceList = e.child("interface-list-entries").children();

		buildInterfaceLists();
	}
	
	private void copyTPGroupData(NaElement tpe) throws IOException
	{
		
		_portalGroupName = new String(tpe.child_string("tpgroup-name"));
		_portalGroupTag = new String(tpe.child_string("tpgroup-tag"));
		_interfaceList = tpe.child("interface-list-entries").children();

		buildInterfaceLists();
	}
	
	// Static utility functions to handle portal group
	// management without explicitly instantiating
	// an iSCSITPGroup object.

	public static String createGroup(String portalGroupName,
									 String interfaceName) throws IOException
	{
		return iSCSItarget.createTPGroup(portalGroupName, interfaceName);
	}

	public static void destroyGroup(String portalGroupTag) throws IOException
	{
		iSCSItarget.destroyTPGroup(portalGroupTag);

	}

	public static void addGroupInterface(String portalGroupTag,
										 String interfaceName) throws IOException
	{
		iSCSItarget.addTPGroupInterface(portalGroupTag,
			interfaceName);
	}

	public static void deleteGroupInterface(
    	String portalGroupTag,
		String interfaceName) throws IOException
	{
		iSCSItarget.deleteTPGroupInterface(portalGroupTag,
			interfaceName);
	}

   	public static Vector getAllTPGroups() throws IOException
	{
		NaElement tpe = (NaElement) iSCSItarget.listTPGroupInfo();

		return tpe.child("iscsi-tpgroup-list-entries").children();
	}

	// Constructors

	public iSCSITPGroup() throws IOException
	{
		// empty constructor
	}

	/**
	 * Loads the group from the filer right away, so construction fails with IOException if the
	 * query fails.
	 */
	public iSCSITPGroup(String portalGroupTag) throws IOException
	{
		_portalGroupTag = portalGroupTag;

		getTPGroupData();
	}

	/**
	 * Copies from an element already fetched, for example one entry of getAllTPGroups, without
	 * another query.
	 */
	public iSCSITPGroup(NaElement tpgroupEl) throws IOException
	{
		
		copyTPGroupData(tpgroupEl);
	}
	
	public boolean isUserDefined()
	{
		boolean userDefined = false;

		try
		{
			// Integer.decode also accepts hex and leading-zero octal, so "0x10" gives 16 and
			// counts as user-defined. "300" and non-numeric tags give false.
			int i = Integer.decode(_portalGroupTag).intValue();
			if ((i >= MIN_USER_PORTAL_TAG) && (i <= MAX_USER_PORTAL_TAG))
				return userDefined = true;
		}
		catch (NumberFormatException e)
		{
			// not a valid tpg tag, so isUserDefined()=false
		}
		return userDefined;
	}

	public String name()
	{
		return _portalGroupName;
	}
	
	public String tag()
	{
		return _portalGroupTag;
	}
	
	public Hashtable getInterfaces() throws IOException
	{
		return _interfaceNameHash;
	}

	public String interfaceDisplayString()
	{
		return _displayInterfaces;
	}


	public void destroy() throws IOException
	{
		iSCSITPGroup.destroyGroup(_portalGroupTag);
	}

	public void create(String portalGroupName,
			  		   String interfaceName) throws IOException
	{
		// The tag returned by the filer replaces any earlier one, and the snapshot is then
		// reloaded for that tag.
		_portalGroupTag = iSCSITPGroup.createGroup(portalGroupName,
			  									   interfaceName);
		getTPGroupData();
	}
	
	public void refresh() throws IOException
	{
		getTPGroupData();
	}
	
	
	public void deleteInterface(String interfaceName) throws IOException
	{
		iSCSITPGroup.deleteGroupInterface(_portalGroupTag, interfaceName);
	}
	
	
	public void addInterface(String interfaceName) throws IOException
	{
		iSCSITPGroup.addGroupInterface(_portalGroupTag, interfaceName);
	}
}
