/*
 * Wraps a native tape device. The constructor opens it with flag bits, maps open codes to
 * exceptions, loads the status through stat(), and refuses writable opens of write-protected
 * tapes. Positioning and control commands go through setAttribute as ioctls on fd. A failed ioctl
 * becomes a typed exception chosen by detailedError. getAttribute refreshes the status with stat()
 * before returning the cached fields. Streams are built around this object, and close runs under
 * tapeMutex and can clear the write flag first. The static getInfo and breakReserve work from a
 * device name alone.
 */
package netapp.device;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import netapp.daemons.ndmpd.BOTException;
import netapp.daemons.ndmpd.BlankTapeException;
import netapp.daemons.ndmpd.EIOException;
import netapp.daemons.ndmpd.EOTException;
import netapp.daemons.ndmpd.MediaException;
import netapp.daemons.ndmpd.TapeNotLoadedException;

public class Tape extends Device {

  /**
   * Created in the constructor, passed to each ioctl, stat and execute call, and set to null by
   * close.
   */
  protected FileDescriptor fd;
  protected String tape_name;
  protected String drive_name;
  protected String format;
  /**
   * These status fields are overwritten by each stat() call.
   */
  protected int fileno;
  protected int blockno;
  protected int resid;
  protected boolean online;
  protected boolean write_protected;
  protected boolean read_only;
  protected boolean auto_unload;
  protected boolean rewind;
  protected int media_error;
  protected boolean eom;
  /**
   * Starts true and is cleared only when open reports TAPE_RESERVATION_NOT_SUPPORTED.
   */
  protected boolean reservationSupport = true;
  /**
   * setAttribute reads both fields after a failed ioctl to pick the exception type and its
   * message.
   */
  protected String errorMsg;
  protected int detailedError;
  /**
   * When true, the next close first issues TAPE_CLEAR_WR_FLAG. close then resets the flag to
   * false.
   */
  protected boolean closeTapeWithoutFilemarkFlag = false;

  private Object tapeMutex = new Object();

  /**
   * The first group are cmd values for tapeIoctl0. TAPE_EBUSY, TAPE_ENODEV, TAPE_EIO and the
   * reservation codes are return values of tapeOpen0, so TAPE_EIO and TAPE_REWIND both being 5
   * never meet in one switch.
   */
  private static final int TAPE_WEOF            = 0;
  private static final int TAPE_FSF             = 1;
  private static final int TAPE_BSF             = 2;
  private static final int TAPE_FSR             = 3;
  private static final int TAPE_BSR             = 4;
  private static final int TAPE_REWIND          = 5;
  private static final int TAPE_OFFLINE         = 6;
  private static final int TAPE_ERASE           = 7;
  private static final int TAPE_EOM             = 9;
  private static final int TAPE_CLEAR_WR_FLAG   = 10;
  private static final int TAPE_EBUSY           = 16;
  private static final int TAPE_ENODEV          = 19;
  private static final int TAPE_EIO             = 5;
  private static final int TAPE_RESERVATION_CONFLICT           = 129;
  private static final int TAPE_RESERVATION_NOT_SUPPORTED      = 130;

  /**
   * Values of detailedError that setAttribute maps to BlankTapeException, EOTException,
   * BOTException, MediaException and TapeNotLoadedException.
   */
  public static final int BLANK_TAPE_ERR = 43;
  public static final int PHYSICAL_EOT_ERR = 44;
  public static final int BOT_ERR = 45;
  public static final int MEDIA_ERR = 46;
  public static final int TAPE_NOT_LOADED_ERR = 47;

  /**
   * Bits of the open flag. For example, flag 3 sets both read-only and no-delay.
   */
  public static final int TAPE_READ_ONLY = 0x1;
  public static final int TAPE_O_NDELAY = 0x2;

