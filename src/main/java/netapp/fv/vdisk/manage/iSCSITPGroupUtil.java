/*
 * Package helpers that apply portal group changes for a list of interfaces or tags, one filer call
 * per element, in enumeration order. Each method stops at the first IOException, so changes
 * already made are kept.
 */
package netapp.fv.vdisk.manage;

import java.io.IOException;
import java.util.Enumeration;

public class iSCSITPGroupUtil {

    static void modifyTPGroupInterfaceList(String TPGTag,
                                    Enumeration ifsToModify,
                                    boolean edit) throws IOException
{
	// Constructing the group queries the filer once, so a tag that does not exist fails before any
	// interface is changed.
	iSCSITPGroup TPG = new iSCSITPGroup(TPGTag);

	while (ifsToModify.hasMoreElements())
	{
		String ifName = (String)ifsToModify.nextElement();
		// Here edit=true means add each interface, and edit=false means remove each one.
		if (edit)
			TPG.addInterface(ifName);
		else
			TPG.deleteInterface(ifName);
	}
}

static String createTPGroup(String name,
                            String iface,
                            Enumeration ifsToAdd) throws IOException
{
    String tag;

	// The group is created with one interface, and the rest of ifsToAdd are then added to the new
	// tag.
	tag = iSCSITPGroup.createGroup(name, iface);
    iSCSITPGroupUtil.modifyTPGroupInterfaceList(tag, ifsToAdd, true);

    return tag;
}

static void deleteTPGroup(Enumeration tags) throws IOException
{
	while (tags.hasMoreElements())
	{
        String t = (String) tags.nextElement();
		iSCSITPGroup.destroyGroup(t);
	}
}

}
