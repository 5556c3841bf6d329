package netapp.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
   The Volume class is a collection of static utility methods
   that you can use to manage your file system.
   @see Aggregate
*/

public class Volume
{
    public static final String OPTIONS_PREFIX="options.vols.";

	/** Any disk size */
	public static final int DISK_SIZE_ANY = 0;
	/** Use 4GB disks */
	public static final int DISK_SIZE_4GB = 4;
	/** Use 9GB disks */
	public static final int DISK_SIZE_9GB = 9;
	/** Use 18GB disks */
	public static final int DISK_SIZE_18GB = 18;
    /** Use 36GB disks */
	public static final int DISK_SIZE_36GB = 36;
    /** Use 72GB disks */
	public static final int DISK_SIZE_72GB = 72;
    /** Use 144GB disks */
	public static final int DISK_SIZE_144GB = 144;


    /**
      Creates a new volume with the specified name and options.

      @param volname Specified name
      @param ndisks Number of volume disks
      @param dsize One of DISK_SIZE_ANY, DISK_SIZE_4GB, DISK_SIZE_9GB, or DISK_SIZE_18GB
      @param raidsize How many disks per raid group
      @param langCode 2 or 4 character language code or null for default
      @param mirror true to create the volume mirrored (-m)
      @param cred Credentials to use when invoking filer command, or null
      @return the ApiStatus for this call
   */
    public static ApiStatus create(String volname, int ndisks, int dsize,
    		int raidsize, String langCode, boolean mirror, Credentials cred)
    {
    Vector v = new Vector();
    v.addElement("vol");
    v.addElement("create");
    v.addElement(volname);
    if( mirror )
    	v.addElement("-m");
    v.addElement("-r");
    v.addElement(Integer.toString(raidsize));
    if( langCode != null ) {
    	v.addElement("-l");
    	v.addElement(langCode);
    }
    v.addElement(ndisks + (dsize!=0 ? "@"+Integer.toString(dsize) : ""));
    String expect = "was completed";
    return doCmdAndExpect(v, expect, cred);
    }

	/** 
	  * Creates a new volume with the specified name and options.
      *
	  * @param volname Specified name
      * @param disks vector containing names of disks to use for volume
      * @param raidsize How many disks per raid group
      * @param langCode 2 or 4 character language code or null for default
      * @param force true to pass the force flag (-f)
      * @param mirror true to create the volume mirrored (-m)
	  * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
	 **/
	public static ApiStatus create(String volname, Vector disks, 
	    int raidsize, String langCode, boolean force, boolean mirror, Credentials cred)
	{
	    Vector v = new Vector();
	    v.addElement("vol");
	    v.addElement("create");
	    v.addElement(volname);
	    if( force )
	    	v.addElement("-f");
	    if( mirror )
	    	v.addElement("-m");
	    v.addElement("-r");
	    v.addElement(Integer.toString(raidsize));
	    if( langCode != null ) {
	    	v.addElement("-l");
	    	v.addElement(langCode);
	    }
	    v.addElement("-d");
	    for( Enumeration e = disks.elements(); e.hasMoreElements(); ) {
	    	v.addElement((String)e.nextElement());
	    }
	    String expect = "was completed";
	    return doCmdAndExpect(v, expect, cred);
	}

    /** Adds disks to the named volume.
       @param volname Named volume of interest.
       @param ndisks Number of new disks to add
       @param dsize One of DISK_SIZE_ANY, DISK_SIZE_4GB, DISK_SIZE_9GB, or DISK_SIZE_18GB
       @param cred Credentials to use when invoking filer command, or null
       @return the ApiStatus for this call;
	*/
    
    public static ApiStatus add(String volname, int ndisks, int dsize,
         Credentials cred)
    {
    Vector v = new Vector();
    v.addElement("vol");
    v.addElement("add");
    v.addElement(volname);
    v.addElement(ndisks + (dsize!=0 ? "@"+Integer.toString(dsize) : ""));
    String expect = "was completed";
    return doCmdAndExpect(v, expect, cred);
    }

