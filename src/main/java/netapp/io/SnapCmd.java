package netapp.io;

import java.util.Hashtable;

/**
 * Snapshot class.
 * This class provides methods for performing snapshot operations on source
 * files or volumes.
 */
public abstract class SnapCmd 
{
  /**
   * Create snapshot <i>sname</i> of fs <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static void create(String vname, String sname) throws waflException
  {
    // The native call returns a negative errno on failure. It is negated so the exception carries
    // the positive code that indexes the message table, e.g. -2 becomes 2.
    int err = create0(vname, sname);
    if (err<0) throw new waflException(-err);
  }
    
  /**
   * Delete snapshot <i>sname</i> from fs <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static void delete(String vname, String sname) throws waflException
  {
    int err = delete0(vname, sname);
    if (err<0) throw new waflException(-err);
  }
    
  /**
   * Rename snapshot <i>oldname</i> to <i>newname</i> in fs <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static void rename(String vname, String oldname, String newname) throws waflException
  {
    int err = rename0(vname, oldname, newname);
    if (err<0) throw new waflException(-err);
  }
    
  /**
   * Specify that <i>percent</i>% of fs <i>vname</i> be set aside for the
   * exclusive use of snapshots.  Throws <tt>waflException</tt> if the
   * operation fails or <i>percent</i> is not in the range 0-100.
   */
  public static void reserve(String vname, int percent) throws waflException
  {
    // 22: invalid argument
    if (percent<0 || percent>100) throw new waflException(22);

    // The range check above runs first, so the native call only ever sees a value from 0 to 100.
    int err = reserve0(vname, percent);
    if (err<0) throw new waflException(-err);
  }

  /**
   * Return number of kilobytes reserved for snapshots in fs <i>vname</i>.
   * Throws <tt>waflException</tt> if the native call returns -1.
   */
  public static long getReserveKB(String vname) throws waflException
  {
    // Only -1 counts as failure; any other value, including other negatives, is returned as the
    // size. On failure the exception carries errno 1, since -(-1) is 1.
    long err = getreservekb0(vname);
    if (err==-1) throw new waflException((int)-err);
    return err;
  }

  /**
   * Return percentage of filesystem <i>vname</i> reserved for snapshots.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static int getReservePercent(String vname) throws waflException
  {
    // A non-negative result is the percentage itself; a negative one is a negated errno.
    int err = getreservepercent0(vname);
    if (err<0) throw new waflException(-err);
    return err;
  }

  /**
   * Return a list of snapshot names defined for filesystem <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static String[] list(String vname) throws waflException, Exception
  {
    // Here the error code arrives positive in the returned object and is used unchanged. arr is
    // returned only when error is 0.
    SnapCmdListReturnData ret = list0(vname);
    if (ret.error!=0) throw new waflException(ret.error);
    return ret.arr;
  }
    
  /**
   * Return percentage used by snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getPercentUsed(String vname, String sname) throws waflException {

    // Each accessor fetches all nine values again. The key must match one put in getSnapInfo
    // exactly, or get returns null and intValue throws NullPointerException.
    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("PercentUsed")).intValue();
  }
    
  /**
   * Return the cumulative percent used by snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getCumlPercentUsed(String vname, String sname) throws waflException {

    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("CumlPercentUsed")).intValue();
  }
    
  /**
   * Return the percent disk space used by snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getPercentTotal(String vname, String sname) throws waflException {

    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("PercentTotal")).intValue();
  }
    
  /**
   * Return the cumulative percent disk space used by snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getCumlPercentTotal(String vname, String sname) throws waflException {

    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("CumlPercentTotal")).intValue();
  }
    
  /**
   * Return the date snapshot <i>sname</i> was taken.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static long getDate(String vname, String sname) throws waflException {

    Hashtable ht = getSnapInfo(vname, sname);
    // The date is stored as an Integer, so it is limited to int range and widened to long only on
    // return.
    return ((Integer)ht.get("Date")).intValue();
  }
    
  /**
   * Set up a snapshot scheduling for filesystem <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static void sched(String vname, int Weeks, int Days, int Snaps) throws waflException
  {
    // An empty hours array sends the snapshot count with no "@" suffix.
    sched(vname, Weeks, Days, Snaps, new int[0]);
  }

  /**
   * Set up a snapshot scheduling for filesystem <i>vname</i>.
   * If <i>Hours</i> is not empty, the hours are appended to the snapshot
   * count as "Snaps@h1,h2,...".
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static void sched(String vname, int Weeks, int Days, int Snaps, int[] Hours) throws waflException
  {
    // Example: Snaps 6 with Hours {8, 12, 16} gives "6@8,12,16", and with no hours it is just "6".
    // A null Hours throws NullPointerException.
    String sh = String.valueOf(Snaps);
    if (Hours.length!=0) {
      sh = sh + "@" + Hours[0];
      for (int i=1; i<Hours.length; i++) sh = sh + "," + Hours[i];
    }

    // Weeks and Days go to the native call as decimal strings, e.g. 0 becomes "0".
    int err = sched0(vname, String.valueOf(Weeks), String.valueOf(Days), sh);
    if (err<0) throw new waflException(-err);
  }
  
  /**
   * Return the snapshot scheduling for filesystem <i>vname</i>.
   * Throws <tt>waflException</tt> if an error occurs.
   */
  public static int[] getSched(String vname) throws waflException
  {
    // As with list, the error code comes positive in the object, and arr is returned only when it
    // is 0.
    SnapCmdGetSchedReturnData ret = getsched0(vname);
    if (ret.error!=0) throw new waflException(ret.error);
    return ret.arr;
  }

