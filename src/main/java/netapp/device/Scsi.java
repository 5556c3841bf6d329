/*
 * Wraps a native SCSI device handle. The constructor opens the device by name through scsiOpen0
 * and turns the return code into an exception or a flag. It then caches the device's physical
 * address and its vendor and product strings. Commands run through setAttribute("execute",
 * ScsiCcb) on the stored handle, and getAttribute only reads cached values. close releases the
 * handle once, under deviceMutex. The static getInfo describes a device by name without opening
 * it, and this device offers no streams.
 */
package netapp.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Scsi extends Device {

  /**
   * Return codes from the native open and execute calls, which the constructor and setAttribute
   * switch on.
   */
  private static final int EBUSY                    = 16;
  private static final int ENODEV                   = 19;
  private static final int EACCES                   = 13;
  private static final int OPENED_WITHOUT_PERSISTENT_RESERVATION = 58;
  private static final int MC_RESERVATION_CONFLICT = 59;
  private static final int MC_PRIVILEGE_CONFLICT   = 62;

  protected String device_name;
  protected String alias_name;
  protected String vendor_name;
  protected String product_name;

  /**
   * The handle comes from scsiOpen0 and is passed to every later native call. ha, id and lun are
   * read once, after opening.
   */
  private int handle        = 0;
  private int ha            = 0;
  private int id            = 0;
  private int lun           = 0;
  private Object deviceMutex = new Object();
  /**
   * Becomes true only after the open result has passed the switch, so close and finalize skip
   * scsiClose0 after a failed open.
   */
  private boolean opened    = false;
  private boolean openedWithoutPersistentReservation = false;

  public static final String MODEL = "MODEL";
  public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
  public static final String NUM_ALIASES = "NUM_ALIASES";
  public static final String ALIAS_PREFIX = "ALIAS_PREFIX";
  public static final String ELECTRICAL_NAME = "ELECTRICAL_NAME";
  public static final String WORLD_WIDE_NAME = "WORLD_WIDE_NAME";
  public static final String NUM_DEVICES = "NUM_DEVICES";

  public Scsi(String name)
    throws IOException {

      alias_name = null;

      device_name = name;
      if (device_name == null)
        throw new IOException("Scsi device requires a name");
     
      int ret = 0;
      // The handle is assigned before the return code is checked, so it is set even when the
      // switch then throws.
      OpenReturnType _ret = scsiOpen0(device_name);
      handle = _ret.handle; 

      switch (_ret.retval) { 
        case 0:                     // Device successfully opened
                    break;

        case EBUSY: throw new DeviceBusyException("Scsi device busy");

        case ENODEV: throw new DeviceNotFoundException("Scsi device not found");          

        // This code is not an error: the device stays open, openedWithoutReservation will report
        // true, and construction continues.
        case OPENED_WITHOUT_PERSISTENT_RESERVATION: {
          openedWithoutPersistentReservation = true;
        }
        break;
 
        case MC_RESERVATION_CONFLICT:                                                                             
            throw new DeviceReservationConflictException("Conflict while putting persistent reservation on the device.");                                                                          
        case MC_PRIVILEGE_CONFLICT:                                            
            throw new DeviceReservationConflictException("Privilege conflict while putting persistent reservation on the device.");
        // Any unlisted code is reported as device not found, the same as ENODEV.
        default:                                                    
                   throw new DeviceNotFoundException("Scsi device not found");
     }
                                                           
     opened = true;
     
     // Runs only after a successful open. The fields are copied so that getAttribute can answer
     // without native calls.
     GetPhysInfoReturnType _ret2 = scsiGetPhysInfo0(handle);
     ha = _ret2.ha;
     id = _ret2.id;
     lun = _ret2.lun;
     vendor_name = _ret2.vendor_name;
     product_name = _ret2.product_name;

  }

  /**
   * Errors from close are discarded during finalization.
   */
  protected void finalize() {
    try {
      close();
    } catch (Exception e) {
    }
  }

  public void close()
    throws IOException {
      
    // A second call, or a call after a failed open, returns without touching the native layer.
    if(!opened)
      return;  

    if(null != deviceMutex) {
    synchronized (deviceMutex) {
      // A nonzero result throws before opened is cleared, so a later close calls scsiClose0 again.
      if (scsiClose0(handle) != 0) {
        throw new IOException("Scsi device unknown error");
      }
      opened = false;
    } 
    }
  }

  /**
   * These are the names setAttribute and getAttribute accept. The name methods return these shared
   * static arrays themselves.
   */
  static String[] setAttrNames = {
    "execute",
    "alias",
  };

  static String[] getAttrNames = {
    "alias",
    "devicename",
    "handle",
    "ha",
    "id",
    "lun",
    "vendorname",
    "productname",
  };

  public String[] setAttributeNames() {
    return (setAttrNames);
  }

  public String[] getAttributeNames() {
    return (getAttrNames);
  }

  public InputStream getInputStream()
    throws IOException {
      throw new IOException("No input stream for the scsi device");
  }

  public OutputStream getOutputStream()
    throws IOException {
      throw new IOException("No output stream for the scsi device");
  }

  public boolean openedWithoutReservation() {
    return(openedWithoutPersistentReservation);
  }

  public void setAttribute(String name, Object value)
    throws IOException {
    int ret = 0;

    // A null name throws NullPointerException here.
    if (name.equals("execute")) {

       if (value instanceof ScsiCcb) {

         // Returns 0 on success. EACCES and ENODEV map to specific exceptions, and every other
         // value maps to a generic IOException.
         ret = scsiExecute0((ScsiCcb) value, handle);

         if (ret == 0) {
           return;         // success
         } else {
           switch (ret) {

             case EACCES: throw new DeviceNotOpenedException("Scsi device not opened");
             case ENODEV: throw new DeviceNotFoundException("Scsi device not found");          

             default:
               throw new IOException("Scsi device unknown error");
           }
         }

       } else {
         throw new IOException("value not of type ScsiCcb");
       }

    } else if (name.equals("alias")) {

      // The value is cast to String, so a non-String throws ClassCastException and null clears the
      // alias.
      alias_name = (String) value;

    } else {

      throw new IOException("Not implemented " + name);
    }

  }

  public Object getAttribute(String name)
    throws IOException {

    if (name.equals("alias")) {

      return alias_name;

    } else if (name.equals("devicename")) {

      return device_name;

    } else if (name.equals("handle")) {

      // Numeric fields come back boxed as Integer. Every value here was cached by the constructor,
      // and none queries the device again.
      return new Integer(handle);


    } else if (name.equals("ha")) {  
      
      return new Integer(ha);

    } else if (name.equals("id")) {  
      
      return new Integer(id);

    } else if (name.equals("lun")) {  
      
      return new Integer(lun);

    } else if (name.equals("vendorname")) {
      
      return vendor_name;

    } else if (name.equals("productname")) {
      
      return product_name;

    } else {
      throw new IOException("Not implemented " + name);
    }
  }

  public static Properties getInfo(String name)
  {
    // Queries by device name without an open handle, and returns null when the native result is
    // null.
    GetInfoReturnType r = scsiGetInfo0(name);

    if (r == null)
      return(null);

    Properties prop = new Properties();

    // Properties rejects null values, so every string field of the native result must be non-null
    // here.
    prop.put(MODEL, r.modelName);
    prop.put(ELECTRICAL_NAME, r.electricalName);
    prop.put(WORLD_WIDE_NAME, r.worldWideName);
    prop.put(SERIAL_NUMBER, r.serialNumber);
    // The count is stored as a decimal string. With 2 aliases, the keys ALIAS_PREFIX0 and
    // ALIAS_PREFIX1 follow, and arrayOfAliases must hold at least numAliases entries.
    prop.put(NUM_ALIASES, "" + r.numAliases);

    // Populate aliases. ALIAS_PREFIX0=... etc.
    for( int i=0 ; i<r.numAliases ; i++) {
      prop.put(ALIAS_PREFIX + i, r.arrayOfAliases[i]);
    }

    return(prop);
  }

  /**
   * Returns the handle and a return code together instead of throwing.
   */
  private native OpenReturnType scsiOpen0(String name);

  private native int scsiClose0(int handle);

  private static native GetInfoReturnType scsiGetInfo0(String name);

  private native int scsiExecute0(ScsiCcb ccb, int handle);

  private native GetPhysInfoReturnType scsiGetPhysInfo0(int handle);

}
