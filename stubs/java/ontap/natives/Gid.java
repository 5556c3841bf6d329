/* ONTAP stand-in: the body of netapp.util.Gid's native: a group's id from the filer's group file (see Login). */
package ontap.natives;

public class Gid {
    public static int getGidByName0(Object self, String name) {
        String[] g = Login.group(name);
        return g == null ? -1 : Integer.parseInt(g[2]);
    }
}
