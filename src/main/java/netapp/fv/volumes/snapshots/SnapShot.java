/*
 * Models one snapshot row and wraps the snapshot operations on the storage system. refresh queries
 * snapshot-list-info for each online volume, builds SnapShot objects from the reply through the
 * NaElement setters, and caches them in a static TreeSet ordered by this class's own compare;
 * getSnapShots returns that shared set. create, delete and the reserve and schedule getters send
 * ZAPI requests through Zapi.api. rename and the reserve and schedule updates run snap commands
 * through ONTAP.systemGrab and report failure whenever the command produces output. The instance
 * variants of the volume-level calls pass getVolume() to the static ones.
 */
package netapp.fv.volumes.snapshots;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import netapp.fv.volumes.Volume;
import netapp.util.Credentials;
import netapp.util.NaElement;
import netapp.util.ONTAP;
import netapp.util.Registry;
import netapp.util.Result;
import netapp.util.UTF8;
import netapp.util.Validate;
import netapp.util.Zapi;
import netapp.util.ZapiNotFoundException;

/*
 * This class represents a row in the snapshots list...
 */
public class SnapShot implements Comparator
{
  /**
   * In refresh these are filled from the reply; _total and _cumulative hold the parsed total and
   * cumulative-total values, and _accessTime holds the access time in milliseconds.
   */
  String _volume;
  String _name; // just the snapshot name; no volume prefix
  Date _accessTime;
  long _total;
  long _cumulative;
  boolean _isBusy;
  String _dependency;
  
  /**
   * Cache shared by every caller in the process; it is null until the first refresh completes, and
   * each uncached refresh then replaces it whole.
   */
  private static TreeSet _snapshots = null;
  
  /*
   * Constants ...
   */
  static final String SNAPSHOT_LIST_API = "snapshot-list-info";
  static final String SNAPSHOT_DELETE_API = "snapshot-delete";
  static final String SNAPSHOT_CREATE_API = "snapshot-create";
  static final String SNAPSHOT_GET_RESERVE_API = "snapshot-get-reserve";
  static final String SNAPSHOT_GET_SCHEDULE_API = "snapshot-get-schedule";

  static final String REG_MAX_SNAPSHOTS = "status.wafl.snapshots.max";
  static final int DEFAULT_MAX_SNAPSHOTS = 31;
  
  static public int getMaxSnapShots()
  {
    int ret = DEFAULT_MAX_SNAPSHOTS;
    try {
      // Any exception from the lookup or from parsing leaves the default in place.
      ret = Integer.parseInt (Registry.get (REG_MAX_SNAPSHOTS));
    } catch (Exception e) { /* default == 31 */ }
    return ret;
  }

  public String getVolume () { return _volume; }
  public void setVolume (String volume) { _volume = volume; }
  /**
   * Each NaElement overload ignores a null element, so an absent child leaves the field unchanged;
   * the numeric setters throw NumberFormatException on non-numeric text.
   */
  public void setVolume (NaElement e) { if (e != null) setVolume (e.contents_get()); }
  public String getName() { return _name; }
  public void setName (String name) { _name = name; }
  public void setName (NaElement e) { if (e != null) setName (e.contents_get()); }
  public long getTotal() { return _total; }
  public void setTotal (String total) { _total = Long.parseLong (total); }
  public void setTotal (NaElement e) { if (e != null) setTotal (e.contents_get()); }
  public long getCumulative() { return _cumulative; }
  public void setCumulative (String cumulative) { _cumulative = Long.parseLong (cumulative); }
  public void setCumulative (NaElement e) { if (e != null) setCumulative (e.contents_get()); }
  public boolean getIsBusy() { return _isBusy; }
  public void setIsBusy (boolean isBusy) { _isBusy = isBusy; }
  /**
   * Boolean.valueOf yields true only for the text true, ignoring case; any other text gives false.
   */
  public void setIsBusy (NaElement e) { if (e != null) setIsBusy (Boolean.valueOf (e.contents_get()).booleanValue()); }
  public String getDependency() { return _dependency; }
  public void setDependency (String dep) { _dependency = dep; }
  public void setDependency (NaElement e) { if (e != null) setDependency (e.contents_get()); }

