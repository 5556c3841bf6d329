/*
 * ONTAP stand-in: the bodies of netapp.io.waflFile's natives, on this machine's files.
 * The object's fields are filled as WAFL's stat fills them (times in ms). What this file system
 * does not let a program set (the inode change and create times, the DOS bits, the 8.3 name, the
 * ACL) WAFL keeps in the inode; the stand-in keeps it with the file, in its user.wafl.* attributes.
 */
package ontap.natives;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.Map;

public class waflFile {
    static final int ENOENT = 2, EIO = 5, EINVAL = 22;
    static final int PERM_HIDDEN = 0x7000;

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
            Map<String, byte[]> kept = kept(self, follow);
            byte[] ctime = kept.get("ctime"), crtime = kept.get("crtime"), dos = kept.get("dosbits");
            set(self, "ctime", ctime != null ? ByteBuffer.wrap(ctime).getLong() : ((FileTime) a.get("ctime")).toMillis());
            set(self, "crtime", crtime != null ? ByteBuffer.wrap(crtime).getLong() : ((FileTime) a.get("creationTime")).toMillis());
            if (dos != null) {
                int bits = ByteBuffer.wrap(dos).getInt();
                set(self, "perm", mode & 07777 | bits & PERM_HIDDEN);
                set(self, "flags", bits >>> 16);
            }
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
        try {
            return writeFile0(self, sock.getOutputStream());
        } catch (Exception e) {
            return -1;
        }
    }

    public static int writeStream0(Object self, Object os) {
        return writeFile0(self, os);
    }

    public static int writeFile0(Object f, Object os) {
        try (java.io.InputStream in = new java.io.FileInputStream((File) f)) {
            java.io.OutputStream out = (java.io.OutputStream) os;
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
        return run(() -> Files.setAttribute(((File) self).toPath(), name, value, LinkOption.NOFOLLOW_LINKS));
    }

    interface FileCall {
        Object call() throws Exception;
    }

    /** 0, or the errno of the call's failure. */
    static int run(FileCall c) {
        try {
            c.call();
            return 0;
        } catch (NoSuchFileException e) {
            return ENOENT;
        } catch (Exception e) {
            return EIO;
        }
    }

    public static int symlink0(Object self, String target) {
        return run(() -> Files.createSymbolicLink(((File) self).toPath(), Path.of(target)));
    }

    /** A hard link of this name to the target file. */
    public static int link0(Object self, String target) {
        return run(() -> Files.createLink(((File) self).toPath(), Path.of(target)));
    }

    /** mknod(2) of the special file (stubs/native/libc.c): 0 or the errno. */
    private static native int mknod(String path, int mode, int major, int minor);

    public static int mknod0(Object self, int type, int perms, int major, int minor, int spare) {
        for (int fmt = 0010000; fmt <= 0170000; fmt += 0010000)   // the Unix file format of the WAFL type
            if (type(fmt) == type && type != 0)
                return mknod(((File) self).getPath(), fmt | perms & 07777, major, minor);
        return EINVAL;
    }

    public static int setModTime0(Object self, long time) {
        return attribute(self, "basic:lastModifiedTime", FileTime.fromMillis(time));
    }

    public static int setAccTime0(Object self, long time) {
        return attribute(self, "basic:lastAccessTime", FileTime.fromMillis(time));
    }

    public static int setInodeTime0(Object self, long time) {
        return keep(self, "ctime", ByteBuffer.allocate(8).putLong(time).array());
    }

    public static int setCreateTime0(Object self, long time) {
        return keep(self, "crtime", ByteBuffer.allocate(8).putLong(time).array());
    }

    public static int setDosBits0(Object self, int bits) {
        return keep(self, "dosbits", ByteBuffer.allocate(4).putInt(bits).array());
    }

    public static int set8_3Name0(Object self, String dosname) {
        return keep(self, "dosname", dosname.getBytes());
    }

    public static String get8_3Name0(Object self) {
        byte[] b = kept(self).get("dosname");
        return b == null ? null : new String(b);
    }

    public static int setACL0(Object self, byte[] acl) {
        return keep(self, "acl", acl);
    }

    public static byte[] getACL0(Object self) {
        return kept(self).get("acl");
    }

    /** The file's attributes; only a regular file's or a folder's (opening a fifo or a device for them would block or act). */
    static UserDefinedFileAttributeView inode(Object self, LinkOption... follow) throws java.io.IOException {
        Path p = ((File) self).toPath();
        if (!Files.isRegularFile(p, follow) && !Files.isDirectory(p, follow))
            throw new java.io.IOException(p + ": not a file or folder");
        return Files.getFileAttributeView(p, UserDefinedFileAttributeView.class, follow);
    }

    /** Keeps what WAFL keeps in the inode as the file's attribute user.wafl.<name>. */
    static int keep(Object self, String name, byte[] value) {
        return run(() -> inode(self).write("wafl." + name, ByteBuffer.wrap(value)));
    }

    /** What keep kept, by name: one listing of the file's attributes (stat reads it each time). */
    static Map<String, byte[]> kept(Object self, LinkOption... follow) {
        Map<String, byte[]> kept = new java.util.HashMap<>();
        try {
            UserDefinedFileAttributeView v = inode(self, follow);
            for (String name : v.list())
                if (name.startsWith("wafl.")) {
                    ByteBuffer b = ByteBuffer.allocate(v.size(name));
                    v.read(name, b);
                    kept.put(name.substring(5), b.array());
                }
        } catch (Exception e) {
        }
        return kept;
    }

    public static String readlink0(Object self) {
        try {
            return Files.readSymbolicLink(((File) self).toPath()).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