  public static final String MODEL = "MODEL";
  public static final String DENSITY = "DENSITY";
  public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
  public static final String NUM_ALIASES = "NUM_ALIASES";
  public static final String ALIAS_PREFIX = "ALIAS_PREFIX";
  public static final String ELECTRICAL_NAME = "ELECTRICAL_NAME";
  public static final String WORLD_WIDE_NAME = "WORLD_WIDE_NAME";
  public static final String NUM_DEVICES = "NUM_DEVICES";

  /**
   * The name methods return these shared static arrays themselves.
   */
  static String[] setAttrNames = {
    "eof", "fsf", "bsf", "fsr", "bsr", "eom", "rewind", "offline",
    "erase", "execute",
  };

  static String[] getAttrNames = {
    "drive_name", "density", "residual",
    "file_no", "block_no", "write_protected", "online",
    "rewind", "unload", "media_error", "eom"
  };

  public String[] setAttributeNames() {
    return (setAttrNames);
  }

  public String[] getAttributeNames() {
    return (getAttrNames);
  }
 
  public boolean getCloseTapeWithoutFilemarkFlag()
  {     
    return (closeTapeWithoutFilemarkFlag);
  }

  public void setCloseTapeWithoutFilemarkFlag(boolean value)
  {     
    closeTapeWithoutFilemarkFlag = value; 
  }
 
  public Tape(String name, int flag)
      throws IOException {

    int ret;

    tape_name = name;
    fd = new FileDescriptor();

    // Failure is reported by return code, and only 0 and TAPE_RESERVATION_NOT_SUPPORTED let
    // construction continue.
    ret = tapeOpen0(flag, tape_name);

      switch (ret){
        case 0: break;
        case TAPE_EIO: throw new EIOException("Device cannot be opened. Device may have no tape.");
        case TAPE_EBUSY: throw new DeviceBusyException("Tape device busy");
        case TAPE_ENODEV: throw new DeviceNotFoundException("Tape device not found");
        case TAPE_RESERVATION_CONFLICT: throw new DeviceReservationConflictException("Conflict while putting persistent reservation on the device.");
        case TAPE_RESERVATION_NOT_SUPPORTED: reservationSupport = false; break;
        default: throw new IOException("Device cannot be opened. Device may have no tape.");
      }

    // The first stat() fills the status fields, including the write_protected value checked below.
    // On failure the device is closed before rethrowing.
    try {
      stat();
    } catch (IOException e) {
      close();
      throw e;
    }

    if ((flag & TAPE_READ_ONLY) != 0) {
      read_only = true;
    }
    else
      read_only = false;

    /* Write protected tapes must be opened read only, */
    /* unless they are opened with ndelay.             */

    if (!read_only && write_protected && ((flag & TAPE_O_NDELAY) == 0)) {
        // Flag 0 on a write-protected tape reaches this point and is refused, while flag 1 or flag
        // 2 avoids it. The device is closed before the exception leaves.
        close();
        throw new DeviceWriteProtectedException("Write protected tape"); 
    }


  }

  /**
   * Needs only a device name, not an open Tape. Any nonzero native result becomes a generic
   * IOException.
   */
  public static void breakReserve(String device) throws IOException
  {
      int ret = tapeBreakReserve0(device);

      if(0 != ret )
        throw new IOException("Problem in breaking the reservation.");
  }
  
  public void close()
    throws IOException {

    // tapeMutex serializes close calls on this object.
    synchronized(tapeMutex) {
      if( closeTapeWithoutFilemarkFlag )
       {
         // Runs before tapeClose0, so the flag is cleared while the descriptor is still in place.
         tapeIoctl0(TAPE_CLEAR_WR_FLAG, 0, fd);
       }

      tapeClose0();
      // Resetting the flag limits it to this one close. fd is null from here on.
      closeTapeWithoutFilemarkFlag = false;
      fd = null; 
    }
  }

  public InputStream getInputStream()
    throws IOException {

    // Each call creates a new stream around this Tape, and reading is allowed in every open mode.
    return new TapeInputStream(this);
  }