  /*
   * Date methods:
   */
  public String getDate (boolean nbsp)
  {
    // Formats in US English with a 24-hour clock, for example Mar 07 14:05.
    SimpleDateFormat formatter = new SimpleDateFormat ("MMM dd HH:mm", Locale.US);
    String r = formatter.format (_accessTime);
    if (nbsp) r = spaceToNBSP(r);
    return r;
  }

  public String getDate() { return getDate (false); }
  public void setDate (String accessTime)
  {
    long value = Long.parseLong (accessTime);
    // The input is seconds since the epoch; multiplying by 1000 gives milliseconds, so 60 becomes
    // 60000.
    _accessTime = new Date (value * 1000);
  }

  public void setDate (NaElement e) { if (e != null) setDate (e.contents_get()); }

  /**
   *
   * Return the snapshots of all online volumes, ordered by volume,
   * access time and name.
   *
   */
   public static TreeSet getSnapShots() 
   throws java.io.IOException
  {
    refresh();
    return _snapshots;
  }

  static String spaceToNBSP (String in)
  {
     int offset;
     // Replaces each space in turn; the loop ends because the inserted text contains no space, so
     // Mar 07 14:05 becomes Mar&nbsp;07&nbsp;14:05.
     while ((offset = in.indexOf (" ")) != -1)
       in = in.substring (0, offset) + "&nbsp;" +
	 in.substring (offset + 1, in.length());
     return in;
  }

  /* create <volume> <snapshot> */
  public Result create()
  {
    Result r = new Result();
    r.setOk();

    try {
      // The name is checked locally before any request, and an invalid name returns a failed
      // Result carrying the message.
      validateName(getName());
    } catch (IllegalArgumentException e) {
      r.setFailed();
      r.append (e.getMessage());
      return r;
    }

    NaElement input = new NaElement ("filer", SNAPSHOT_CREATE_API);
    input.child_add_string ("volume", getVolume());
    input.child_add_string ("snapshot", getName());

    NaElement output = Zapi.api ("root", input);
    // Only a status of exactly failed counts as an error; any other status is treated as success,
    // and the name is converted with UTF8.UnicodetoSGML for the message.
    if (output.attr_get ("status").equals ("failed"))
      {
	r.setFailed();
	r.append (output.attr_get ("reason"));
      }
    else
      {
	r.append ("Created snapshot "+UTF8.UnicodetoSGML((String)getName())+
		  " on volume " + getVolume() + ".");
      }
    
    // A newline is appended in both outcomes, after the reason or after the success message.
    r.append ("\n");
    return r;
  }

  /* rename <volume> <old-snapshot> <new-snapshot> */
  public Result rename (String name, Credentials creds)
  {
    Result r = new Result();
    r.setOk();

    try {
      validateName(name);
    } catch (IllegalArgumentException e) {
      r.setFailed();
      r.append (e.getMessage());
      return r;
    }

    Vector cmd = new Vector();
    cmd.add ("snap");
    cmd.add ("rename");
    cmd.add (getVolume());
    cmd.add (getName());
    cmd.add (name);
    
    // Success is judged by silence: any output from systemGrab marks the Result failed, and none
    // marks it ok.
    r.merge (ONTAP.systemGrab (cmd, creds));
    if (r.hasOutput())
      r.setFailed();
    else
      r.setOk();

    return r;
  }

  /* delete <volume> <snapshot> */
  public Result delete()
  {
    Result r = new Result();
    r.setOk();

    NaElement input = new NaElement ("filer", SNAPSHOT_DELETE_API);
    input.child_add_string ("volume", getVolume());
    input.child_add_string ("snapshot", getName());

    NaElement output = Zapi.api ("root", input);
    if (output.attr_get ("status").equals ("failed"))
      {
	r.setFailed();
	r.append (output.attr_get ("reason"));
      }
    else
      {
	r.append ("Deleted snapshot "+UTF8.UnicodetoSGML((String)getName())+
		  " on volume " + getVolume() + ".");
      }
    
    r.append ("\n");
    return r;
  }

