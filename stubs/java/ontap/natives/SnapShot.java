/* ONTAP stand-in: the bodies of netapp.io.SnapShot's natives: the snapshot of its volume, as SnapCmd's natives keep them. */
package ontap.natives;

public class SnapShot {
    static String field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(o);
            return v instanceof String ? (String) v : field(v, "volname");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static int create0(Object self) {
        return SnapCmd.create0(field(self, "vol"), field(self, "snapname"));
    }

    public static int delete0(Object self) {
        return SnapCmd.delete0(field(self, "vol"), field(self, "snapname"));
    }

    public static int rename0(Object self, String newname) {
        return SnapCmd.rename0(field(self, "vol"), field(self, "snapname"), newname);
    }

    public static int reserve0(Object self, int percent) {
        return SnapCmd.reserve0(field(self, "vol"), percent);
    }
}
