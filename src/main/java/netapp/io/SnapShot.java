package netapp.io;

import java.io.File;
import java.io.IOException;

/**
 * Snapshot class.
 * This class provides methods for performing operations on a single
 * snapshot of a volume.
 */
public class SnapShot 
{
  /**
   * File names appended to the snapshot path by getInodeFile and getBlkMap.
   */
  private final String inofile = "inofile";
  private final String bmapfile = "blkmap";
  Volume vol;
  String snapname;

  SnapShot(Volume volume, String name)
  {
    this.vol = volume;
    this.snapname = name;
  }

  /**
   * Create this snapshot.
   * Throws <tt>IOException</tt> if an error occurs.
   */
  public void create() throws IOException
  {
    // Any nonzero result counts as failure. The message names only the snapshot, not the native
    // code.
    int err = create0();
    if (err!=0) throw new IOException("Can't create snapshot " + snapname);
  }
    
  /**
   * Delete this snapshot.
   * Throws <tt>IOException</tt> if an error occurs.
   */
  public void delete() throws IOException
  {
    int err = delete0();
    if (err!=0) throw new IOException("Can't delete snapshot " + snapname);
  }
    
  /**
   * Rename this snapshot to <i>newname</i>.
   * Throws <tt>IOException</tt> if an error occurs.
   */
  public void rename(String newname) throws IOException
  {
    int err = rename0(newname);
    // The message names the requested new name, not the current one.
    if (err!=0) throw new IOException("Can't rename snapshot " + newname);
  }
    
  /**
   * Specify that <i>percent</i>% of the volume be set aside for the
   * exclusive use of snapshots.  Returns the result of the native call.
   * Throws <tt>IOException</tt> if the operation fails or
   * <i>percent</i> is not in the range 0-100.
   */
  public int reserve(int percent) throws IOException
  {
    if (percent<0 || percent>100) {
      throw new IOException("Illegal percent: " + percent);
    }
    
    // Only -1 counts as failure; any other result is returned to the caller.
    int err = reserve0(percent);
    if (err==-1) throw new IOException("Can't reserve " + percent);
    return err;
  }

  /**
   * Returns a <tt>File</tt> object for the static inode file in this
   * snapshot.
   */
  public synchronized File getInodeFile() throws IOException
  {
    // The snapshot directory is made visible while the path is built, then the returned flag is
    // passed back to snapDirVisible. Synchronized guards only this object, not other snapshots of
    // the same volume.
    boolean vis = vol.snapDirVisible(true);
    // Example: volume name "/vol/v0" and snapshot "nightly.0" give
    // "/vol/v0/.snapshot/nightly.0/inofile".
    File f = new File(vol.name() + "/" + ".snapshot" + "/" + snapname + "/" + inofile);

    vol.snapDirVisible(vis);
    return f;
  }

  /**
   * Returns a <tt>File</tt> object for the blkmap file in this
   * snapshot.
   */
  public synchronized File getBlkMap()
  {
    boolean vis = vol.snapDirVisible(true);
    File f = new File(vol.name() + "/" + ".snapshot" + "/" + snapname + "/" + bmapfile);

    vol.snapDirVisible(vis);
    return f;
  }

  /**
   * Return the name of this snapshot.
   */
  public String name() {
    return snapname;
  }
  
  /**
   * Return the volume this snapshot references.
   */
  public Volume volume() {
    return vol;
  }

  private native int create0();
  private native int delete0();
  private native int rename0(String newname);
  private native int reserve0(int percent);
}
