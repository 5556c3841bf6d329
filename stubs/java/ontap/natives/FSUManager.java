/*
 * ONTAP stand-in: the bodies of netapp.daemons.ndmpd.FSUManager's natives. An NFS mount point path or a CIFS
 * share path needs the NFS or CIFS server, which this filer has no licence for: none is found. No volume of the
 * storage model is a WORM (SnapLock) volume.
 */
package ontap.natives;

public class FSUManager {
    static final int NOT_FOUND = 0x20500803, VOL_STATE = 0x20500805;

    public static long ndmpGetWormInfo(Object self, String path, Object wormInfo) {
        Ext.set(wormInfo, "errcode", VOL_STATE);
        Ext.set(wormInfo, "logString", path + " is not on a WORM volume.\n");
        return 0;
    }

    public static String ndmpGetNfsCanonicalPath(Object self, String input) {
        return null;
    }

    public static String ndmpGetCifsUNCpath(Object self, String input) {
        return null;
    }
}