  public OutputStream getOutputStream()
    throws IOException {

    // Write streams are refused for tapes opened with TAPE_READ_ONLY.
    if (read_only) {
      throw new IOException("Opened tape read only");
    } else {
      return new TapeOutputStream(this);
    }
  }

  public void setAttribute(String name, Object value)
    throws IOException {
    int ret = 0;

    // A null name is ignored without error, whereas getAttribute throws NullPointerException on
    // null.
    if (name == null) {
      return;
    }

    if (name.equals("eof")) {

      if (value == null) {
        throw new IOException("Need argument to write end-of-files");
      }

      // The count commands eof, fsf, bsf, fsr and bsr need an Integer: null throws IOException and
      // other types throw ClassCastException. For example, fsf with 2 passes count 2 to TAPE_FSF.
      ret = tapeIoctl0(TAPE_WEOF, ((Integer) value).intValue(), fd);
    
    } else if (name.equals("fsf")) {

      if (value == null) {
        throw new IOException("Need argument to fast forward files");
      }

      ret = tapeIoctl0(TAPE_FSF, ((Integer) value).intValue(), fd);

      } else if (name.equals("bsf")) {

      if (value == null) {
        throw new IOException("Need argument to rewind files");
      }

      ret = tapeIoctl0(TAPE_BSF, ((Integer) value).intValue(), fd);

    } else if (name.equals("fsr")) {

      if (value == null) {
        throw new IOException("Need argument to fast forward records");
      }

      ret = tapeIoctl0(TAPE_FSR, ((Integer) value).intValue(), fd);

    } else if (name.equals("bsr")) {

      if (value == null) {
        throw new IOException("Need argument to rewind records");
      }

      ret = tapeIoctl0(TAPE_BSR, ((Integer) value).intValue(), fd);

    } else if (name.equals("eom")) {

      // Commands without a count reject any value and pass a count of 0.
      if (value != null) {
        throw new IOException("No argument for forwarding to end of tape");
      }
      ret = tapeIoctl0(TAPE_EOM, 0, fd);

    } else if (name.equals("rewind")) {

      if (value != null) {
        throw new IOException("No argument for rewinding tape");
      }
      ret = tapeIoctl0(TAPE_REWIND, 0, fd);

    } else if (name.equals("offline")) {

      if (value != null) {
        throw new IOException("No argument for offlining tape");
      }
      ret = tapeIoctl0(TAPE_OFFLINE,0, fd);

    } else if (name.equals("erase")) {

      if (value != null) {
        throw new IOException("No argument for erasing tape");
      }

      ret = tapeIoctl0(TAPE_ERASE, 0, fd);

    } else if (name.equals("execute")) {

      // execute reports its own failure and leaves ret at 0, so the detailedError mapping below is
      // skipped.
      if (value instanceof ScsiCcb) {
        if (tapeExecute0((ScsiCcb)value, fd) != 0) {
          throw new IOException("error executing cdb");
        }
      } else {
        throw new IOException("value not of type ScsiCcb");
      }
    } else {
      throw new IOException("Not implemented " + name);
    }

    // A nonzero ioctl result is classified by detailedError as it stands here. For example, 44
    // gives an EOTException carrying errorMsg, and codes outside the five listed give a plain
    // IOException.
    if(ret != 0) {
      switch(detailedError) {
        case BLANK_TAPE_ERR:
          throw new BlankTapeException(errorMsg);
        case PHYSICAL_EOT_ERR:
          throw new EOTException(errorMsg);
        case BOT_ERR:
          // BOT uses a fixed message instead of errorMsg.
          throw new BOTException("Beginning of Tape encountered.");
        case MEDIA_ERR:
          throw new MediaException(errorMsg);
        case TAPE_NOT_LOADED_ERR:
          throw new TapeNotLoadedException(errorMsg);
        default:
          throw new IOException(errorMsg);
      }
    }
  }

