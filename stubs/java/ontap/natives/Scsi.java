/*
 * ONTAP stand-in: netapp.device.Scsi.scsiGetInfo0. This filer has no SCSI pass-through devices.
 */
package ontap.natives;

public class Scsi {
    /** The description of device name, or null past the last device. */
    public static Object scsiGetInfo0(String name) {
        return null;
    }
}
