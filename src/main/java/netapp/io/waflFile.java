package netapp.io;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;

/**
 * WAFL filesystem objects.  This class provides access to
 * information about directory entries on Network Appliance
 * filers.
 *
 * @see netapp.io.waflException
 */
public class waflFile extends File {

  /**
   * Set only by the constructor that takes a waflFile parent; null otherwise.
   */
  private waflFile parent;
  // filled in by stat()
  private int  fh_snapid;
  private int  fh_flags;
  private long namelockhandle;
  protected int  type;
  protected int  qtreeSecurity;
  protected int  fileSecurity;
  protected int  perm;
  protected int  flags;
  protected int  nlink;
  protected int  uid;
  protected int  gid;
  protected int  tid;
  protected long size;
  protected int  blocksize;
  protected int  specdata1;
  protected int  specdata2;
  protected int  blocks;
  protected int  fsid;
  protected int  fileid;
  protected int  generation;

  protected long atime;
  protected long mtime;
  protected long ctime;
  protected long crtime;

  protected boolean isVDisk;
  protected boolean isQtree;

  /**
   * Defaults to true, so the accessors below stat through links unless this is cleared.
   */
  public  boolean followLink = true;

  /**
   * These codes are compared with the type filled in by stat, so they must match the native
   * numbering.
   */
  public final static int WF_INVALID  = 0;
  public final static int WF_REG      = 1;
  public final static int WF_DIR      = 2;
  public final static int WF_BLK      = 3;
  public final static int WF_CHR      = 4;
  public final static int WF_SYMLNK   = 5;
  public final static int WF_SOCKET   = 6;
  public final static int WF_FIFO     = 7;
  /**
   * These are not public, yet isSpecial reports these types, like WF_INVALID, as special.
   */
  private final static int WF_ZOMBIE   = 8;
  private final static int WF_TRANSIENT= 9;
  private final static int WF_EXT      = 10;
  private final static int WF_EXT_SHARED= 11;

  protected final static int PERM_SYSATTR  = 0x4000;
  protected final static int PERM_HIDDENATTR = 0x2000;
  protected final static int PERM_ARCHIVE_ATTR = 0x1000;
  /**
   * The combined value is 0x7000: the system, hidden and archive bits.
   */
  protected final static int PERM_HIDDEN = PERM_HIDDENATTR|PERM_SYSATTR|PERM_ARCHIVE_ATTR;

  protected final static int FLAG_READONLY    = 1;
  protected final static int FLAG_DOSATTRS_OK = 2;
  protected final static int FLAG_NFSREADONLY = 4;

  /**
   * This runs after the File constructor, since super must come first. With a SecurityManager
   * installed, checkSecurityAccess throws SecurityException unless "wafl" is permitted, so no
   * waflFile is built without it.
   */
  private void init(String s) {
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
      sm.checkSecurityAccess("wafl");
  }

  /**
   * Creates a WAFL object from the specified pathname.
   */
  public waflFile(String path) {
    super(path);
    init(path);
  }

  /**
   * Creates a WAFL object from the specified pathname.
   * Optionally indicate that links are not to be followed.
   */
  public waflFile(String path, boolean followLink) {
    super(path);
    init(path);
    this.followLink = followLink;
  }

  /**
   * Creates a WAFL object from a parent pathname and a child filename.
   */
  public waflFile(String pathname, String filename) {
    super(pathname, filename);
    init(getPath());
  }

  /**
   * Creates a WAFL object from a parent pathname and a child filename.
   * Indicate whether links are to be followed.
   */
  public waflFile(String pathname, String filename, boolean followLink) {
    super(pathname, filename);
    init(getPath());
    this.followLink = followLink;
  }

  /**
   * Creates a WAFL object from a parent File object and a child filename.
   */
  public waflFile(File pathname, String filename) {
    super(pathname, filename);
    init(getPath());
  }

  /**
   * Creates a WAFL object from a parent WaflFile object and a child filename.
   */
  public waflFile(waflFile parent, String filename) {
    // Only this constructor records the parent.
    super(parent, filename);
    init(getPath());
    this.parent = parent; 
  }

  /**
   * Specify whether links are to be followed.
   */
  protected void followLinks(boolean followLinks) {
    followLink  = followLinks;
  }

  /**
   * Stat a WAFL file.
   * Throws <tt>waflException</tt> if the file doesn't exist or an
   * error occured.
   * @param follow if true, follow symbolic links
   */
  protected void stat(boolean follow) throws waflException {
    // The native stat code is passed to the exception as is, nonzero on failure, unlike the
    // negated codes in SnapCmd.
    int err;
    if (follow) err = stat0();
    else        err = lstat0();
    if (err!=0) throw new waflException(err);
  }

  private native int stat0();
  private native int lstat0();

  // INFO REQUEST

