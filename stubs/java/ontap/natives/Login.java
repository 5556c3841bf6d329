/*
 * ONTAP stand-in: the bodies of netapp.util.Login's natives. The filer's users are its
 * /etc/passwd (system property ontap.passwd) with crypt(3) hashes, or an "x" and the hash in
 * /etc/shadow (ontap.shadow); groups are /etc/group (ontap.group). root logs in with the
 * filer's root password; "ftp" with any password is the anonymous user.
 */
package ontap.natives;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Login {
    /** crypt(3), in the stand-in's own C (stubs/native/libc.c). */
    private static native boolean crypt3(String plaintext, String hash);

    /** The passwd line of name, split at ':', or null. */
    public static String[] entry(String file, String name) {
        try {
            for (String line : Files.readAllLines(Path.of(file)))
                if (line.startsWith(name + ":"))
                    return line.split(":", -1);
        } catch (IOException e) {
        }
        return null;
    }

    /** The filer's passwd line of a user, or null. */
    public static String[] passwd(String username) {
        return entry(System.getProperty("ontap.passwd", "/etc/passwd"), username);
    }

    /** The filer's group line of a group, or null. */
    public static String[] group(String name) {
        return entry(System.getProperty("ontap.group", "/etc/group"), name);
    }

    /** The password hash of a passwd line: its own, or /etc/shadow's for "x" ("" when there is none). */
    static String hash(String[] pw) {
        if (!pw[1].equals("x"))
            return pw[1];
        String[] sh = entry(System.getProperty("ontap.shadow", "/etc/shadow"), pw[0]);
        return sh == null ? "" : sh[1];
    }

    public static boolean crypt(Object self, String plaintext, String ciphertext) {
        return crypt3(plaintext, ciphertext);
    }

    /** Checks the password; fills the login's name, uid, gid and home. */
    /** Whether a filer user's password is right: root's is the filer's root password, the others' in passwd. */
    public static boolean password(String username, String password) {
        if (username.equals("root"))
            return password.equals(ontap.Filer.rootPassword());
        String[] pw = passwd(username);
        return pw != null && !hash(pw).isEmpty() && crypt3(password, hash(pw));
    }

    public static boolean get_userauthen(Object self, String username, String password) {
        String[] pw = passwd(username);
        if (!username.equals("ftp") && !password(username, password))
            return false;
        try {
            Class<?> c = self.getClass();
            c.getField("name").set(self, username);
            c.getField("uid").setInt(self, pw == null ? (username.equals("root") ? 0 : 65534) : Integer.parseInt(pw[2]));
            c.getField("gid").setInt(self, pw == null ? (username.equals("root") ? 0 : 65534) : Integer.parseInt(pw[3]));
            c.getField("home").set(self, pw == null || pw[5].isEmpty() ? "/" : pw[5]);
        } catch (ReflectiveOperationException e) {
            return false;
        }
        return true;
    }

    /** The groups that list name among their members. */
    public static int[] get_groups(Object self, String name, int gid) {
        List<Integer> l = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Path.of(System.getProperty("ontap.group", "/etc/group")))) {
                String[] g = line.split(":", -1);
                if (g.length > 3 && ("," + g[3] + ",").contains("," + name + ",") && Integer.parseInt(g[2]) != gid)
                    l.add(Integer.parseInt(g[2]));
            }
        } catch (IOException | NumberFormatException e) {
        }
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = l.get(i);
        return a;
    }
}
