/*
 * ONTAP stand-in: the bodies of netapp.io.SnapCmd's natives, on the snapshots the console's snap keeps
 * (ontap.Snap: /vol/<vol>/.snapshot/<name>, the reserve and schedule in status.vols.<vol>.snap.*). Errors
 * are negative errnos: ENOENT (no volume or snapshot), EEXIST (the name is taken).
 */
package ontap.natives;

import java.io.File;
import java.util.List;

import ontap.Snap;
import ontap.Storage;

public class SnapCmd {
    static final int ENOENT = 2, EEXIST = 17, EINVAL = 22;

    static File snap(String vol, String name) {
        return new File("/vol/" + vol + "/.snapshot/" + name);
    }

    /** 0, or the negative errno of what a snap command refuses. */
    static int snap(String vol, String name, boolean exists, String... argv) {
        if (Storage.isVol(vol) && exists != snap(vol, name).isDirectory())
            return exists ? -ENOENT : -EEXIST;
        return run(vol, argv);
    }

    static int run(String vol, String... argv) {
        if (!Storage.isVol(vol))
            return -ENOENT;
        try {
            Snap.run(0, argv);
            return 0;
        } catch (Exception e) {
            return -EINVAL;
        }
    }

    public static int create0(String vname, String sname) {
        return snap(vname, sname, false, "snap", "create", vname, sname);
    }

    public static int delete0(String vname, String sname) {
        return snap(vname, sname, true, "snap", "delete", vname, sname);
    }

    public static int rename0(String vname, String oldname, String newname) {
        if (Storage.isVol(vname) && snap(vname, newname).exists())
            return -EEXIST;
        return snap(vname, oldname, true, "snap", "rename", vname, oldname, newname);
    }

    public static int reserve0(String vname, int percent) {
        return run(vname, "snap", "reserve", vname, Integer.toString(percent));
    }

    public static int getreservepercent0(String vname) {
        return Storage.isVol(vname) ? Integer.parseInt(Registry.getOrNull(Storage.VOLS + vname + ".snap.reserve")) : -ENOENT;
    }

    public static long getreservekb0(String vname) {
        return Storage.isVol(vname) ? Storage.num(Storage.VOLS + vname + ".sizetotal.bytes") / 1024 * getreservepercent0(vname) / 100 : -1;
    }

    /** A netapp.io class's object, of the loader of the SnapCmd that called, with its fields set. */
    static Object make(String cls, Object... fields) throws ReflectiveOperationException {
        ClassLoader loader = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .walk(s -> s.filter(f -> f.getClassName().equals("netapp.io.SnapCmd")).findFirst()).get()
            .getDeclaringClass().getClassLoader();
        Class<?> c = Class.forName("netapp.io." + cls, true, loader);
        java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        Object o = k.newInstance();
        for (int i = 0; i < fields.length; i += 2) {
            java.lang.reflect.Field f = c.getDeclaredField((String) fields[i]);
            f.setAccessible(true);
            f.set(o, fields[i + 1]);
        }
        return o;
    }

    public static Object list0(String vname) throws ReflectiveOperationException {
        if (!Storage.isVol(vname))
            return make("SnapCmdListReturnData", "error", ENOENT);
        List<File> snaps = Snap.snapshots(vname);
        return make("SnapCmdListReturnData", "arr", snaps.stream().map(File::getName).toArray(String[]::new));
    }

    /** The schedule: weeks, days, hours[@list]. */
    public static int sched0(String vname, String weeks, String days, String snaps) {
        return run(vname, "snap", "sched", vname, weeks, days, snaps);
    }

    public static Object getsched0(String vname) throws ReflectiveOperationException {
        if (!Storage.isVol(vname))
            return make("SnapCmdGetSchedReturnData", "error", ENOENT);
        String[] f = Registry.getOrNull(Storage.VOLS + vname + ".snap.sched").split("[ @,]+");
        return make("SnapCmdGetSchedReturnData", "arr", java.util.Arrays.stream(f).mapToInt(Integer::parseInt).toArray());
    }

    /** used and total percentages (cumulative and its own: 0, as the stand-in keeps no blocks), date, busy, dependency, id, cp count. */
    public static int getsnapinfo0(String vname, String sname, int[] info) {
        if (!Storage.isVol(vname) || !snap(vname, sname).isDirectory())
            return -ENOENT;
        List<File> snaps = Snap.snapshots(vname);
        info[4] = (int) (snap(vname, sname).lastModified() / 1000);
        info[7] = snaps.indexOf(snap(vname, sname)) + 1;
        return 0;
    }
}