  public Object getAttribute(String name)
    throws IOException {

    // Every branch except reservationSupport calls stat() first, so a failed status query throws
    // instead of returning older values.
    if (name.equals("drive_name")) {

      stat();
      return drive_name;
    
    } else if (name.equals("density")) { 

      stat();
      return format;
      
    } else if (name.equals("residual")) {

      stat();
      return new Integer(resid);

    } else if (name.equals("file_no")) {

      stat();
      return new Integer(fileno);

    } else if (name.equals("block_no")) {

      stat();
      return new Integer(blockno);

    } else if (name.equals("write_protected")) {

      stat();
      return new Boolean(write_protected);

    } else if (name.equals("online")) {

      stat();
      return new Boolean(online);

    } else if (name.equals("rewind")) {

      stat();
      return new Boolean(rewind);

    } else if (name.equals("unload")) {

      stat();
      return new Boolean(auto_unload);

    } else if (name.equals("media_error")) {

      stat();
      return new Integer(media_error);

    } else if (name.equals("eom")) {

      stat();
      return new Boolean(eom);
    }
    else if(name.equals("reservationSupport")) {
       // Answered from the open result with no status query. This name is not in getAttrNames.
       return new Boolean(reservationSupport);
    }
    else {

      throw new IOException("Not implemented " + name);
    }
  }

  public static Properties getInfo(String name)
  {
    // Queries by name without opening the device, and a null native result returns null.
    GetInfoReturnType r = tapeGetInfo0(name);

    if (r == null)
      return(null);

    Properties prop = new Properties();

    // Same layout as Scsi.getInfo with DENSITY added. Every string must be non-null for
    // Properties, and one alias yields NUM_ALIASES "1" and ALIAS_PREFIX0.
    prop.put(MODEL, r.modelName);
    prop.put(DENSITY, r.densityName);
    prop.put(ELECTRICAL_NAME, r.electricalName);
    prop.put(WORLD_WIDE_NAME, r.worldWideName);
    prop.put(SERIAL_NUMBER, r.serialNumber);
    prop.put(NUM_ALIASES, "" + r.numAliases);

    // Populate aliases. ALIAS_PREFIX0=... etc.
    for( int i=0 ; i<r.numAliases ; i++) {
      prop.put(ALIAS_PREFIX + i, r.arrayOfAliases[i]);
    }

    return(prop);
  }

  /**
   * Returns the current descriptor, which is null after close.
   */
  protected FileDescriptor getFileDescriptor() {
    return (fd);
  }

  /**
   * Delegates to close, and an IOException from close propagates out of finalize.
   */
  protected void finalize() throws IOException {
    close();
  }

  private void stat() throws IOException {
    // A null result or a nonzero errno throws before any field is assigned, so the cached status
    // changes all at once or not at all.
    TapeStatus info = tapeStat0(fd);
      
    if (info != null) {        
      if (info.errno != 0) {
        throw new IOException(info.errMsg);
      }
    } else {
      throw new IOException("JNIException: Decoding error in JNI.");
    }

    // tape_name is overwritten with the name the native status reports.
    tape_name = info.tape_name;
    fileno = info.fileno;
    blockno = info.blockno;
    resid = info.resid;
    write_protected = info.write_protected;
    auto_unload = info.auto_unload;
    rewind = info.rewind;
    media_error = info.media_error;
    online = info.online;
    eom  = info.eom;
  }

  /**
   * tapeOpen0 and tapeClose0 take no descriptor, while the other instance natives receive fd
   * explicitly.
   */
  private native int tapeOpen0(int flag, String tape_name);

  private native void tapeClose0();

  private native int tapeIoctl0(int cmd, int count, FileDescriptor fd);

  private native TapeStatus tapeStat0(FileDescriptor fd);

  private native int tapeExecute0(ScsiCcb ccb, FileDescriptor fd);

  private static native int tapeBreakReserve0(String device);

  private static native GetInfoReturnType tapeGetInfo0(String name);
}