  /**
   * Return true if snapshot <i>sname</i> is busy.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static boolean isBusy(String vname, String sname) throws waflException
  {
    Hashtable ht = getSnapInfo(vname, sname);
    return ((Boolean)ht.get("Busy")).booleanValue();
  }

  /**
   * Return the snapshot ID for snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getSnapID(String vname, String sname) throws waflException
  {
    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("SnapID")).intValue();
  }

  /**
   * Return the checkpoint count of snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static int getCpCount(String vname, String sname) throws waflException
  {
    Hashtable ht = getSnapInfo(vname, sname);
    return ((Integer)ht.get("CpCount")).intValue();
  }

  /**
   * Return true if snapshot <i>sname</i> has a dependency.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   */
  public static boolean hasDependency(String vname, String sname) throws waflException
  {
    Hashtable ht = getSnapInfo(vname, sname);
    return ((Boolean)ht.get("Dependency")).booleanValue();
  }

  /**
   * Return a hashtable containing the attributes of snapshot <i>sname</i>.
   * Throws <tt>waflException</tt> if <i>vname</i> or <i>sname</i> is invalid.
   * @see netapp.io.SnapCmd#getPercentUsed
   * @see netapp.io.SnapCmd#getCumlPercentUsed
   * @see netapp.io.SnapCmd#getPercentTotal
   * @see netapp.io.SnapCmd#getCumlPercentTotal
   * @see netapp.io.SnapCmd#getDate
   * @see netapp.io.SnapCmd#isBusy
   * @see netapp.io.SnapCmd#getSnapID
   * @see netapp.io.SnapCmd#getCpCount
   * @see netapp.io.SnapCmd#hasDependency
   */
  public static Hashtable getSnapInfo(String vname, String sname) throws waflException {

    // The native call fills nine slots in a fixed order. The puts below map each index to its key,
    // so this order and the native one must agree.
    int[] info = new int[9];
    Hashtable ht = new Hashtable();
    int err = getsnapinfo0(vname, sname, info);
    if (err<0) throw new waflException(-err);

    ht.put("CumlPercentUsed", new Integer(info[0]));
    ht.put("PercentUsed", new Integer(info[1]));
    ht.put("CumlPercentTotal", new Integer(info[2]));
    ht.put("PercentTotal", new Integer(info[3]));
    ht.put("Date", new Integer(info[4]));
    // Any value above zero is true; zero or a negative value is false.
    ht.put("Busy", new Boolean(info[5]>0));
    ht.put("Dependency", new Boolean(info[6]>0));
    ht.put("SnapID", new Integer(info[7]));
    ht.put("CpCount", new Integer(info[8]));

    return ht;
  }

  private static native int create0(String vname, String sname);
  private static native int delete0(String vname, String sname);
  private static native int rename0(String vname, String oldname, String newname);
  private static native int reserve0(String vname, int percent);
  private static native long getreservekb0(String vname);
  private static native int getreservepercent0(String vname);
  private static native SnapCmdListReturnData list0(String vname);
  private static native int sched0(String vname, String Weeks, String Days, String Snaps);
  private static native SnapCmdGetSchedReturnData getsched0(String vname);
  private static native int getsnapinfo0(String vname, String sname, int[] info);
}
