/*
 * ONTAP stand-in: a volume's qtrees and quotas on the registry model, and the console's
 * `qtree` and `quota`. A qtree is a folder /vol/<v>/<name> with status.vols.<v>.qtree.<name> =
 * <security style>,<oplocks> (the volume's own root under the empty name); quotas are on or
 * off per volume (status.vols.<v>.quota), and turning them on or resizing them reads the
 * volume's rules of /etc/quotas into status.vols.<v>.quota_errors.
 */
package ontap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import ontap.natives.Registry;

public class Qtree {
    public static final int EQTREEEXISTS = 13080, EQUOTAPARSEERROR = 13050;
    static final String LIMIT = "-|[0-9]+[KkMmGgTt]?";

    static String key(String v, String q) {
        return Storage.VOLS + v + ".qtree." + q;
    }

    /** The qtrees of a volume, its root "" first: name -> {security style, oplocks}. */
    public static TreeMap<String, String[]> qtrees(String v) throws IOException {
        TreeMap<String, String[]> m = new TreeMap<>();
        m.put("", new String[] { Storage.get("options.wafl.default_security_style"), "enabled" });
        for (String k : Registry.keys(key(v, "")))
            m.put(k.substring(key(v, "").length()), Storage.get(k).split(","));
        return m;
    }

    /** Volume and qtree of /vol/<v>[/<q>]. */
    static String[] path(String path) throws Storage.Refused {
        Storage.check(path != null && path.startsWith("/vol/"), Storage.EVOLUMEDOESNOTEXIST, "Invalid path " + path);
        String[] p = path.substring(5).split("/", 2);
        Storage.check(Storage.isVol(p[0]), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + p[0] + " exists.");
        return new String[] { p[0], p.length > 1 ? p[1] : "" };
    }

    public static synchronized void create(String path) throws Storage.Refused, IOException {
        String[] p = path(path);
        Storage.check(p[1].matches("[^/.][^/]*"), EQTREEEXISTS, "Invalid qtree name " + p[1]);
        Storage.check(Storage.get(key(p[0], p[1])) == null, EQTREEEXISTS, "qtree " + path + " already exists.");
        new File(path).mkdirs();
        Registry.set(key(p[0], p[1]), Storage.get("options.wafl.default_security_style") + ",enabled");
    }

    /** Sets one field of a qtree: 0 the security style, 1 oplocks. */
    static synchronized void set(String path, int field, String value) throws Storage.Refused, IOException {
        String[] p = path(path);
        String[] q = qtrees(p[0]).get(p[1]);
        Storage.check(q != null, Storage.EVOLUMEDOESNOTEXIST, "No qtree " + path);
        q[field] = value;
        Registry.set(key(p[0], p[1]), q[0] + "," + q[1]);
    }

