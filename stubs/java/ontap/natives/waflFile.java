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

    /** The WAFL file type (WF_REG 1, WF_DIR 2, ... WF_FIFO 7) of a Unix mode. */
    public static int type(int mode) {
        int fmt = mode & 0170000;
        return fmt == 0100000 ? 1 : fmt == 0040000 ? 2 : fmt == 0060000 ? 3 : fmt == 0020000 ? 4
            : fmt == 0120000 ? 5 : fmt == 0140000 ? 6 : fmt == 0010000 ? 7 : 0;
    }

    static int stat(Object self, LinkOption... follow) {
        try {
            Path p = ((File) self).toPath();
            if (p.normalize().toString().equals("/"))  // the filer's "/" is its root volume
                p = Path.of("/vol/" + Registry.getOrNull("status.wafl.rootvolume"));
            Map<String, Object> a = Files.readAttributes(p, "unix:*", follow);
            int mode = (Integer) a.get("mode");
            int type = type(mode);
            long size = (Long) a.get("size");
            set(self, "type", type);
            set(self, "fh_flags", 2);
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
            // a volume's root and its qtrees (the storage model's) are qtree roots
            String[] n = p.normalize().toString().split("/");
            set(self, "isQtree", type == 2 && n.length >= 3 && n.length <= 4 && n[1].equals("vol")
                && Registry.getOrNull("status.vols." + n[2] + ".state") != null
                && (n.length == 3 || Registry.getOrNull("status.vols." + n[2] + ".qtree." + n[3]) != null));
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

    /** Sends the whole file down the socket; the number of bytes, or -1. */
    public static int writeSocket0(Object self, java.net.Socket sock) {
        try (java.io.InputStream in = new java.io.FileInputStream((File) self)) {
            java.io.OutputStream out = sock.getOutputStream();
            long n = in.transferTo(out);
            out.flush();
            return (int) n;
        } catch (Exception e) {
            return -1;
        }
    }

    /** WAFL's name lock (options ftpd.locking delete) keeps other protocols from deleting a file being
     *  sent; no other protocol serves these files here, so there is nothing to lock. */
    public static int lockname0(Object self) {
        return 0;
    }

    public static int unlockname0(Object self) {
        return 0;
    }

    /** chown, chmod, symlink and readlink of the file, through Java's own file attributes: 0 or an errno. */
    public static int chown0(Object self, int uid, int gid) {
        return attribute(self, "unix:uid", uid) != 0 ? EIO : attribute(self, "unix:gid", gid);
    }

    public static int chmod0(Object self, int mode) {
        java.util.Set<java.nio.file.attribute.PosixFilePermission> perms = new java.util.HashSet<>();
        java.nio.file.attribute.PosixFilePermission[] all = java.nio.file.attribute.PosixFilePermission.values();
        for (int i = 0; i < all.length; i++)
            if ((mode & (0400 >> i)) != 0)
                perms.add(all[i]);
        return attribute(self, "posix:permissions", perms);
    }

    static int attribute(Object self, String name, Object value) {
        try {
            Files.setAttribute(((File) self).toPath(), name, value, LinkOption.NOFOLLOW_LINKS);
            return 0;
        } catch (NoSuchFileException e) {
            return ENOENT;
        } catch (Exception e) {
            return EIO;
        }
    }

    public static int symlink0(Object self, String target) {
        try {
            Files.createSymbolicLink(((File) self).toPath(), Path.of(target));
            return 0;
        } catch (Exception e) {
            return EIO;
        }
    }

    public static String readlink0(Object self) {
        try {
            return Files.readSymbolicLink(((File) self).toPath()).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