	/** 
      * Adds disks to the specified volume.
      *
      * @param volname Name of volume 
      * @param disks vector containing names of disks to use for volume
      * @param force true to pass the force flag (-f)
      * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
	  * 
	 **/
	public static ApiStatus add(String volname, Vector disks, boolean force, 
	    Credentials cred)
	{
	    Vector v = new Vector();
	    v.addElement("vol");
	    v.addElement("add");
	    v.addElement(volname);
	    if( force )
	    	v.addElement("-f");
	    v.addElement("-d");
	    for( Enumeration e = disks.elements(); e.hasMoreElements(); ) {
	    	v.addElement((String)e.nextElement());
	    }
	    String expect = "was completed";
	    return doCmdAndExpect(v, expect, cred);
	}

	/** 
	  * Split a plex from this aggregate to create a separate volume of
      * the same type as the aggregate.
      *
      * @param aggname Specified name of aggregate
	  * @param newvolname Name of new volume 
      * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
      */
	public static ApiStatus split(String aggname, String newvolname, 
	    Credentials cred)
	{
	    Vector v = new Vector();
	    v.addElement("vol");
	    v.addElement("split");
	    v.addElement(aggname);
	    v.addElement(newvolname);
	    String expect = "completed";
	    return doCmdAndExpect(v, expect, cred);
	}

	/** 
      * mirror an aggregate by adding a set of disks to the aggregate
      *
      * @param aggname Specified name of aggregate
      * @param disklist namelist of disks to add
      * @param cred Credentials to use when invoking filer command, or null
	  * @return API status for this call
	  * 
	 **/
	public static ApiStatus mirror(String aggname, Vector disklist, Credentials cred)
	{
	    Vector v = new Vector();
	    v.addElement("vol");
	    v.addElement("mirror");
	    v.addElement(aggname);
	    v.addElement("-d");
	    for (Enumeration e = disklist.elements(); e.hasMoreElements();)
	    {
	      v.addElement((String) e.nextElement());
	    }
	    return doCmd(v, cred);
	}

	/** 
      * mirror an aggregate
      *
      * @param aggname Specified name of aggregate
      * @param cred Credentials to use when invoking filer command, or null
	  * @return API status for this call
	 **/
	public static ApiStatus mirror(String aggname, Credentials cred) 
	{
	    Vector v = new Vector();
	    v.addElement("vol");
	    v.addElement("mirror");
	    v.addElement(aggname);
	    return doCmd(v, cred);
	}

    
    private static ApiStatus doCmdAndExpect(String cmdline, 
         String expect, Credentials cred) 
     {
     String result = ONTAP.systemGrab(cmdline, cred);
     if (result != null && result.indexOf(expect) >= 0)
        return new ApiStatus("0",result);
     else if((result!=null)&&(result.equals("")))
        return new ApiStatus("0");
     else
         return new ApiStatus("4", result);
     }
    
	private static ApiStatus doCmdAndExpect(Vector v, 
		String expect, Credentials cred) 
	{
	String cmdline = Utilities.quotizeCommand(v);
	return doCmdAndExpect(cmdline, expect, cred);
	}

    private static ApiStatus doCmd(Vector v, Credentials cred) {
	String cmdline = Utilities.quotizeCommand(v);
	return doCmd(cmdline, cred);
	}
    
    /**
      Rename a volume
      @param oldname The name of the existing volume
      @param newname The new name
      @param cred Credentials to use when invoking filer command, or null
      */
    public static ApiStatus rename(String oldname, String newname,
        Credentials cred) 
    {
    String cmdline = "vol rename "+oldname+" "+newname;
    String expect =  "may need to update";
    return doCmdAndExpect(cmdline, expect, cred);
    }

    /** 
      * Brings the named volume online
      * @param volname Name of desired volume. 
      * @param force true to pass the force flag (-f)
      * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
      * 
      */
    public static ApiStatus online(String volname, boolean force, Credentials cred)
    {
	  Vector v = new Vector();
	  v.addElement("vol");
	  v.addElement("online");
	  v.addElement(volname);
	  if( force )
	    v.addElement("-f");
	  String expect = "is now online";
	  return doCmdAndExpect(v, expect, cred);
    }

    /** 
      * Takes the named volume offline.
      * @param volname Name of desired volume
      * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
      * 
      */
    public static ApiStatus offline(String volname, Credentials cred)
    {
	  Vector v = new Vector();
	  v.addElement("vol");
	  v.addElement("offline");
	  v.addElement(volname);
	  String expect = "is now offline";
	  return doCmdAndExpect(v, expect, cred);
    }
    
