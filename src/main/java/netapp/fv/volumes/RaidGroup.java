package netapp.fv.volumes;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.TreeSet;

import netapp.util.NaElement;

/**
 * Orders raid groups by name, so both names must be non-null.
 */
public class RaidGroup implements Comparator {
/**
 * The RaidGroup's name.
 */
    String _name;
    
/**
 * The Raid Group's volume
 */
    String _volume;    

/**
 * The names of the disks contained by the RaidGroup (a hashtable of String
 * -> String where the key and value are the same). 
 */    
    Hashtable _diskNames;

/*
 * Constructor
 */
    public RaidGroup () {
        // Keys and values are both the disk name, so adding the same disk twice counts it once.
        // Hashtable rejects null, so addDisk(String) must not be passed null.
        _diskNames = new Hashtable();
    }

/*
 * Accessor methods
 */

/**
 * Sets the RaidGroup's name.
 * @param name a String representing the RaidGroup's name.
 */
    public void setName (String name) {
        _name = name;
    }
    
/**
 * Conditionally sets the RaidGroup's name.  If name is not null, then
 * this method sets the RaidGroup's name according to the contents of the
 * passed NaElement.
 * @param name A NaElement from which to obtain the RaidGroup's name
 */ 
    public void setName (NaElement name) {
        if (name != null) {
            setName(name.contents_get());
        }
    }
    
/**
 * @return the RaidGroup's name.
 */
    public String getName () {
        return _name;
    }

/**
 * @return a TreeSet containing the RAID group's disks' names, sorted
 * lexicographically.
 */ 
    public TreeSet getDisks () {
        // Returns a new sorted copy, so changes to it do not affect the group.
        return new TreeSet(_diskNames.keySet());
    }
    
/**
 * @return the number of disks in the RAID group
 */
    public int getDiskCount () {
        return _diskNames.size();
    }
    
/**
 * Adds the disk to the RaidGroup (the disk's name is called "identifier" in 
 * the API terminology).
 * @param disk the name disk object to add to the RaidGroup.
 */
    public void addDisk (String disk) {
        _diskNames.put(disk, disk);
    }
    
/**
 * Adds the disk to the RaidGroup (the disk's name is called "identifier" in 
 * the API terminology).
 * @param disk a NaElement representing the disk (Disk) object to add to 
 * the RaidGroup.
 */
    public void addDisk (NaElement disk) {
        if (disk != null) {
            String name = disk.contents_get();
            _diskNames.put(name, name);
        }
    }

    public int compare (Object o1, Object o2) {
        RaidGroup raidGroup1 = (RaidGroup) o1;
        RaidGroup raidGroup2 = (RaidGroup) o2;
        return raidGroup1.getName().compareTo(raidGroup2.getName());
    }
}