  /**
   * Write this WAFL file to a TCP socket.
   */
  public int writeSocket(Socket sock) throws waflException {
    int sent = writeSocket0(sock);
    // The failure carries only the operation name, so getError returns 0.
    if (sent==-1) throw new waflException("writeSocket");
    return sent;
  }
  /**
   * Write this WAFL file to an output stream.
   */
  public int writeStream(OutputStream os) throws waflException {
    int sent = writeStream0(os);
    if (sent==-1) throw new waflException("writeStream");
    return sent;
  }
  /**
   * Write the given file to an output stream.
   */
  public static int writeFile(File f, OutputStream os) throws waflException {
    int sent = writeFile0(f, os);
    if (sent==-1) throw new waflException("writeFile");
    return sent;
  }
  private native int writeSocket0(Socket sock);
  private native int writeStream0(OutputStream os);
  private static native int writeFile0(File f, OutputStream os);

  // FILE DATA REQUEST

  /**
   * Change the owner and group of a file.
   */
  public void chown (int uid, int gid) throws waflException {
    int err = chown0(uid, gid);
    if (err!=0) throw new waflException(err);
  }
  private native int chown0(int uid, int gid);

  /**
   * Change the mode of a file.
   */
  public void chmod (int mode) throws waflException {
    int err = chmod0(mode);
    if (err!=0) throw new waflException(err);
  }
  private native int chmod0(int mode);

  // FILE CREATION REQUEST

  /**
   * Creates a hard link to the specified file.
   */
  public void link(String targetName) throws waflException {
    int err = link0(targetName);
    if (err!=0) throw new waflException(err);
  }
  private native int link0(String targetName);

  /**
   * Creates a sym link to the specified file.
   */
  public void symlink(String targetName) throws waflException {
    int err = symlink0(targetName);
    if (err!=0) throw new waflException(err);
  }
  private native int symlink0(String targetName);

  /**
   * Creates a special file.
   */
  public void mknod(int type, int perms, int major, int minor, int spare)
      throws waflException {
    int err = mknod0(type, perms, major, minor, spare);
    if (err!=0) throw new waflException(err);
  }
  private native int mknod0(int type, int perms, int major, int minor, int spare);

  // MISC

  /**
   * Returns true if the file is a special file type.
   */
  public boolean isSpecial() {
    // A failed stat returns false, so a missing file is reported as not special.
    try { stat(followLink); }
    catch(Exception e) { return false; }

    // Any type other than a regular file or directory counts as special, including WF_INVALID.
    if (type==WF_REG || type==WF_DIR) return false;
    else return true;
  }

  /**
   * Returns true is this is a block device.
   */
  public boolean isBlockDev() {
    try { stat(followLink); }
    catch(Exception e) { return false; }

    return (type==WF_BLK);
  }

  /**
   * Returns true is this is a character device.
   */
  public boolean isCharDev() {
    try { stat(followLink); }
    catch(Exception e) { return false; }

    return (type==WF_CHR);
  }
  /**
   * Returns true if the file is a symbolic link.
   */
  public boolean isSymlink() {
    // This always uses lstat, whatever followLink says, since following the link would report the
    // target's type.
    try { stat(false); }
    catch(Exception e) { return false; }

    return (type==WF_SYMLNK);
  }
  /**
   * Returns true if the file is a socket.
   */
  public boolean isSocket() {
    try { stat(followLink); }
    catch(Exception e) { return false; }

    return (type==WF_SOCKET);
  }

  /**
   * Returns true if the file is a fifo (named pipe).
   */
  public boolean isFifo() {
    try { stat(followLink); }
    catch(Exception e) { return false; }

    return (type==WF_FIFO);
  }

  /**
   * Returns the type.
   * @throws waflException
   */
  public int type() throws waflException {
    // Each accessor stats again before reading its field. Values are current per call, but two
    // calls may see different states and each call costs a native round trip.
    stat(followLink);
    return type;
  }

  /**
   * Returns true if the file is a VDisk.
   */
  public boolean isVDisk() throws waflException {
    stat(followLink);
    return isVDisk;
  }


  /**
   * Returns true if the file is a qtree.
   */
  public boolean isQtree() throws waflException {
    stat(followLink);
    return isQtree;
  }

  /**
   * Returns the access permissions.
   */
  public int perm() throws waflException {
    stat(followLink);
    return perm;
  }

  /**
   * Returns the number of links.
   */
  public int links() throws waflException {
    stat(followLink);
    return nlink;
  }

  /**
   * Returns the owner.
   * @throws waflException
   */
  public int owner() throws waflException {
    stat(followLink);
    return uid;
  }

  /**
   * Returns the group.
   * @throws waflException
   */
  public int group() throws waflException {
    stat(followLink);
    return gid;
  }

  /**
   * Returns the block size.
   */
  public int blocksize() throws waflException {
    stat(followLink);
    return blocksize;
  }