    /** 
      * Make the named volume restricted.
      * @param volname Name of desired volume 
      * @param force not used
      * @param cred Credentials to use when invoking filer command, or null
      * @return the ApiStatus for this call
      * 
      */
    public static ApiStatus restrict(String volname, boolean force, Credentials cred) 
    {
	  Vector v = new Vector();
	  v.addElement("vol");
	  v.addElement("restrict");
	  v.addElement(volname);
	  String expect = "is now restricted";
	  return doCmdAndExpect(v, expect, cred);
    }

    /**
      Destroy the volume by the given name.
      @param volname Name of desired volume.
      @param cred Credentials to use when invoking filer command, or null
      @return API status for this call
      */
    public static ApiStatus destroy(String volname, Credentials cred) 
    {
    String cmdline = "vol destroy "+volname+" -f";
    String expect =  "destroyed";
    return doCmdAndExpect(cmdline, expect, cred);
    }

  /** Sets a volume to be the root volume 
    @param name Name of desired volume
    @param cred Credentials to use when invoking filer command, or null
    @return API status for this call
  */
  public static ApiStatus setRoot(String name, Credentials cred)
  {
  String cmdline = "vol options "+name+" root";
  String expect = "will become the root";
  return doCmdAndExpect(cmdline, expect, cred);
  }

  /** Changes an option on a volume
    @param name Name of desired volume
    @param option Desired option 
    @param val Desired value
    @param cred Credentials to use when invoking filer command, or null
    @return API status for this call
  */
  public static ApiStatus changeOption(String name, String option, String val, Credentials cred)
  {
  String regval = null, warnmsg = null;
  
  try{
    regval = Registry.get(OPTIONS_PREFIX+name+"."+option);
    if (regval == null) throw new IOException("is volume offline?");
    if (!regval.equals(val))
      warnmsg = Registry.setAndGetWarning(OPTIONS_PREFIX+name+"."+option, val, cred);
    }catch(IOException ex){ warnmsg = "Registry exception: msg="+ex.getMessage(); }

  if (warnmsg == null) return new ApiStatus("0");
  else return new ApiStatus("4",warnmsg);
  }

  
    private static ApiStatus doCmd(String cmdline, Credentials cred)
    {
    return doCmdResult(ONTAP.systemGrab(cmdline, cred));
    }
    
  /**
   * Runs a command line with the given timeout.
   */
  private static ApiStatus doCmd(String cmdline, int timeout, Credentials cred) {

  return doCmdResult(ONTAP.systemGrab(cmdline, timeout, cred));
  }

  private static ApiStatus doCmdResult(String result) 
  {
     if ((result!=null)&&(result.equals("")))
        return new ApiStatus("0");
     else
         return new ApiStatus("4", result);
  }
  
  static String disklist(Vector disks) {
	String s = "";
	String delim = "";
	for( Enumeration e = disks.elements(); e.hasMoreElements(); ) {
		String disk = (String) e.nextElement();
		s += delim + disk;
		delim = " ";
	}
	return s;
  }
  
  /**
   * Set the number of files this volume can have.  
   *
   * @param volPath path to a volume such as "/vol/vol0"
   * @param count the number of files to allow on this volume
   * @param cred Credentials to use when invoking filer maxfiles command, or null
   * @return ApiStatus for this call
   */

  public static ApiStatus setMaxfiles(String volPath, String count, Credentials cred) 
  {
  Vector v = new Vector();
  v.addElement("maxfiles");
  v.addElement("-f");
  v.addElement(volPath);
  v.addElement(count);
  return doCmd(v, cred);
  }

	/**
	 * Returns true if the volume exists in the filesystem.
	 *
	 * @param volname the name of the volume, e.g. vol0
	 * @return true if /vol/<volname> exists
	 */  
  public static boolean exists(String volname) {

	File f = new File("/vol/"+volname);
	return f.exists();
  }

  public static String stripSlash(String volname) {
	 if( volname == null ) return null;
	 if (volname.startsWith("/"))
		 return volname.substring(1);
	 return volname;
  }
  
  /**
   * Returns the Volume state, by looking in the registry for the
   * status.vols.<volume name>.state registry.
   */
public static String state(String volname) throws java.io.IOException {
	return Registry.get("status.vols."+volname+".state");
}
}
