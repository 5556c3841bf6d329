/*
 * ONTAP stand-in: netapp.device.Tape.tapeGetInfo0. This filer has no tape drives.
 */
package ontap.natives;

public class Tape {
    /** The description of drive name ("0".."n"), or null past the last drive. */
    public static Object tapeGetInfo0(String name) {
        return null;
    }
}
