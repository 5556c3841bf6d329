package netapp.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
   The Vlan class is a collection of static utility methods that support the Vlan 
*/
public class Vlan
{
    /**
     * The trailing spaces let the device name and tag be appended directly. VLAN_ADD is used when
     * the device already reports type vlan-physical, and VLAN_CREATE otherwise.
     */
    private final static String VLAN_CREATE = "vlan create ";
    private final static String VLAN_ADD = "vlan add ";
    private final static String VLAN_DELETE = "vlan delete -q ";    
    
    /**
       Return true if up, and false otherwise.
    */
    public static boolean isUp(String interfaceName) 
    {
        String status = null;        
        if(interfaceName == null)
            return false;
        
        try
        {
            // The registry key is "status.if.<name>.up". A failed read is only logged; status
            // stays null, so the interface counts as down.
            status = Registry.get("status.if."+interfaceName+".up");
        }
        catch (IOException e)
        {
            ONTAP.syslog(3, "FilerView could not get registry information for interface "+interfaceName);
        }
        
        // The match is case-insensitive. A missing key or any value other than "on" returns false.
        if ((status != null) && (status.equalsIgnoreCase("on")))
            return true;
        else
            return false;
    }
    
    /**
       Return true if VLANPhysical, and false otherwise.
    */
    public static boolean isVLANPhysical(String interfaceName) 
    {
        String status = null;
        if(interfaceName == null)
            return false;
        try
        {
            // The registry key is "status.if.<name>.type". A failed read is only logged and the
            // result is false.
            status = Registry.get("status.if."+interfaceName+".type");
        }
        catch (IOException e)
        {
            ONTAP.syslog(3, "FilerView could not get registry information for interface "+interfaceName);
        }
        
        if ((status != null) && (status.equalsIgnoreCase("vlan-physical")))
            return true;
        else
            return false;
    }
    
    /**
     * VLAN names have the form "<parent>-<tag>", so "e0-10" becomes "e0 10". Every hyphen is
     * replaced, not just the first.
     */
    public static String splitVLAN(String vlan)
    {
        return vlan.replace('-',' ');
    }
    
    /**
     * Returns the text before the first hyphen: "e0-10" gives "e0". A name without a hyphen throws
     * StringIndexOutOfBoundsException, because indexOf returns -1.
     */
    public static String parentVLAN(String vlan)
    {
        return vlan.substring(0,vlan.indexOf("-"));
    }
    
    /**
     * Returns the text after the first hyphen: "e0-10" gives "10". With no hyphen, indexOf+1 is 0
     * and the whole string comes back.
     */
    public static String tagVLAN(String vlan)
    {
        return vlan.substring(vlan.indexOf("-")+1);
    }
    
    /**
       Create a VLAN
     */    
    public static String createVLANs(String physDev, String vlanID, Credentials cred)
    {
        // assume failure, unless successfully returned
        String result = "";
        
        String vlan_prefix;
  
        if (isVLANPhysical(physDev))
            vlan_prefix = VLAN_ADD;
        else 
            vlan_prefix = VLAN_CREATE;
                
        result = ONTAP.systemGrab(vlan_prefix + physDev + " " + vlanID, cred);
        
        // Runs whether or not the command succeeded, so /etc/rc is rebuilt from the registry
        // either way.
        updateRC(physDev);
  
        // null means failure
        if(result == null)
            return "";
        else
            return result;
    }
    
    /**
       Remove a VLAN
     */    
    public static String removeVLAN(String vlan, Credentials cred)
    {
        // assume failure, unless successfully returned
        String results = "";
        
        String vlanName = splitVLAN(vlan);
        String physDev = parentVLAN(vlan);

        // Output is either an empty string, which means success, non-empty text returned as the
        // error message, or null.
        results = ONTAP.systemGrab(VLAN_DELETE + vlanName, cred);
        
        // Runs before the result is checked, so /etc/rc is rewritten even when the delete failed.
        updateRC(physDev);
        
        // null means failure
        if(results == null)
            return "Could not delete VLAN " + vlan;
        
        // The ifconfig line is removed only on success. A failed removal is logged but still
        // reported as success.
        if(results.equals(""))
        {
            // success - remove ifconfig line from /etc/rc if exists
            try
            {
                EtcRc.removeIfconfigLine(vlan);   
            }
            catch(java.io.IOException e2)
            {
                ONTAP.syslog(3, "FilerView could remove an ifconfig from /etc/rc for "+vlan);
            }
            return "";
        }
        else
        {
            return results;
        }
    }
    
    /**
        Update /etc/rc
     */
    public static void updateRC(String physDev)
    {
        // Collect the tags of all vlans on this parent that have a status key
        // and build a single "vlan create" line from them
        
        String id = Registry.walkinit("status.if." + physDev + "-");
        Hashtable ht = new Hashtable();
        try
        {
            while(true)
            {
                // Walks every key under "status.if.<parent>-". A null key ends the walk.
                String key = Registry.walknext(id);
                if(key==null)
                    break;
                else
                {
                    // Example: "status.if.e0-10.up" becomes "e0-10.up", then "e0-10", then tag
                    // "10". Each VLAN has several status keys, so the Hashtable keeps each tag
                    // once.
                    String inst = key.substring(key.indexOf(physDev + "-"));
                    inst = inst.substring(0,inst.indexOf("."));
                    ht.put(Vlan.tagVLAN(inst),"");
                }
            }
        }
        catch(IOException ex)
        {
            // If the walk fails, the tags collected so far are still written to /etc/rc.
            ONTAP.syslog(3, "FilerView could not walk interface registry");
        }
        
        String strAdd = "";
        // Hashtable enumeration order is unspecified, so the tag order in the line may vary. A
        // trailing space is left after the last tag.
        for(Enumeration e = ht.keys(); e.hasMoreElements();)
        {
            String strTag = (String) e.nextElement();
            strAdd += strTag + " ";
        }
                
        String strVlanCreate = "vlan create " + physDev + " " + strAdd;
        String strVlanPhys = "vlan create " + physDev;
        String strComment = "";
        String strVlanKey = "ifconfig";
        
        if (strAdd.length() == 0)
        {
            strVlanCreate = "";
        }
        
        try
        {
            // If there aren't any vlans, this will update the /etc/rc file to 
            // remove any previously added vlans
            EtcRc.setLine(strVlanCreate,strVlanPhys,strComment,strVlanKey, true, true);
        }
        catch (IOException e)
        {
            ONTAP.syslog(3, "FilerView could not update /etc/rc for vlan create command"); 
        }
    }
}
