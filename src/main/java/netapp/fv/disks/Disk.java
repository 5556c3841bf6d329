/*
 * Models one storage disk and keeps a static, shared catalogue of every disk, loaded from a
 * "disk-list-info" ZAPI query. refresh() parses each returned disk element into a Disk, then
 * publishes three views at once: a name-sorted set, a name lookup table and a table keyed by
 * physical size. The static queries (spare counts, pool filters, size sets, getByName) read those
 * views, so refresh() or refresh(false) must run before any of them. Instances also serve as the
 * Comparator that orders disk names, and fail()/remove() issue console commands for a single disk.
 */
package netapp.fv.disks;

import java.io.IOException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import netapp.fv.volumes.Volume;
import netapp.util.Credentials;
import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.Unit;
import netapp.util.UnitB;
import netapp.util.Utilities;
import netapp.util.Zapi;

/**
 * Implements the raw Comparator, so a bare new Disk() is used only as the ordering object for the
 * TreeSets built here.
 */
public class Disk  
    implements Comparator {

  public static final String DISK_LIST_API     = "disk-list-info";
  public static final String DISK_DETAILS      = "disk-details";
  public static final String REG_DISK_TYPES    = "status.wafl.disk_types";
  public static final String DISK_TYPES_MIXED  = "mixed";

  static final long  ONE_K              = 1024L;
  static final long  SIZE_1G_IN_MB      = 1024L;
  static final long  SIZE_2G_IN_MB      = 2048L;
  static final long  SIZE_4G_IN_MB      = 4096L;
  static final long  SIZE_9G_IN_MB      = 9216L;
  static final long  SIZE_18G_IN_MB     = 18432L;
  static final long  SIZE_36G_IN_MB     = 36864L;
  static final long  SIZE_72G_IN_MB     = 73728L;

  public static final String DISK_TYPE_SPARE     = "spare";
  public static final String DISK_TYPE_BROKEN    = "broken";
  public static final String DISK_TYPE_ZEROING   = "zeroing";
  public static final String DISK_TYPE_PARTNER   = "partner";
  public static final String DISK_TYPE_RECONSTRUCTING   = "reconstructing";


  // Size of a disk block (Number of bytes)
  private static final long ONE_BLOCK          = 4096;
  private static final double ONE_UNIT_BLOCK  = 262144.0;


               String     _name;
               String     _raidType;
               String     _raidState;
               String     _checksum;
               String     _bay;
               String     _shelf;
               String     _channel;
               String     _pool;
               String     _usedMB; // size in mb
               String     _physicalMB; // size in mb
               String     _serial;
               String     _aggregate;
               String     _zeroingPercent;
  /**
   * Set of all disks from the last refresh, ordered by compare(); null until refresh() has run,
   * and the static queries that iterate it need it loaded.
   */
  private static TreeSet  _disks = null;
  /**
   * Maps each getPhysical(true) string to a disk; disks with the same physical size share one key
   * and the last one parsed wins, so the keys form the set of distinct sizes.
   */
  private static Hashtable _disksByPhysicalSize = null;
  /**
   * Maps disk name to Disk; a later disk with the same name replaces an earlier one.
   */
  private static Hashtable _nameToDisk = null;

    public static final String POOL0 = "Pool0";
    public static final String POOL1 = "Pool1";
        


    public void setName(String n) {
     _name = n;
    }                   
    /**
     * Each private NaElement setter leaves the field untouched when the element is absent, so a
     * missing XML child keeps the previous value (null on a new Disk).
     */
    private void setName(NaElement e) {
     if(e != null)
      setName(e.contents_get());
    }                   
    public String getName() {
     return(_name);
    }

    /**
     * Checks run in a fixed order: spare, then broken, then partner, and only then the raw RAID
     * type, so a disk matching several tests reports the first.
     */
    public String getType() {
      if ( isSpare() ) {
        return(DISK_TYPE_SPARE);
      } else if ( isBroken() ) {
        return(DISK_TYPE_BROKEN);
      } else if ( isPartner() ) {
        return(DISK_TYPE_PARTNER);
      } else {
        return(_raidType);
      }
    }

    public String getRAIDType() {
     return(_raidType);
    }
    public void setRAIDType(String t) {
     _raidType = t;
    }
    private void setRAIDType(NaElement e) {
     if(e != null)
      setRAIDType(e.contents_get());
    }

    public String getRAIDState() {
     return(_raidState);
    }
    public void setRAIDState(String s) {
     _raidState = s;
    }
    private void setRAIDState(NaElement e) {
     if(e != null)
      setRAIDState(e.contents_get());
    }

    public String getChecksum() {
     return(_checksum);
    }
    public void setChecksum(String c) {
     _checksum = c;
    }
    private void setChecksum(NaElement e) {
     if(e != null)
      setChecksum(e.contents_get());
    }

    public String getBay() {
     return(_bay);
    }
    public void setBay(String b) {
     _bay = b;
    }
    private void setBay(NaElement e) {
      if ( e != null ){
        setBay(e.contents_get());
      }
    }

    public String getShelf() {
     return(_shelf);
    }
    public void setShelf(String s) {
     _shelf = s;
    }
    private void setShelf(NaElement e) {
     if(e != null)
      setShelf(e.contents_get());
    }

    public String getChannel() {
     return(_channel);
    }
    public void setChannel(String c) {
     _channel = c;
    }
    private void setChannel(NaElement e) {
     if(e != null)
      setChannel(e.contents_get());
    }

    public String getPool() {
     return(_pool);
    }
    public void setPool(String p) {
     _pool = p;
    }
    private void setPool(NaElement e) {
     if(e != null)
      setPool(e.contents_get());
    }


  boolean nearlySize(long actualSize, long quotesize) {
    // return true if actualSize lies within 20% of quotesize
    long left, right;
    // Integer arithmetic truncates: for quotesize 2048 the window is 1638 to 2457 MB inclusive.
    left = quotesize*4/5;
    right = quotesize*6/5;
    if ( (actualSize >= left) && (actualSize <= right) ) {
      return( true );
    } else {
      return( false );
    }
  }

  /**
   * Maps the used size in MB to the nearest nominal size label. The windows do not overlap, so at
   * most one label can match. Example: 69632 MB lies in the 72G window of 58982 to 88473 and
   * returns "72G". A value in a gap between windows, such as 3000, falls through to the plain used
   * size. An empty or non-numeric _usedMB gives "???".
   */
  public String getMarketingSize() {
    long actualSize;

    try {
      actualSize = Long.parseLong( _usedMB);
    } catch (NumberFormatException nfe) {
      return("???");
    }
    if ( actualSize <= SIZE_1G_IN_MB ) {
      // up to 1G, return the plain used size
      return(getUsed(true));
    } else if( nearlySize( actualSize, SIZE_2G_IN_MB) ) {
      String size = "2G";
      return(size);
    } else if ( nearlySize( actualSize, SIZE_4G_IN_MB) ) {
      String size = "4G";
      return(size);
    } else if ( nearlySize( actualSize, SIZE_9G_IN_MB) ) { 
      String size = "9G";
      return( size );
    } else if ( nearlySize( actualSize, SIZE_18G_IN_MB) ) {
      String size = "18G";
      return( size) ;
    } else if( nearlySize( actualSize, SIZE_36G_IN_MB) ) { 
      String size = "36G";
      return( size );
    } else if( nearlySize( actualSize, SIZE_72G_IN_MB) ) {
      String size = "72G";
      return( size );
    } else {
      return(getUsed(true));
    }
  }

    /**
     * Blank or null size renders as an HTML non-breaking space. With notLike true the units are
     * cleared and the separator is turned off. The same true form is used as the size key in the
     * spare-count and size-set queries, so those keys match only strings built with that flag.
     */
    public String getUsed(boolean notLike) {
        if ( Utilities.isNullOrBlank(_usedMB) )
            return("&nbsp;");
        Unit u = new Unit(_usedMB, "B"); // long string value and unit
        if ( notLike ){
         u.setUnits(null);
         u.setUseSeparator(false);
        }
        u.setMagnitude(2);
        u.setShowFraction(false);
        return( u.toString() );
    }

   public String getUsed() {
    return(getUsed(false));
   }

    public String getUsedMB() {
     return(_usedMB);
    }
    public void setUsedMB(String s) {
     _usedMB = s;
    }

    /**
     * Converts the byte count to whole MB by dividing by 1048576, so 73014444032 bytes becomes
     * "69632". A missing element (NullPointerException) or non-numeric text both store an empty
     * string, which getUsed later shows as a non-breaking space.
     */
    private void setUsed(NaElement e) {
     final String nonTongue = "";
     try {
      String byteString = e.contents_get();
      String mbString   = Long.toString(Long.parseLong(byteString)/1048576L);
      setUsedMB(mbString);
     } catch(NullPointerException ex) {
      setUsedMB(nonTongue);
     } catch(NumberFormatException ex) {
      setUsedMB(nonTongue);
     }
    }

    public String getPhysical(boolean notLike) {
     if ( Utilities.isNullOrBlank(_physicalMB) )
         return("&nbsp;");
     Unit u = new Unit(_physicalMB, "B"); // long string value and unit
     if ( notLike ){
         u.setUnits(null);
         u.setUseSeparator(false);
     }
     u.setMagnitude(2);
     u.setShowFraction(false);
     return( u.toString() );
    }
    public String getPhysical() {
       return(getPhysical(false));
    }

    public String getPhysicalMB() {
     return(_physicalMB);
    }
    public void setPhysicalMB(String s) {
     _physicalMB = s;
    }
    /**
     * Same conversion as setUsed, applied to the physical size.
     */
    private void setPhysical(NaElement e) {
     final String nonTongue = "";
     try {
      String byteString = e.contents_get();
      String mbString   = Long.toString(Long.parseLong(byteString)/1048576L);
      setPhysicalMB(mbString);
     } catch(NullPointerException ex) {
      setPhysicalMB(nonTongue);
     } catch(NumberFormatException ex) {
      setPhysicalMB(nonTongue);
     }
    }

    public String getSerial() {
     return(_serial);
    }
    public void setSerial(String s) {
     _serial = s;
    }
    private void setSerial(NaElement e) {
     if(e != null)
      setSerial(e.contents_get());
    }

    public String getAggregate() {
     return(_aggregate);
    }
    public void setAggregate(String a) {
     _aggregate = a;
    }
    /**
     * Receives the whole disk element, not a child; it must be non-null. A "volume" child takes
     * precedence over "aggregate", and the empty string when neither exists is what lets isSpare
     * treat the disk as unassigned.
     */
    private void setAggregate(NaElement e) {
      // parse the aggregate or volume name
      NaElement elem;
      if ((elem = e.child("volume")) != null) {
        setAggregate(elem.contents_get() );
      } else if ( (elem = e.child("aggregate")) != null) {
        setAggregate(elem.contents_get());
      } else {
        setAggregate("");
      }
    }

    // percent complete of zeroing
    public String getZeroingPercent() {
      return( _zeroingPercent );
    }
    public void setZeroingPercent(String pct) {
      _zeroingPercent = pct;
    }
    private void setZeroingPercent(NaElement elem) {
      if (elem != null) {
        setZeroingPercent( elem.contents_get() );
      }
    }

    // ------------------------------------------------------------

    public boolean isBroken() {
       return( DISK_TYPE_BROKEN.equals(_raidState) );
    }

    public boolean isZeroing() {
       return( DISK_TYPE_ZEROING.equals(_raidState) );
    }

    public boolean isPartner() {
        return( DISK_TYPE_PARTNER.equals(_raidState) );
    }

    public boolean isReconstructing() {
        return( DISK_TYPE_RECONSTRUCTING.equals(_raidState) );
    }

    /**
     * A RAID state of "spare" wins even when an aggregate is set. Otherwise, any non-empty
     * aggregate rules the disk out, and a zeroing disk with no aggregate counts as a spare.
     */
    public boolean isSpare() {
      if ( DISK_TYPE_SPARE.equals(_raidState) ) {
        return( true );
      } else if (_aggregate != null && _aggregate.length() != 0) {
        return(false);
      } else if ( isZeroing() ) {
       // if zeroing and no aggregate, it's a spare, yes (Raid State is 'zeroing')
       return( true );
      } else {
        return(false);
      }
    }


    // ------------------------------------------------------------

  public static String getDiskTypes() {
    // Returns null when the registry read throws IOException, so callers must allow for null.
    String getString = REG_DISK_TYPES;
    String diskTypes = null;
    try {
      diskTypes = Registry.get(getString);
    } catch ( IOException ioe ) {
      // ignore
    }
    return( diskTypes );
  }


  /**
   * A null or any value other than "mixed" yields false.
   */
  public static boolean hasMixedDisks() {

    String diskTypes = getDiskTypes();

    if ( DISK_TYPES_MIXED.equals(diskTypes) ) {
      return( true );
    }
    return( false );
  }

    public static int getSparesOfSizeCount(String size) {
        return(getSparesOfSizeAndPoolCount(size, null));
    }

    /**
     * A null pool counts spares from every pool, and a null size returns the whole spare count
     * without comparing sizes. Sizes are matched as getUsed(true) strings.
     */
    public static int getSparesOfSizeAndPoolCount(String size, String pool) {
        int count = 0;
        TreeSet spares;
        if(pool == null)
         spares = getSpares(); 
        else
         spares = getSparesFromPool(pool);


        if(size == null)
         return(spares.size());

        Iterator elements = spares.iterator();
        while(elements.hasNext()) {
         Disk d = (Disk)elements.next();
         if(size.equals(d.getUsed(true)) )  
          count++;
        }

        return(count);
    }

    /**
     * Needs a loaded catalogue and a non-null size; unlike the spare count, null is not treated as
     * a wildcard here.
     */
    public static int getDisksOfSizeCount(String size) {
        int count = 0;

        Iterator elements  = _disks.iterator();
        while(elements.hasNext()) {
         Disk d = (Disk)elements.next();
         if(size.equals(d.getUsed(true)) )  
          count++;
        }

        return(count);
    }

    public static int getTotalSpareCount() {
        int count = 0;

        Iterator elements  = _disks.iterator();
        while(elements.hasNext()) {
         Disk d = (Disk)elements.next();
         if(d.isSpare())
          count++;
        }

        return(count);
    }

    public static int getPool0SpareCount() {
        return(getSparesFromPool0().size());
    }

    public static int getPool1SpareCount() {
        return(getSparesFromPool1().size());
    }

    public static TreeSet getSparesFromPool0() {
        return(getSparesFromPool(POOL0));
    }

    public static TreeSet getSparesFromPool1() {
        return(getSparesFromPool(POOL1));
    }

    /**
     * Builds a fresh set on every call, so changes to it do not touch _disks. Each spare must have
     * a non-null pool, because equals is called on getPool().
     */
    static TreeSet getSparesFromPool(String pool) {
        // return a set of all spares in the given pool
        Iterator elements;
        TreeSet returnSet = new TreeSet(new Disk());

        elements = _disks.iterator();
        while(elements.hasNext()) {
         Disk disk = (Disk)elements.next();
         if(disk.isSpare() && disk.getPool().equals(pool)){
          returnSet.add(disk);
         }
        }

        return(returnSet);
    }

    public static TreeSet getSpares() {
        // return a set of all spares
        Iterator elements;
        TreeSet returnSet = new TreeSet(new Disk());

        elements = _disks.iterator();
        while(elements.hasNext()) {
         Disk disk = (Disk)elements.next();
         if(disk.isSpare()){
          returnSet.add(disk);
         }
        }

        return(returnSet);
    }

    /**
     * Returns null for an unknown name.
     */
    public static Disk getByName(String name) {
        return((Disk)_nameToDisk.get(name));
    }

    public static TreeSet getDisks() {
     return(_disks);
    }

    public TreeSet getDisksForVolume(Volume v) {
      return(null);  
    }

    /**
     * Keys are the getUsed(true) strings, so duplicates collapse to one entry per size. The
     * TreeSet orders them by String order, not numeric value.
     */
    public static TreeSet getSpareSizes() {
        Iterator elements = getSpares().iterator();
        Hashtable disksBySize = new Hashtable();
        while(elements.hasNext()) {
         Disk disk = (Disk)elements.next();
         disksBySize.put(disk.getUsed(true), disk);
        }
        // return a sorted set of the keys of disksBySize
        return(new TreeSet(disksBySize.keySet()));
    }

    /**
     * Distinct physical-size strings from the last refresh, in String order.
     */
    public static TreeSet getDiskSizes() {
       return(new TreeSet(_disksByPhysicalSize.keySet()));
    }

    /**
     * Runs "disk fail <name> -f". The Result is marked ok only when the output contains "was
     * failed"; otherwise it is returned as systemGrab produced it.
     */
    public Result fail(netapp.util.Credentials cred) {
        Vector command = new Vector();
        command.add("disk");
        command.add("fail");
        command.add(getName());
        command.add("-f");
        Result r = ONTAP.systemGrab(command, cred);
        if(r.getOutput().indexOf("was failed") >= 0)
         r.setOk();

        return(r);
    }
    
    /**
     * Runs "disk remove <name>" and marks the Result ok only when the output contains "was
     * removed".
     */
    public Result remove(netapp.util.Credentials cred) {
        Vector command = new Vector();
        command.add("disk");
        command.add("remove");
        command.add(getName());
        Result r = ONTAP.systemGrab(command, cred);
        if(r.getOutput().indexOf("was removed") >= 0)
         r.setOk();

        return(r);
    }
    
 /**
  * Synchronized so concurrent refreshes do not interleave. All three views are built in locals and
  * assigned only after every disk parses, so a failed query or parse exception leaves the previous
  * catalogue in place.
  */
 public static synchronized void refresh(boolean force) throws IOException {
     // Without force, an already loaded catalogue is reused and no query is sent.
     if(!force && _disks != null)
      return;
     Hashtable disks = new Hashtable();
     TreeSet treeSet = new TreeSet(new Disk());
     Hashtable dbps = new Hashtable();
     NaElement element;
     // Grab the xml output using ZAPIs
     element = Zapi.api("root", new NaElement("filer", DISK_LIST_API));
     // A reply whose status attribute is "failed" aborts with IOException before any state
     // changes.
     if ( (element.attr_get("status")).equals("failed") ) {
       throw( new IOException("zapi query failed"));
     }
     NaElement detailsElement = element.child(DISK_DETAILS); 
     // Each child of the disk-details element describes one disk; every one needs a name child,
     // since Hashtable rejects a null key and compare() dereferences the name.
     for(Enumeration enumeration = detailsElement.children().elements(); enumeration.hasMoreElements();) {
       element = (NaElement)enumeration.nextElement();
         Disk d = new Disk();
         d.setName(element.child("name"));
         d.setRAIDType(element.child("raid-type"));
         d.setRAIDState(element.child("raid-state"));
         d.setChecksum(element.child("checksum-compatibility"));
         d.setBay(element.child("bay"));
         d.setShelf(element.child("shelf"));
         d.setChannel(element.child("port-name"));
         d.setPool(element.child("pool"));
         d.setUsed(element.child("used-space"));
         d.setPhysical(element.child("physical-space"));
         d.setSerial(element.child("serial-number"));
         d.setAggregate(element);
         d.setZeroingPercent(element.child("zeroing-percent"));
         
         disks.put(d.getName(), d);
         // The TreeSet keeps one disk per name, because compare() returns 0 only for equal names.
         treeSet.add(d);
         dbps.put(d.getPhysical(true), d);
     }
     _disks = treeSet ;
     _disksByPhysicalSize = dbps;
     _nameToDisk = disks;
 }
    
    public static void refresh() throws IOException {
     Disk.refresh(false);
    }

    /**
     * Orders names so that shorter segments sort first, which keeps numeric parts in numeric order
     * when their widths differ. Example: "0c.9.1" against "0c.12.2" gives equal fronts "0c"; the
     * backs "9.1" and "12.2" differ in length by one, so "0c.9.1" sorts first.
     */
    public int compare(Object a,
                       Object b) {
        Disk left   = (Disk)a;
        Disk right  = (Disk)b;

        String leftDiskName  = left.getName();
        String rightDiskName = right.getName();

        // Disk names can look like this:
        // v0.1
        // 0c.12.2
        int  leftBegin       = leftDiskName.indexOf( "." );
        int  rightBegin      = rightDiskName.indexOf( "." );

        // If either name does not contain a dot, we'll just compare the string lengths
        if ( (leftBegin == -1) || (rightBegin == -1)) {

         // Names without a dot are ordered by length first; equal lengths fall to the final plain
         // comparison.
         int diff = left.getName().length() - right.getName().length();
         if ( diff != 0 )
             return( diff );

        } else {

         // First, split each name at its first dot
         String leftFront    = leftDiskName.substring(0, leftBegin);
         // Only the first dot splits, so "0c.12.2" yields front "0c" and back "12.2".
         String leftBack     = leftDiskName.substring(leftBegin + 1 );

         String rightFront   = rightDiskName.substring(0, rightBegin );
         String rightBack    = rightDiskName.substring(rightBegin + 1 );

         // Within each part, length is compared before characters so that "9" precedes "12".
         int diff = leftFront.length() - rightFront.length();
         if ( diff != 0)
             return( diff );

         diff = leftFront.compareTo( rightFront );
         if ( diff != 0)
             return( diff );

         diff = leftBack.length() - rightBack.length();
         if ( diff != 0)
             return( diff );

         diff = leftBack.compareTo( rightBack );
         if ( diff != 0)
             return( diff );
        }

        // Final tie-breaker; it returns 0 only for identical names, so distinct names never
        // collide in a TreeSet.
        return(left.getName().compareTo(right.getName()));
    }

    /**
     * Parses the size with UnitB and scales it into a block count returned as a decimal string. An
     * invalid magnitude raises IOException.
     */
    public static String getDiskSizeInBlocks( String uValue ) 
         throws IOException {

       long blockCount  = 0;
       Unit u           = new UnitB( uValue );
       int magnitude    = u.getMagnitudeValue();

       // We'll first make sure that this is a GB,TB,PB
       double value     = (double) u.getValue();
       // Divides by 1.073741824E09 (2^30); a value of 2^31 gives 2.0.
       double valueInGB = value / 1.073741824E09;

       // Any magnitude index below 3 is rejected.
       if ( magnitude < 3) {
           throw( new java.io.IOException( "Invalid Disk Size" ) );
       }

       // The product is truncated toward zero; the 2.0 above becomes "524288".
       return( "" + (long) (valueInGB * ONE_UNIT_BLOCK) );

    }

}
