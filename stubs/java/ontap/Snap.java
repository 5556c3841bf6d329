/*
 * ONTAP stand-in: the console's `snap create|delete <vol> <name>`. As WAFL does, a snapshot
 * keeps /vol/<vol>/.snapshot/<name>/inofile: a 64-byte header before each 21 inode records
 * of 192 bytes (4 KB blocks), in this machine's byte order, one record per inode number;
 * the volume's root directory is inode 64 and its other files get the numbers from 96 on.
 */
package ontap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Snap {
    static final int HEADER = 64, RECORD = 192, PER_BLOCK = 21, ROOT_INODE = 64, FIRST_FILE = 96;

    static int snap(String[] argv, Session s) throws IOException {
        String cmd = argv.length > 1 ? argv[1] : "";
        if (cmd.equals("rename") && argv.length == 5)
            return rename(argv, s);
        if (cmd.equals("reserve") && (argv.length == 3 || argv.length == 4 && argv[3].matches("[0-9]+")))
            return setting(argv, s, "reserve", "current snapshot reserve is %s%%");
        if (cmd.equals("sched") && (argv.length == 3 || argv.length == 6 && argv[5].matches("[0-9]+(@[0-9,]+)?")))
            return setting(argv, s, "sched", "%s");
        if (cmd.equals("list") && argv.length <= 3)
            return list(argv, s);
        if (argv.length != 4 || !(cmd.equals("create") || cmd.equals("delete"))) {
            s.err.println("usage: snap create|delete|rename|reserve|sched|list <vol-name> ...");
            return 2;
        }
        File vol = new File("/vol/" + argv[2]);
        if (!vol.isDirectory()) {
            s.err.println("snap " + argv[1] + ": No volume named " + argv[2] + " exists.");
            return 3;
        }
        File snap = new File(vol, ".snapshot/" + argv[3]);
        if (argv[1].equals("delete")) {
            if (!snap.isDirectory()) {
                s.err.println("snap delete: No snapshot named " + argv[3] + " exists.");
                return 3;
            }
            try (Stream<Path> all = Files.walk(snap.toPath())) {
                all.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
            return 0;
        }
        if (snap.exists()) {
            s.err.println("snap create: Snapshot already exists.");
            return 3;
        }
        List<Path> files = new ArrayList<>();
        try (Stream<Path> all = Files.walk(vol.toPath())) {
            all.filter(p -> !p.startsWith(vol.toPath().resolve(".snapshot"))).forEach(files::add);
        }
        // the inodes as they are before the snapshot's own folder is made
        java.io.ByteArrayOutputStream ino = new java.io.ByteArrayOutputStream();
        int n = FIRST_FILE + files.size() - 2;
        for (int i = 0; i <= n; i++) {
            if (i % PER_BLOCK == 0)
                ino.write(new byte[HEADER]);
            ino.write(record(i == ROOT_INODE ? files.get(0) : i >= FIRST_FILE ? files.get(i - FIRST_FILE + 1) : null));
        }
        snap.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(snap, "inofile"))) {
            ino.writeTo(out);
        }
        return 0;
    }

    /** snap rename <vol> <old> <new>: silent when done. */
    static int rename(String[] argv, Session s) {
        File snaps = new File("/vol/" + argv[2] + "/.snapshot");
        if (!new File(snaps, argv[3]).isDirectory())
            s.err.println("snap rename: No snapshot named " + argv[3] + " exists.");
        else if (new File(snaps, argv[4]).exists())
            s.err.println("snap rename: Snapshot " + argv[4] + " already exists.");
        else if (new File(snaps, argv[3]).renameTo(new File(snaps, argv[4])))
            return 0;
        return 3;
    }

    /** snap reserve|sched <vol> [value]: the volume's status.vols.<vol>.snap.<what>; silent when set. */
    static int setting(String[] argv, Session s, String what, String format) throws IOException {
        if (!Storage.isVol(argv[2])) {
            s.err.println("snap " + what + ": No volume named " + argv[2] + " exists.");
            return 3;
        }
        String key = Storage.VOLS + argv[2] + ".snap." + what;
        if (argv.length == 3)
            s.out.println("Volume " + argv[2] + ": " + String.format(format, Storage.get(key)));
        else
            ontap.natives.Registry.set(key, String.join(" ", java.util.Arrays.copyOfRange(argv, 3, argv.length)));
        return 0;
    }

    /** The snapshots of a volume, oldest first. */
    public static List<File> snapshots(String vol) {
        File[] l = new File("/vol/" + vol + "/.snapshot").listFiles(File::isDirectory);
        List<File> snaps = new ArrayList<>(l == null ? List.of() : java.util.Arrays.asList(l));
        snaps.sort(java.util.Comparator.comparingLong(File::lastModified));
        return snaps;
    }

    static int list(String[] argv, Session s) {
        for (String v : Storage.vols())
            if (argv.length < 3 || argv[2].equals(v)) {
                s.out.println("Volume " + v);
                for (File f : snapshots(v))
                    s.out.printf("  %-24s %tb %<td %<tH:%<tM  %dKB%n", f.getName(), f.lastModified(), new File(f, "inofile").length() / 1024);
            }
        return 0;
    }

    /** Runs a snap command for ONTAPI; what it printed on an error is the reason. */
    public static void run(int errno, String... argv) throws Storage.Refused, IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.PrintStream p = new java.io.PrintStream(b, true);
        if (snap(argv, new Session(new java.io.ByteArrayInputStream(new byte[0]), p, p)) != 0)
            throw new Storage.Refused(errno, b.toString().trim().replaceFirst("^snap \\w+: ", ""));
    }

    static byte[] record(Path p) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(RECORD).order(ByteOrder.nativeOrder());
        if (p == null)
            return b.array();
        Map<String, Object> a = Files.readAttributes(p, "unix:*", LinkOption.NOFOLLOW_LINKS);
        int mode = (Integer) a.get("mode");
        long size = (Long) a.get("size");
        b.put(0, (byte) 1);
        b.put(1, (byte) ontap.natives.waflFile.type(mode));
        b.putShort(4, (short) (mode & 07777));
        b.putInt(16, (Integer) a.get("nlink"));
        b.putInt(20, 1);
        b.putInt(24, (Integer) a.get("uid"));
        b.putInt(28, (Integer) a.get("gid"));
        time(b, 32, (FileTime) a.get("lastAccessTime"));
        time(b, 40, (FileTime) a.get("lastModifiedTime"));
        time(b, 48, (FileTime) a.get("ctime"));
        time(b, 56, (FileTime) a.get("creationTime"));
        b.putLong(64, size);
        b.putInt(72, (int) ((size + 4095) / 4096));
        return b.array();
    }

    static void time(ByteBuffer b, int off, FileTime t) {
        long ns = t.to(java.util.concurrent.TimeUnit.NANOSECONDS);
        b.putInt(off, (int) (ns / 1000000000L));
        b.putInt(off + 4, (int) (ns % 1000000000L));
    }
}
