package netapp.fv.util;

import java.util.Hashtable;
import java.util.Vector;

/**
  * Static methods and hashtable holding the
  * default, max and min sizes for all RAID types.
  **/
public class RaidSize{
  /**
   * Each type maps to a Vector holding default, max and min sizes, in that order, all stored as
   * strings.
   */
  private static Hashtable _raidDefaultsHashtable = new Hashtable();

  /**
    * Gives the default size for the given Raid Type
    **/
  public static String getDefaultSizeByRaidType(String type){
    // The type must already have been registered through update.
    return ((Vector)_raidDefaultsHashtable.get(type)).elementAt(0).toString();        
  }

  /**
    * Gives the max raid size for the given Raid Type
    **/
  public static int getMaxSizeByRaidType(String type){
    // Max and min are parsed here, so update must be given integer text for them.
    return Integer.parseInt(((Vector)_raidDefaultsHashtable.get(type)).elementAt(1).toString());  
  }

  /**
    * Gives the min raid size for the given Raid Type
    **/
  public static int getMinSizeByRaidType(String type){
    return Integer.parseInt(((Vector)_raidDefaultsHashtable.get(type)).elementAt(2).toString());
  }

  /**
    * Update the Hashtable with Raid Type.
    * If the named Raid Type has been set in the Hashtable,
    * it won't be overwritten. 
    **/
  public static void update(String type, String defaultSize, String maxSize, String minSize){
    // The first registration of a type wins; later calls for it are ignored.
    if(!_raidDefaultsHashtable.containsKey(type)){ 
      Vector v = new Vector(3);
      v.addElement(defaultSize);
      v.addElement(maxSize);
      v.addElement(minSize);
      _raidDefaultsHashtable.put(type, v);
    }
  }

}
