/*
 * ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SCThread's natives: SnapRestore's recovers. SnapRestore
 * is a licensed feature and this filer has no licence for it (none can be added), so none starts.
 */
package ontap.natives;

public class SCThread {
    public static int scStartRestore(Object self, String snapname, Object input, boolean isSR) {
        return 0;
    }

    public static int scStartRestore0(Object self, String snapname, Object input, boolean isSR, boolean isVol) {
        return 0;
    }

    public static int scStartBackup(Object self, String snapname, Object output) {
        return 0;
    }

    public static void ndmpRestartSession(Object self, java.io.InputStream in, java.io.OutputStream out, int session, int op) {
    }

    public static int ndmpAbortSession(Object self, int session, int generation) {
        return 0;
    }

    public static Object getRecoverStats(Object self, int session) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> c = self.getClass().getClassLoader().loadClass("netapp.daemons.ndmpd.SnapCmdStats").getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }
}