  /*
   * Throws IllegalArgumentException if the name is not a valid snapshot name.
   */
  public static void validateName (String _sn)
    throws IllegalArgumentException
  {
    // Only the blank check uses the trimmed text; the ASCII, NUL and slash checks run on the
    // original string, and a name made only of spaces is rejected as blank.
    String sn = _sn.trim();
    if (sn.length() == 0) {
      throw new IllegalArgumentException ("snapshot name cannot be blank");
    }

    if (!Validate.isASCII (_sn)) {
      throw new IllegalArgumentException ("snapshot name may not contain non-ASCII characters");
    }

    if (Validate.hasNull (_sn)) {
      throw new IllegalArgumentException ("snapshot name may not contain '\0' character");
    }

    if (Validate.hasSlash (_sn)) {
      throw new IllegalArgumentException ("snapshot name may not contain '/' character");
    }
  }

  /**
   * snapshot-get-reserve
   *
   */
  public static int getSnapshotReserve (String volume)
    throws java.io.IOException, ZapiNotFoundException
  {
    NaElement input = new NaElement ("filer", SNAPSHOT_GET_RESERVE_API);
    input.child_add_string ("volume", volume);
    NaElement output = Zapi.api ("root", input);

    if (!output.attr_get("status").equals ("passed")) {
      // A not-found errno raises ZapiNotFoundException; any other failure becomes an IOException
      // carrying the reply's reason.
      String error = output.attr_get ("errno"); // try for detail here
      if (ZapiNotFoundException.isNotFoundErrno(error)) {
	throw new ZapiNotFoundException ("Could not retrieve snapshot reserve information for volume: "+volume);
      } else {
	error = output.attr_get ("reason");
      }

      throw new java.io.IOException (error);
    }
    try {
      // A missing percent-reserved child or non-numeric text is rethrown as an IOException.
      return Integer.parseInt (output.child ("percent-reserved").contents_get());
    }
    catch (Exception e){
      throw new java.io.IOException (e.toString());
    }
  }

  public int getSnapshotReserve() throws java.io.IOException, ZapiNotFoundException {
    return getSnapshotReserve (getVolume());
  }

  /*
   * Update the reserve...
   */
  public static Result updateSnapshotReserve (String vol, int percent, Credentials creds)
  throws java.io.IOException
   {

    Result r = new Result();
    r.setOk();

    Vector cmd = new Vector();
    cmd.add ("snap");
    cmd.add ("reserve");
    cmd.add (vol);
    // Runs snap reserve with the volume and percent, for example snap reserve vol0 20.
    cmd.add (Integer.toString (percent));
    
    r.merge (ONTAP.systemGrab (cmd, creds));
    if (r.hasOutput())
      r.setFailed();
    else
      r.setOk();

    return r;
  }

  public Result updateSnapshotReserve
    (int percent, Credentials creds)
    throws java.io.IOException
  {
    return updateSnapshotReserve (getVolume(), percent, creds);
  }

  public static SnapShotSchedule getSnapshotSchedule (String vol)
  throws java.io.IOException, ZapiNotFoundException
  {
    NaElement input = new NaElement ("filer", SNAPSHOT_GET_SCHEDULE_API);
    input.child_add_string ("volume", vol);
    NaElement output = Zapi.api ("root", input);

    if (!output.attr_get("status").equals ("passed")) {
      String error = output.attr_get ("errno"); // try for detail here
      if (ZapiNotFoundException.isNotFoundErrno(error)) {
	throw new ZapiNotFoundException ("Could not retrieve snapshot schedule information for volume: "+vol);
      } else {
	error = output.attr_get ("reason");
      }

      throw new java.io.IOException (error);
    }

    // The reply fields hours, days, weeks and which-hours fill the schedule; any parse failure or
    // missing child becomes an IOException.
    SnapShotSchedule s = new SnapShotSchedule();
    try {

      s.setHourlyCount (Integer.parseInt (output.child ("hours").contents_get()));
      s.setDailyCount (Integer.parseInt (output.child ("days").contents_get()));
      s.setWeeklyCount (Integer.parseInt (output.child ("weeks").contents_get()));
      s.setHourlySchedule (output.child ("which-hours").contents_get());
    }
    catch (Exception e){
      throw new java.io.IOException (e.toString());
    }
    return s;
  }

