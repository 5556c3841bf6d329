/*
 * ONTAP stand-in: the bodies of netapp.io.waflFile's natives, on this machine's files.
 * The object's fields are filled as WAFL's stat fills them (times in ms).
 */
package ontap.natives;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Map;

public class waflFile {
    static final int ENOENT = 2, EIO = 5;

    static void set(Object self, String name, Object value) throws Exception {
        Field f = self.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(self, value);
    }

    static int stat(Object self, LinkOption... follow) {
        try {
            Path p = ((File) self).toPath();
            Map<String, Object> a = Files.readAttributes(p, "unix:*", follow);
            int mode = (Integer) a.get("mode");
            int fmt = mode & 0170000;
            int type = fmt == 0100000 ? 1 : fmt == 0040000 ? 2 : fmt == 0060000 ? 3 : fmt == 0020000 ? 4
                : fmt == 0120000 ? 5 : fmt == 0140000 ? 6 : fmt == 0010000 ? 7 : 0;
            long size = (Long) a.get("size");
            set(self, "type", type);
            set(self, "perm", mode & 07777);
            set(self, "nlink", (Integer) a.get("nlink"));
            set(self, "uid", (Integer) a.get("uid"));
            set(self, "gid", (Integer) a.get("gid"));
            set(self, "size", size);
            set(self, "blocksize", 4096);
            set(self, "blocks", (int) ((size + 4095) / 4096));
            set(self, "fsid", (int) (long) (Long) a.get("dev"));
            set(self, "fileid", (int) (long) (Long) a.get("ino"));
            set(self, "atime", ((FileTime) a.get("lastAccessTime")).toMillis());
            set(self, "mtime", ((FileTime) a.get("lastModifiedTime")).toMillis());
            set(self, "ctime", ((FileTime) a.get("ctime")).toMillis());
            set(self, "crtime", ((FileTime) a.get("creationTime")).toMillis());
            return 0;
        } catch (NoSuchFileException e) {
            return ENOENT;
        } catch (Exception e) {
            return EIO;
        }
    }

    public static int stat0(Object self) {
        return stat(self);
    }

    public static int lstat0(Object self) {
        return stat(self, LinkOption.NOFOLLOW_LINKS);
    }
}