  /**
   * Returns the number of blocks.
   */
  public int blocks() throws waflException {
    stat(followLink);
    return blocks;
  }
  /**
   * Returns the size.
   * @throws waflException 
   */
  public long size() throws waflException {
    stat(followLink);
    return size;
  }
  /**
   * Returns the FS id.
   * @throws waflException
   */
  public int fsid() throws waflException {
    stat(followLink);
    return fsid;
  }
  /**
   * Returns the file id.
   * @throws waflException 
   */
  public int fileid() throws waflException {
    stat(followLink);
    return fileid;
  }

  /**
   * Returns fh flags.
   * @throws waflException
   */
  public int fh_flags() throws waflException {
    stat(followLink);
    return fh_flags;
  }

  /**
   * Returns the file handle snapshot id.
   * @throws waflException 
   */
  public int fh_snapid() throws waflException {
    stat(followLink);
    return fh_snapid;
  }
  /**
   * Returns the major and minor device numbers.
   * @throws waflException 
   */
  public int major_minor() throws waflException {
    // Only specdata2 is returned; specdata1 is not exposed.
    stat(followLink);
    return specdata2;
  }
  /**
   * Returns the access time.
   */
  public long lastAccessed() {
    // A failed stat yields 0, which cannot be told apart from a real time of 0.
    try { stat(followLink); }
    catch(Exception e) { return 0; }
    return atime;
  }
  /**
   * Returns the inode change time.
   */
  public long lastChanged() {
    try { stat(followLink); }
    catch(Exception e) { return 0; }
    return ctime;
  }
  /**
   * Returns the modify time.
   */
  public long lastModified() {
    try { stat(followLink); }
    catch(Exception e) { return 0; }
    return mtime;
  }
  /**
   * Returns the creation time.
   */
  public long created() {
    try { stat(followLink); }
    catch(Exception e) { return 0; }
    return crtime;
  }

  /**
   * Get the contents of the symbolic link this object represents.
   */
  public String readlink() {
    // Returns null both for a non-link and when the stat fails.
    if(!isSymlink()) return null;
    else return readlink0();
  }

  private native String readlink0();

  /**
   * Set the modification time.
   */
  public void setModTime(long timeVal) throws waflException {
    int err = setModTime0(timeVal);
    if (err!=0) throw new waflException(err);
  }

  private native int setModTime0(long timeVal);

  /**
   * Set the access time.
   */
  public void setAccTime(long timeVal) throws waflException {
    int err = setAccTime0(timeVal);
    if (err!=0) throw new waflException(err);
  }
  private native int setAccTime0(long timeVal);
  /**
   * Set inode change time.
   */
  public void setInodeTime(long timeVal) throws waflException {
    int err = setInodeTime0(timeVal);
    if (err!=0) throw new waflException(err);
  }
  private native int setInodeTime0(long timeVal);
  /**
   * Set the creation time.
   */
  public void setCreateTime(long timeVal) throws waflException {
    int err = setCreateTime0(timeVal);
    if (err!=0) throw new waflException(err);
  }
  private native int setCreateTime0(long timeVal);

  /**
   * Get the MS-DOS attribute settings.
   * The hidden/system/archive permission bits are combined with the
   * file flags shifted into the upper 16 bits.
   */
  public int getDosAttributes() throws waflException {
    stat(followLink);
    // Example: perm 0x41A4 with flags FLAG_READONLY (1) gives 0x4000 | 0x10000 = 0x14000. Flag
    // bits above the low 16 are shifted out.
    return (perm & PERM_HIDDEN) | (flags << 16);
  }

  /**
   * Set the MS-DOS attribute settings.
   */
  public void setDosAttributes(int bits) throws waflException {
    int err = setDosBits0(bits);
    if (err!=0) throw new waflException(err);
  }
  private native int setDosBits0(int bits);

  /**
   * Get the MS-DOS 8.3 name.
   */
  public String get8_3Name() {
    // Returns the native result directly; no waflException is thrown here.
    return get8_3Name0();
  }
  private native String get8_3Name0();
  /**
   * Set the MS-DOS 8.3 name.
   */
  public void set8_3Name(String dosname) throws waflException {
    int err = set8_3Name0(dosname);
    if (err!=0) throw new waflException(err);
  }
  private native int set8_3Name0(String dosname);

  /**
   * Get the access control list.
   */
  public byte[] getACL() {
    return getACL0();
  }
  private native byte[] getACL0();
  /**
   * Set the access control list.
   */
  public void setACL(byte[] buf) throws waflException {
    int err = setACL0(buf);
    if (err!=0) throw new waflException(err);
  }
  private native int setACL0(byte[] buf);

  // HANDLING OPEN HANDLES/FILES
  /**
   * Lock the name for exclusive access.
   */
  public void lockname() throws waflException {
    // Pair with unlockname, which does not throw whatever the native call returns.
    int err = lockname0();
    if (err!=0) throw new waflException(err);
  }
  private native int lockname0();

  /**
   * Unlock a name that was previously locked with lockname.
   */
  public void unlockname() {
    unlockname0();
  }
  private native int unlockname0();
}