  public netapp.fv.volumes.snapshots.SnapShotSchedule getSnapshotSchedule()
    throws java.io.IOException, ZapiNotFoundException
  {
    return getSnapshotSchedule (getVolume());
  }

  public static Result updateSnapshotSchedule
    (String vol, SnapShotSchedule schedule, Credentials creds)
    throws java.io.IOException
  {
    Result r = new Result();
    r.setOk();

    Vector cmd = new Vector();
    cmd.add ("snap");
    cmd.add ("sched");
    cmd.add (vol);
    // Arguments go weeks, days, then hours, and getHoursString is appended directly to the hourly
    // count; weekly 0, daily 2 and hourly 6 give snap sched, the volume, 0, 2, and then 6 joined
    // to the hours string.
    cmd.add (Integer.toString (schedule.getWeeklyCount()));
    cmd.add (Integer.toString (schedule.getDailyCount()));
    cmd.add (Integer.toString (schedule.getHourlyCount()) +
	     schedule.getHoursString());

    r.merge (ONTAP.systemGrab (cmd, creds));
    if (r.hasOutput())
      r.setFailed();
    else
      r.setOk();

    return r;
  }

  public Result updateSnapshotSchedule
    (SnapShotSchedule schedule, Credentials creds)
    throws java.io.IOException
    {
      return updateSnapshotSchedule (getVolume(), schedule, creds);
    }

  public static synchronized void refresh (boolean ignoreCache)
  throws java.io.IOException
  {
    // Without ignoreCache an existing set is reused and no requests are made; synchronized keeps
    // two refreshes from building sets at the same time.
    if (ignoreCache == false && _snapshots != null)
    {
      return;
    }

    // A fresh SnapShot serves only as the comparator; the set is built separately and assigned at
    // the end, so a failure partway through leaves the previous cache in place.
    TreeSet snapshots = new TreeSet (new netapp.fv.volumes.snapshots.SnapShot());

    for (Iterator vi = Volume.getVolumes().iterator(); vi.hasNext(); )
    {
      Volume volume = (Volume)vi.next();
      // Offline volumes are skipped, so their snapshots never appear in the set.
      if (!volume.isOnline())
	continue;

      NaElement input = new NaElement ("filer", SNAPSHOT_LIST_API);
      input.child_add_string ("volume", volume.getName());
      NaElement output = Zapi.api ("root", input);
      
      if (!output.attr_get("status").equals("passed")) {
	// A failed list on any one volume aborts the whole refresh.
	throw new java.io.IOException (output.attr_get ("reason"));
      }

      for (Enumeration i = output.child("snapshots").children().elements(); i.hasMoreElements(); )
	{
	  NaElement it = (NaElement)i.nextElement();

	  SnapShot s = new SnapShot();
	  s.setVolume (volume.getName());
	  s.setName (it.child ("name"));
	  s.setDate (it.child ("access-time"));
	  s.setCumulative (it.child ("cumulative-total"));
	  s.setTotal (it.child ("total"));
	  s.setDependency (it.child ("dependency"));
	  s.setIsBusy (it.child ("busy"));

	  // The TreeSet drops an entry that compares equal to one already present, that is, one with
	  // the same volume, access time and name.
	  snapshots.add (s);
	}
    }
    _snapshots = snapshots;
  }
  
  public static void refresh ()
    throws java.io.IOException
  {
    refresh (false);
  }
  
  public int compare (Object o1, Object o2)
  {
    SnapShot s1 = (SnapShot)o1;
    SnapShot s2 = (SnapShot)o2;

    // Orders by volume name, then by access time with the oldest first, then by snapshot name; the
    // long time difference is reduced to its sign, so a large gap cannot overflow an int result.
    int c = s1.getVolume().compareTo (s2.getVolume());
    if (c != 0)
      return c;

    long t = s1._accessTime.getTime() - s2._accessTime.getTime();
    if (t < 0)
      return -1;
    if (t > 0)
      return 1;

    return s1.getName().compareTo (s2.getName());
  }

  public String toString() {
    // Produces text such as (vol0,hourly.0,Mar 07 14:05).
    return "(" + getVolume() +
      "," + getName() +
      "," + getDate() + ")";
  }
}