    /** The rules of /etc/quotas for volume v: line number -> the line's words. */
    static TreeMap<Integer, String[]> rules(String v) throws IOException {
        TreeMap<Integer, String[]> m = new TreeMap<>();
        File f = new File(netapp.util.Quota.QUOTA_FILE);
        if (!f.exists())
            return m;
        List<String> lines = Files.readAllLines(f.toPath());
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).replaceAll("#.*", "").trim();
            String[] w = Commands.words(l);
            if (w.length < 2 || l.startsWith("QUOTA_"))
                continue;
            String scope = w[1].contains("@") ? w[1].substring(w[1].indexOf('@') + 1) : w[0];
            if (scope.equals("/vol/" + v) || scope.startsWith("/vol/" + v + "/"))
                m.put(i + 1, w);
        }
        return m;
    }

    /** Reads the volume's rules as quotas start or resize; the errors go to the model. */
    static void check(String v) throws IOException {
        File f = new File(netapp.util.Quota.QUOTA_FILE);
        byte[] head = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
        Registry.set("status.fileinfo.type." + f, !f.exists() ? "NOFILE"
                     : head.length > 1 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe ? "unicode" : "ascii");
        StringBuilder errors = new StringBuilder();
        for (var r : rules(v).entrySet()) {
            String[] w = r.getValue();
            String type = w[1].replaceAll("@.*", ""), reason = null;
            if (!type.matches("user|group|tree"))
                reason = "invalid quota type " + w[1];
            else if (type.equals("tree") && !w[1].contains("@") && !qtrees(v).containsKey(w[0].replaceFirst("/vol/" + v + "/?", "")))
                reason = "no qtree " + w[0];
            for (int i = 2; i < w.length && i < 7 && reason == null; i++)
                if (!w[i].matches(LIMIT))
                    reason = "invalid limit " + w[i];
            if (reason != null)
                errors.append("/etc/quotas line ").append(r.getKey()).append(": ").append(reason).append('\n');
        }
        Registry.set(Storage.VOLS + v + ".quota_errors", errors.toString().trim());
    }

    /** on, off or resize the quotas of a volume. */
    public static synchronized void quota(String what, String v) throws Storage.Refused, IOException {
        Storage.check(Storage.isVol(v), Storage.EVOLUMEDOESNOTEXIST, "No volume named " + v + " exists.");
        Storage.check("online".equals(Storage.vol(v, "state")), Storage.EVOLUMENOTONLINE, "Volume " + v + " is not online.");
        boolean on = "on".equals(Storage.vol(v, "quota"));
        switch (what) {
        case "on":
            Storage.check(!on, 13013, "quotas already on for volume " + v + ".");
            break;
        case "off":
            Storage.check(on, 13014, "quotas already off for volume " + v + ".");
            Registry.set(Storage.VOLS + v + ".quota", "off");
            return;
        case "resize":
            Storage.check(on, 13014, "quotas are off for volume " + v + ".");
            break;
        }
        check(v);
        Registry.set(Storage.VOLS + v + ".quota", "on");
    }

    // the console's qtree and quota

    static int qtree(String[] argv, Session s) throws IOException {
        try {
            String cmd = argv.length > 1 ? argv[1] : "status";
            if (cmd.equals("create") && argv.length == 3)
                create(argv[2]);
            else if (cmd.equals("security") && argv.length == 4 && argv[3].toLowerCase().matches("unix|ntfs|mixed"))
                set(argv[2], 0, argv[3].toLowerCase());
            else if (cmd.equals("oplocks") && argv.length == 4 && argv[3].matches("enable|disable"))
                set(argv[2], 1, argv[3] + "d");
            else if (cmd.equals("status")) {
                s.out.printf("%-16s %-16s %-8s %s%n", "Volume", "Tree", "Style", "Oplocks");
                for (String v : Storage.vols())
                    if (argv.length < 3 || argv[2].equals(v))
                        for (var q : qtrees(v).entrySet())
                            s.out.printf("%-16s %-16s %-8s %s%n", v, q.getKey(), q.getValue()[0], q.getValue()[1]);
            } else {
                s.err.println("usage: qtree create <path> | security <path> unix|ntfs|mixed | oplocks <path> enable|disable | status [volume]");
                return 2;
            }
            return 0;
        } catch (Storage.Refused e) {
            s.err.println("qtree " + argv[1] + ": " + e.getMessage());
            return 1;
        }
    }

    static int quota(String[] argv, Session s) throws IOException {
        if (argv.length > 1 && argv[1].equals("report")) {
            for (String v : Storage.vols())
                if (argv.length < 3 || argv[2].equals(v))
                    report(v, s);
            return 0;
        }
        if (argv.length != 3 || !argv[1].matches("on|off|resize")) {
            s.err.println("usage: quota on|off|resize <volume> | report [volume]");
            return 2;
        }
        try {
            quota(argv[1], argv[2]);
            return 0;
        } catch (Storage.Refused e) {
            s.err.println("quota " + argv[1] + ": " + e.getMessage());
            return 1;
        }
    }

    /** The usage of each rule of a volume whose quotas are on: K-bytes and files in its qtree, of its owner. */
    static void report(String v, Session s) throws IOException {
        if (!"on".equals(Storage.vol(v, "quota")))
            return;
        s.out.printf("%-6s %-12s %-8s %-10s %10s %10s %8s %8s%n", "Type", "ID", "Volume", "Tree", "K-Bytes", "Limit", "Files", "Limit");
        for (String[] w : rules(v).values()) {
            String type = w[1].replaceAll("@.*", "");
            String scope = type.equals("tree") && !w[1].contains("@") ? w[0] : w[1].substring(w[1].indexOf('@') + 1);
            String tree = scope.replaceFirst("/vol/" + v + "/?", "");
            long[] used = usage(scope, type.equals("tree") || w[0].equals("*") ? -1 : id(type, w[0]), type.equals("group"));
            s.out.printf("%-6s %-12s %-8s %-10s %10d %10s %8d %8s%n", type, w[0], v, tree.isEmpty() ? "-" : tree, used[0] / 1024,
                         w.length > 2 ? w[2] : "-", used[1], w.length > 3 ? w[3] : "-");
        }
    }

    /** A user's or group's id: the number itself, or its line of the filer's passwd or group file. */
    static int id(String type, String name) throws IOException {
        if (name.matches("[0-9]+"))
            return Integer.parseInt(name);
        String[] e = type.equals("group") ? ontap.natives.Login.group(name) : ontap.natives.Login.passwd(name);
        return e == null ? -2 : Integer.parseInt(e[2]);
    }

    /** Bytes and files under path (its snapshots aside) of owner (all when -1, none when -2: unknown). */
    static long[] usage(String path, int owner, boolean group) throws IOException {
        long[] n = new long[2];
        List<Path> files = new ArrayList<>();
        try (Stream<Path> all = Files.walk(Path.of(path))) {
            all.filter(p -> !p.toString().contains("/.snapshot")).forEach(files::add);
        }
        for (Path p : files)
            if (owner == -1 || ((Integer) Files.getAttribute(p, group ? "unix:gid" : "unix:uid")) == owner) {
                n[0] += Files.size(p);
                n[1]++;
            }
        return n;
    }
}
