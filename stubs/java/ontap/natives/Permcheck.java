/*
 * ONTAP stand-in: the bodies of netapp.util.Permcheck's natives: WAFL's path lookups with the
 * permission checks of the logged-in user (its Login's uid and gid; root may do anything),
 * on this machine's files. The paths returned are paths java.io can open.
 * Open flags: 1 read, 2 search (a directory), 4 and 8 write.
 */
package ontap.natives;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class Permcheck {
    static int[] user(Object self) {
        try {
            Field f = self.getClass().getDeclaredField("l");
            f.setAccessible(true);
            Object login = f.get(self);
            if (login != null)
                return new int[] { login.getClass().getField("uid").getInt(login), login.getClass().getField("gid").getInt(login) };
        } catch (ReflectiveOperationException e) {
        }
        return new int[] { 0, 0 };
    }

    static Path existing(String p) throws IOException {
        Path path = Path.of(p).normalize();
        if (!Files.exists(path))
            throw new IOException("No such file or directory");
        return path;
    }

    /** The user may read (4), write (2) or search (1) path. */
    static void check(Object self, Path path, int want) throws IOException {
        int[] u = user(self);
        if (u[0] == 0)
            return;
        Map<String, Object> a = Files.readAttributes(path, "unix:mode,uid,gid");
        int mode = (Integer) a.get("mode");
        int shift = u[0] == (Integer) a.get("uid") ? 6 : u[1] == (Integer) a.get("gid") ? 3 : 0;
        if (((mode >> shift) & want) != want)
            throw new IOException("Permission denied");
    }

    public static String verify0(Object self, String p, int m) throws IOException {
        return existing(p).toString();
    }

    public static String stat0(Object self, String p) throws IOException {
        return existing(p).toString();
    }

    public static String open0(Object self, String p, int m) throws IOException {
        Path path = existing(p);
        if ((m & 2) != 0 && !Files.isDirectory(path))
            throw new IOException("Not a directory");
        check(self, path, ((m & 1) != 0 ? 4 : 0) | ((m & 12) != 0 ? 2 : 0) | ((m & 2) != 0 ? 1 : 0));
        return path.toString();
    }

    public static String open1(Object self, String p, int m) throws IOException {
        return open0(self, p, m);
    }

    static Path parent(Object self, String p) throws IOException {
        Path path = Path.of(p).normalize();
        Path dir = path.getParent() == null ? path : path.getParent();
        check(self, existing(dir.toString()), 3);
        return path;
    }

    public static String creat0(Object self, String p, int m) throws IOException {
        Path path = parent(self, p);
        Files.deleteIfExists(path);
        Files.createFile(path);
        int[] u = user(self);
        Files.setAttribute(path, "unix:mode", m);
        Files.setAttribute(path, "unix:uid", u[0]);
        Files.setAttribute(path, "unix:gid", u[1]);
        return path.toString();
    }

    public static void mkdir0(Object self, String p) throws IOException {
        try {
            Files.createDirectory(parent(self, p));
        } catch (FileAlreadyExistsException e) {
            throw new IOException("File exists");
        }
    }

    public static void rmdir0(Object self, String p) throws IOException {
        Path path = existing(parent(self, p).toString());
        if (!Files.isDirectory(path))
            throw new IOException("Not a directory");
        try {
            Files.delete(path);
        } catch (DirectoryNotEmptyException e) {
            throw new IOException("Directory not empty");
        }
    }

    public static void rename0(Object self, String f, String t) throws IOException {
        Path from = existing(parent(self, f).toString());
        Files.move(from, parent(self, t), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void unlink0(Object self, String p) throws IOException {
        Path path = existing(parent(self, p).toString());
        if (Files.isDirectory(path))
            throw new IOException("Is a directory");
        try {
            Files.delete(path);
        } catch (NoSuchFileException e) {
            throw new IOException("No such file or directory");
        }
    }

    public static void freeCIFSCred0(Object self) {
    }
}
