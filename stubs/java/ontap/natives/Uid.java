/* ONTAP stand-in: the body of netapp.util.Uid's native: a user's id from the filer's passwd (see Login). */
package ontap.natives;

public class Uid {
    public static int getUidByName0(Object self, String name) {
        String[] pw = Login.passwd(name);
        return pw == null ? -1 : Integer.parseInt(pw[2]);
    }
}
