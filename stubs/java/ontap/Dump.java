/*
 * ONTAP stand-in: the dump engine. It listens on the local channel 127.0.0.1:32243 that
 * netapp.daemons.ndmpd.DumpThread connects to: each connection is a session, told its number and
 * generation, and then hears the engine's framed messages (0xdeadbeef, size, type, payload): file
 * history, env, log and the finished result. A backup writes an image of the env's FILESYSTEM (a format
 * of the stand-in's own: a header, then a directory, file or symlink entry per node, then 'E') to the
 * stream it is handed, in records of the mover's record size when that is a tape; a recover reads one
 * and restores the names of its nlist. Levels: a level-n backup holds the files changed since BASE_DATE (a
 * DUMP_DATE), or else since the last backup of a lower level of the same path that was made with UPDATE=y
 * (/etc/dumpdates); each backup's env gets DUMP_DATE = level << 32 | time.
 */
package ontap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class Dump {
    static final int VERIFY = 0xdeadbeef, FH_DIR = 1, FH_NODE = 2, ADD_ENV = 3, LOG = 4, FINISHED = 7;
    static final int SUCCESS = 0, ABORTED = 1, IO_ERROR = 3;
    static final String DUMPDATES = "/etc/dumpdates";

    /** The nlists the data server hands over for recovers: id -> (original name, destination) pairs. */
    public static final Map<String, List<String[]>> nlists = new ConcurrentHashMap<>();
    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    static int next = 1;

    static class Session {
        int num;
        DataOutputStream channel;
        Thread engine;
        volatile long processed, written;
    }

    static void start() throws IOException {
        ServerSocket server = new ServerSocket(32243, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true)
                try {
                    Socket so = server.accept();
                    Session s = new Session();
                    s.channel = new DataOutputStream(new BufferedOutputStream(so.getOutputStream()));
                    int n;
                    synchronized (Dump.class) {
                        n = next++;
                    }
                    s.num = n;
                    sessions.put(n, s);
                    s.channel.writeInt(VERIFY);
                    s.channel.writeInt(4);
                    s.channel.writeInt(0);
                    s.channel.writeInt(n);
                    s.channel.writeInt(1);
                    s.channel.flush();
                } catch (IOException e) {
                    return;
                }
        }, "dump engine");
        t.setDaemon(true);
        t.start();
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void send(Session s, int type, byte[] payload) throws IOException {
        synchronized (s.channel) {
            s.channel.writeInt(VERIFY);
            s.channel.writeInt(payload.length);
            s.channel.writeInt(type);
            s.channel.write(payload);
            s.channel.flush();
        }
    }

    /** A message's payload, written by w. */
    interface Writer {
        void to(DataOutputStream d) throws IOException;
    }

    static byte[] payload(Writer w) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        w.to(new DataOutputStream(b));
        return b.toByteArray();
    }

    static void env(Session s, String name, String value) throws IOException {
        send(s, ADD_ENV, payload(d -> {
            d.writeInt(name.getBytes().length);
            d.writeInt(value.getBytes().length);
            d.write(name.getBytes());
            d.write(value.getBytes());
        }));
    }

    static void log(Session s, String text) throws IOException {
        send(s, LOG, text.getBytes());
    }

    static void finished(Session s, int result) throws IOException {
        send(s, FINISHED, payload(d -> {
            d.writeInt(result);
            d.writeLong(s.processed);
            d.writeLong(s.written);
            d.writeLong(s.written);
        }));
    }

    /** Starts a backup (operation 1) or a recover of the DumpThread self on stream; 1 = started. */
    public static int start(Object self, Object stream, boolean backup) {
        try {
            Session s = sessions.get((Integer) field(self, "session_num"));
            String[] keys = (String[]) field(self, "environkey"), vals = (String[]) field(self, "environval");
            Map<String, String> env = new HashMap<>();
            for (int i = 0; i < keys.length; i++)
                env.put(keys[i], vals[i]);
            int record = (Integer) field(self, "recordSize");
            // smtape's retrieve has no nlist: the whole image goes back into FILESYSTEM
            String nlist = backup || !self.getClass().getSimpleName().equals("DumpThread") ? null : (String) field(self, "nlistFileID");
            List<String[]> names = nlist != null ? nlists.remove(nlist) : List.<String[]>of(new String[] { "/", env.getOrDefault("FILESYSTEM", "") + "/" });
            s.engine = new Thread(() -> {
                int result = SUCCESS;
                try {
                    if (backup)
                        backup(self, s, env, new Records((OutputStream) stream, tape(stream) ? record : 65536, s));
                    else
                        recover(self, s, new DataInputStream(new BufferedInputStream(
                            new Counted((InputStream) stream, s), tape(stream) ? record : 65536)), names);
                } catch (InterruptedException e) {
                    result = ABORTED;
                } catch (Exception e) {
                    result = IO_ERROR;
                    if (Boolean.TRUE.equals(abortFlag(self)))
                        result = ABORTED;
                    try {
                        log(s, (backup ? "DUMP: " : "RESTORE: ") + e.getMessage() + "\n");
                    } catch (IOException e2) {
                    }
                }
                try {
                    finished(s, result);
                } catch (IOException e) {
                }
            }, backup ? "dump" : "restore");
            s.engine.start();
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean tape(Object stream) {
        return stream.getClass().getName().startsWith("netapp.device.Tape");
    }

    static Boolean abortFlag(Object self) {
        try {
            return (Boolean) field(self, "abortFlag");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    static void aborted(Object self) throws Exception {
        if ((Boolean) field(self, "abortFlag"))
            throw new InterruptedException();
    }

    static void backup(Object self, Session s, Map<String, String> env, Records records) throws Exception {
        String fs = env.getOrDefault("FILESYSTEM", "");
        Path root = Path.of(fs);
        if (!Files.isDirectory(root))
            throw new IOException("no such directory " + fs);
        int level = Integer.parseInt(env.getOrDefault("LEVEL", "0"));
        long base = Long.parseLong(env.getOrDefault("BASE_DATE", "-1"));
        long now = System.currentTimeMillis() / 1000, since = base > 0 ? base & 0xffffffffL : level == 0 ? 0 : since(fs, level);
        log(s, "DUMP: Dumping " + fs + " at level " + level + "\n");
        // as ONTAP's dump, from a snapshot of the volume taken for it (the DMA hears of it when it asked to)
        String[] v = fs.split("/");
        String snap = "snapshot_for_backup." + s.num;
        boolean snapped = v.length > 2 && v[1].equals("vol") && Storage.isVol(v[2]);
        if (snapped) {
            Snap.run(0, "snap", "create", v[2], snap);
            send(s, 9, payload(d -> {
                d.writeInt(0);
                d.writeInt((int) (now / 60));
                d.writeByte(0);
                d.writeInt(0);
                d.writeInt(level);
                d.writeInt(snap.length());
                d.write(snap.getBytes());
            }));
        }
        try {
            image(self, s, root, level, now, since, records, env);
        } finally {
            if (snapped)
                Snap.run(0, "snap", "delete", v[2], snap);
        }
        if ("y".equalsIgnoreCase(env.get("UPDATE")))
            dumpdates(fs, level, now);
        env(s, "DUMP_DATE", Long.toString(((long) level << 32) | now));
        log(s, "DUMP: " + s.processed + " bytes of " + fs + " dumped\n");
    }

    /** Writes the image of root, with the file history when HIST=y. */
    static void image(Object self, Session s, Path root, int level, long now, long since, Records records,
                      Map<String, String> env) throws Exception {
        DataOutputStream d = new DataOutputStream(records);
        d.writeUTF("ontap-dump 1");
        d.writeUTF(root.toString());
        d.writeInt(level);
        d.writeLong(now);
        List<Object[]> dirs = new ArrayList<>(), nodes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk.filter(p -> !p.toString().contains("/.snapshot")).sorted()::iterator) {
                aborted(self);
                Map<String, Object> a = Files.readAttributes(p, "unix:*", LinkOption.NOFOLLOW_LINKS);
                String rel = root.relativize(p).toString();
                long mtime = ((FileTime) a.get("lastModifiedTime")).toMillis();
                long changed = Math.max(mtime, ((FileTime) a.get("ctime")).toMillis()) / 1000;
                int mode = (Integer) a.get("mode"), type;
                if (Files.isSymbolicLink(p)) {
                    type = 5;
                    d.writeByte('l');
                    d.writeUTF(rel);
                    d.writeUTF(Files.readSymbolicLink(p).toString());
                } else if (Files.isDirectory(p)) {
                    type = 0;
                    d.writeByte('d');
                    d.writeUTF(rel);
                    d.writeInt(mode);
                    d.writeLong(mtime);
                } else if (changed >= since) {
                    type = 4;
                    d.writeByte('f');
                    d.writeUTF(rel);
                    d.writeInt(mode);
                    d.writeLong(mtime);
                    d.writeLong(Files.size(p));
                    try (InputStream in = Files.newInputStream(p)) {
                        copy(self, in, d, Files.size(p));
                    }
                } else
                    continue;
                long ino = (Long) a.get("ino");
                long parent = p.equals(root) ? ino : (Long) Files.getAttribute(p.getParent(), "unix:ino");
                dirs.add(new Object[] { ino, parent, p.equals(root) ? "." : p.getFileName().toString() });
                nodes.add(new Object[] { type, (int) (mtime / 1000), a, ino });
            }
        }
        d.writeByte('E');
        d.flush();
        records.close();
        if (!"n".equalsIgnoreCase(env.getOrDefault("HIST", "n")))
            history(s, dirs, nodes);
    }

    /** The file history of a backup: its directory entries, then its nodes. */
    static void history(Session s, List<Object[]> dirs, List<Object[]> nodes) throws IOException {
        send(s, FH_DIR, payload(d -> {
            d.writeInt(dirs.size());
            for (Object[] e : dirs)
                d.writeInt(((String) e[2]).getBytes().length);
            for (Object[] e : dirs) {
                d.writeInt((int) (long) (Long) e[0]);
                d.writeInt((int) (long) (Long) e[1]);
            }
            for (Object[] e : dirs)
                d.write(((String) e[2]).getBytes());
            d.writeInt(0);
        }));
        send(s, FH_NODE, payload(d -> {
            d.writeInt(nodes.size());
            for (Object[] n : nodes) {
                @SuppressWarnings("unchecked")
                Map<String, Object> a = (Map<String, Object>) n[2];
                d.writeInt((Integer) n[0]);
                d.writeInt((Integer) n[1]);
                d.writeInt((int) (((FileTime) a.get("lastAccessTime")).toMillis() / 1000));
                d.writeInt((int) (((FileTime) a.get("ctime")).toMillis() / 1000));
                d.writeInt((Integer) a.get("uid"));
                d.writeInt((Integer) a.get("gid"));
                d.writeInt((Integer) a.get("mode") & 07777);
                d.writeLong((Long) a.get("size"));
                d.writeInt((Integer) a.get("nlink"));
                d.writeLong(0);
                d.writeInt((int) (long) (Long) n[3]);
            }
        }));
    }

    /** The date of the last backup of fs at a level below level, 0 if none. */
    static long since(String fs, int level) throws IOException {
        long since = 0;
        if (new File(DUMPDATES).exists())
            for (String l : Files.readAllLines(Path.of(DUMPDATES))) {
                String[] f = l.split(" ");
                if (f.length == 3 && f[0].equals(fs) && Integer.parseInt(f[1]) < level)
                    since = Math.max(since, Long.parseLong(f[2]));
            }
        return since;
    }

    static synchronized void dumpdates(String fs, int level, long date) throws IOException {
        List<String> lines = new ArrayList<>();
        if (new File(DUMPDATES).exists())
            for (String l : Files.readAllLines(Path.of(DUMPDATES)))
                if (!l.startsWith(fs + " " + level + " "))
                    lines.add(l);
        lines.add(fs + " " + level + " " + date);
        Files.write(Path.of(DUMPDATES), lines);
    }

    static void recover(Object self, Session s, DataInputStream in, List<String[]> nlist) throws Exception {
        if (!in.readUTF().equals("ontap-dump 1"))
            throw new IOException("not a dump image");
        String fs = in.readUTF();
        int level = in.readInt();
        in.readLong();
        log(s, "RESTORE: Restoring a level " + level + " dump of " + fs + "\n");
        for (int type; (type = in.readByte()) != 'E';) {
            aborted(self);
            String rel = "/" + in.readUTF();
            String link = type == 'l' ? in.readUTF() : null;
            int mode = type == 'l' ? 0 : in.readInt();
            long mtime = type == 'l' ? 0 : in.readLong();
            long size = type == 'f' ? in.readLong() : 0;
            Path to = null;
            for (String[] n : nlist == null ? List.<String[]>of() : nlist) {
                String o = n[0].endsWith("/") && n[0].length() > 1 ? n[0].substring(0, n[0].length() - 1) : n[0];
                if (o.equals("/") || rel.equals(o) || rel.startsWith(o + "/")) {
                    String base = n[1].substring(0, n[1].length() - n[0].length());
                    to = Path.of(base + rel);
                    break;
                }
            }
            if (type == 'f') {
                if (to != null) {
                    Files.createDirectories(to.getParent());
                    try (OutputStream out = Files.newOutputStream(to)) {
                        copy(self, in, out, size);
                    }
                } else
                    copy(self, in, OutputStream.nullOutputStream(), size);
            } else if (to != null && type == 'd')
                Files.createDirectories(to);
            else if (to != null) {
                Files.deleteIfExists(to);
                Files.createSymbolicLink(to, Path.of(link));
            }
            if (to != null && type != 'l') {
                Files.setPosixFilePermissions(to, permissions(mode));
                Files.setLastModifiedTime(to, FileTime.fromMillis(mtime));
            }
        }
        log(s, "RESTORE: " + s.processed + " bytes restored\n");
    }

    /** Copies n bytes, stopping when the DMA aborted. */
    static void copy(Object self, InputStream in, OutputStream out, long n) throws Exception {
        byte[] b = new byte[65536];
        while (n > 0) {
            aborted(self);
            int r = in.read(b, 0, (int) Math.min(b.length, n));
            if (r < 0)
                throw new java.io.EOFException("the image ends early");
            out.write(b, 0, r);
            n -= r;
        }
    }

    static Set<PosixFilePermission> permissions(int mode) {
        Set<PosixFilePermission> set = java.util.EnumSet.noneOf(PosixFilePermission.class);
        PosixFilePermission[] all = PosixFilePermission.values();
        for (int i = 0; i < 9; i++)
            if ((mode & (0400 >> i)) != 0)
                set.add(all[i]);
        return set;
    }

    public static Object status(Object self, int n) throws ReflectiveOperationException {
        Session s = sessions.get(n);
        Class<?> c = self.getClass().getClassLoader().loadClass("netapp.daemons.ndmpd.NdmpSessionData");
        return c.getConstructor(long.class, long.class, long.class, int.class, long.class)
            .newInstance(s == null ? 0 : s.processed, s == null ? 0 : s.written, 0L, 0, s == null ? 0 : s.written);
    }

    /** 1 while the session's engine still runs; 0 once it is gone. */
    public static int abort(int n) {
        Session s = sessions.get(n);
        if (s != null && s.engine != null && s.engine.isAlive())
            return 1;
        sessions.remove(n);
        return 0;
    }

    /** A stream of records of a fixed size (a tape's), counting what it writes. */
    static class Records extends OutputStream {
        final OutputStream out;
        final byte[] record;
        final Session s;
        int used;

        Records(OutputStream out, int size, Session s) {
            this.out = out;
            this.record = new byte[size > 0 ? size : 65536];
            this.s = s;
        }

        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            s.processed += len;
            while (len > 0) {
                int n = Math.min(len, record.length - used);
                System.arraycopy(b, off, record, used, n);
                used += n;
                off += n;
                len -= n;
                if (used == record.length)
                    flushRecord();
            }
        }

        void flushRecord() throws IOException {
            if (used > 0) {
                out.write(record, 0, used);
                s.written += used;
                used = 0;
            }
        }

        public void close() throws IOException {
            flushRecord();
            out.flush();
        }
    }

    /** An input stream that counts what the engine reads. */
    static class Counted extends InputStream {
        final InputStream in;
        final Session s;

        Counted(InputStream in, Session s) {
            this.in = in;
            this.s = s;
        }

        public int read() throws IOException {
            int b = in.read();
            if (b >= 0)
                s.processed++;
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            if (n > 0) {
                s.processed += n;
                s.written += n;
            }
            return n;
        }
    }
}
