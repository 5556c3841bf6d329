/*
 * ONTAP stand-in: the bodies of netapp.util.DirList's natives (as DirWafl's).
 */
package ontap.natives;

public class DirList {
    public static long init0(Object self, String dir) {
        return DirWafl.init0(self, dir);
    }

    public static String getNext0(Object self, long cookie) {
        return DirWafl.getNext0(self, cookie);
    }

    public static void close0(Object self, long cookie) {
        DirWafl.close0(self, cookie);
    }
}
