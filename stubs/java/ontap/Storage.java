/*
 * ONTAP stand-in: the filer's storage (RAID and WAFL's aggregates and volumes) as its registry
 * model, and the console's `vol`, `aggr` and `disk` on it. ONTAPI (natives/Zapi) acts through
 * the same operations.
 *   disks       status.disks.<d>.{chan,size,shelf,bay,serial,pool,aggr,plex,rg,raid}
 *               raid = parity | dparity | data (in an aggregate), spare, broken
 *   aggregates  status.aggrs.<a>.{type (aggr | trad),state,uuid}, status.aggrs.<a>.plex.<p>.state,
 *               options.aggrs.<a>.<option> (raidtype, raidsize, root, ...)
 *   volumes     status.vols.<v>.{type (flex | trad),aggr,state,fsid,uuid,lang,sizetotal.bytes,
 *               sizeused.bytes,filestotal,filesused}, options.vols.<v>.<option>
 * A traditional volume is an aggregate of type trad holding the one volume of its name.
 */
package ontap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import ontap.natives.Registry;

public class Storage {
    public static final String DISKS = "status.disks.", AGGRS = "status.aggrs.", VOLS = "status.vols.",
        AGGR_OPTS = "options.aggrs.", VOL_OPTS = "options.vols.";
    /** The prefixes of the model (a registry that holds one keeps it over the defaults). */
    public static final String[] MODEL = { DISKS, AGGRS, VOLS, AGGR_OPTS, VOL_OPTS };
    static final String SNMP_DISKS = "snmp.1.3.6.1.4.1.789.1.6.4.";
    // ONTAPI's errnos (netapp.util.ZapiErrno)
    public static final int EAPIERROR = 13001, EVOLUMEDOESNOTEXIST = 13040, EVOLUMEOFFLINE = 13042,
        EVOLUMENAMEINVALID = 13044, EVOLUMEDISKSIZEINVALID = 13047, EVOLUMEBUSY = 13158, EVOLUMENOTONLINE = 13157;

    /** A request the filer refuses, with the errno ONTAPI reports. */
    public static class Refused extends Exception {
        public final int errno;

        public Refused(int errno, String reason) {
            super(reason);
            this.errno = errno;
        }
    }

    public static void check(boolean ok, int errno, String reason) throws Refused {
        if (!ok)
            throw new Refused(errno, reason);
    }

    public static String get(String key) {
        return Registry.getOrNull(key);
    }

    static void put(String key, Object value) throws IOException {
        Registry.setAndNoCommit(key, String.valueOf(value));
    }

    public static long num(String key) {
        String v = get(key);
        return v == null ? 0 : Long.parseLong(v);
    }

    /** The names one level below prefix. */
    public static TreeSet<String> names(String prefix) {
        TreeSet<String> s = new TreeSet<>();
        try {
            for (String k : Registry.keys(prefix)) {
                int dot = k.indexOf('.', prefix.length());
                s.add(dot < 0 ? k.substring(prefix.length()) : k.substring(prefix.length(), dot));
            }
        } catch (IOException e) {
        }
        return s;
    }

    /** The disks: their names hold dots, so each is found by its channel key (as DisklistMacro finds them). */
    public static TreeSet<String> disks() {
        TreeSet<String> s = new TreeSet<>();
        try {
            for (String k : Registry.keys(DISKS))
                if (k.endsWith(".chan"))
                    s.add(k.substring(DISKS.length(), k.length() - 5));
        } catch (IOException e) {
        }
        return s;
    }

    public static TreeSet<String> aggrs() {
        return names(AGGRS);
    }

    public static TreeSet<String> vols() {
        return names(VOLS);
    }

    public static String disk(String d, String field) {
        return get(DISKS + d + "." + field);
    }

    public static String aggr(String a, String field) {
        return get(AGGRS + a + "." + field);
    }

    public static String vol(String v, String field) {
        return get(VOLS + v + "." + field);
    }

    public static boolean isAggr(String a) {
        return aggr(a, "type") != null;
    }

    public static boolean isVol(String v) {
        return vol(v, "type") != null;
    }

    /** The disks of an aggregate (of one plex when plex isn't null), by RAID group. */
    public static List<String> disksOf(String a, String plex) {
        List<String> l = new ArrayList<>();
        for (String d : disks())
            if (a.equals(disk(d, "aggr")) && (plex == null || plex.equals(disk(d, "plex"))))
                l.add(d);
        l.sort(Comparator.comparing((String d) -> disk(d, "plex") + "." + disk(d, "rg")));
        return l;
    }

    public static TreeSet<String> plexes(String a) {
        TreeSet<String> s = new TreeSet<>();
        for (String d : disksOf(a, null))
            s.add(disk(d, "plex"));
        return s;
    }

    public static TreeSet<String> raidGroups(String a, String plex) {
        TreeSet<String> s = new TreeSet<>(Comparator.comparing((String r) -> r.length()).thenComparing(r -> r));
        for (String d : disksOf(a, plex))
            s.add(disk(d, "rg"));
        return s;
    }

    public static List<String> spares() {
        List<String> l = new ArrayList<>();
        for (String d : disks())
            if ("spare".equals(disk(d, "raid")))
                l.add(d);
        return l;
    }

    /** Bytes of the data disks of one plex. */
    public static long aggrSize(String a) {
        long n = 0;
        String plex = plexes(a).isEmpty() ? null : plexes(a).first();
        for (String d : disksOf(a, plex))
            if ("data".equals(disk(d, "raid")))
                n += num(DISKS + d + ".size");
        return n;
    }

    public static long aggrUsed(String a) {
        long n = 0;
        for (String v : volsOf(a))
            n += num(VOLS + v + (isTrad(v) ? ".sizeused.bytes" : ".sizetotal.bytes"));
        return n;
    }

    public static List<String> volsOf(String a) {
        List<String> l = new ArrayList<>();
        for (String v : vols())
            if (a.equals(vol(v, "aggr")))
                l.add(v);
        return l;
    }

    public static boolean isTrad(String v) {
        return "trad".equals(vol(v, "type"));
    }

    public static String raidStatus(String a) {
        String s = get(AGGR_OPTS + a + ".raidtype");
        if (plexes(a).size() > 1)
            s += ", mirrored";
        for (String p : plexes(a))
            if ("offline".equals(aggr(a, "plex." + p + ".state")))
                return s + ", mirror degraded";
        return s + ("true".equals(aggr(a, "degraded")) ? ", degraded" : ", normal");
    }

    /** Parses a size with an optional k, m, g or t suffix. */
    public static long bytes(String size) throws Refused {
        check(size != null && size.matches("[0-9]+[kKmMgGtT]?"), EVOLUMEDISKSIZEINVALID, "Invalid size " + size);
        char u = Character.toLowerCase(size.charAt(size.length() - 1));
        int shift = u == 'k' ? 10 : u == 'm' ? 20 : u == 'g' ? 30 : u == 't' ? 40 : 0;
        return Long.parseLong(shift == 0 ? size : size.substring(0, size.length() - 1)) << shift;
    }

    /** A size as ONTAP prints it: the largest unit that divides it. */
    public static String size(long b) {
        String[] u = { "t", "g", "m", "k" };
        for (int i = 0; i < u.length; i++) {
            long unit = 1L << (40 - 10 * i);
            if (b >= unit && b % unit == 0)
                return b / unit + u[i];
        }
        return Long.toString(b);
    }

    static void checkNew(String name) throws Refused {
        check(name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*") && name.length() < 250, EVOLUMENAMEINVALID,
              "Invalid name " + name);
        check(!isVol(name) && !isAggr(name), EVOLUMENAMEINVALID, "An aggregate or volume named '" + name + "' already exists");
    }

    /** The spares to add: the named ones, or count of them (of diskSize bytes, when not 0). */
    static List<String> pick(List<String> named, int count, long diskSize) throws Refused {
        List<String> l = new ArrayList<>();
        if (named != null && !named.isEmpty()) {
            for (String d : named) {
                check("spare".equals(disk(d, "raid")), EVOLUMEDISKSIZEINVALID, "Disk " + d + " is not a spare disk");
                check(!l.contains(d), 13048, "Disk " + d + " is named twice");
                l.add(d);
            }
            return l;
        }
        for (String d : spares())
            if (l.size() < count && (diskSize == 0 || num(DISKS + d + ".size") >= diskSize))
                l.add(d);
        check(count > 0 && l.size() == count, EAPIERROR,
              "Not enough spare disks: " + count + " wanted, " + l.size() + " available");
        return l;
    }

    /** Puts disks into the plex's RAID groups: a group holds raidsize disks, parity first. */
    static void place(String a, String plex, List<String> disks) throws IOException {
        int size = (int) num(AGGR_OPTS + a + ".raidsize");
        boolean dp = "raid_dp".equals(get(AGGR_OPTS + a + ".raidtype"));
        TreeSet<String> rgs = raidGroups(a, plex);
        int rg = rgs.isEmpty() ? 0 : Integer.parseInt(rgs.last().substring(2));
        int inLast = 0;
        for (String d : disksOf(a, plex))
            if (("rg" + rg).equals(disk(d, "rg")))
                inLast++;
        for (String d : disks) {
            if (inLast == size) {
                rg++;
                inLast = 0;
            }
            put(DISKS + d + ".aggr", a);
            put(DISKS + d + ".plex", plex);
            put(DISKS + d + ".rg", "rg" + rg);
            put(DISKS + d + ".raid", inLast == 0 ? "parity" : dp && inLast == 1 ? "dparity" : "data");
            inLast++;
        }
    }

    /** Creates an aggregate, or a traditional volume when trad. */
    public static synchronized int create(String name, boolean trad, List<String> named, int count, long diskSize,
                                          int raidsize, String raidtype, String lang) throws Refused, IOException {
        checkNew(name);
        if (raidtype == null)
            raidtype = get("options.raid.default_raidtype");
        if (raidsize <= 0)
            raidsize = raidtype.equals("raid_dp") ? 16 : 8;
        int min = raidtype.equals("raid_dp") ? 3 : 2;
        check(raidsize >= min && raidsize <= 28, 13045, "Invalid RAID group size " + raidsize);
        List<String> disks = pick(named, count, diskSize);
        check(disks.size() >= min, EAPIERROR, raidtype + " needs at least " + min + " disks");
        put(AGGRS + name + ".type", trad ? "trad" : "aggr");
        put(AGGRS + name + ".state", "online");
        put(AGGRS + name + ".uuid", java.util.UUID.randomUUID());
        put(AGGRS + name + ".plex.plex0.state", "online");
        for (String o : new String[] { "nosnap=off", "snapmirrored=off", "root=false", "raidtype=" + raidtype,
                                       "raidsize=" + raidsize, "ignore_inconsistent=off", "resyncsnaptime=60" })
            put(AGGR_OPTS + name + "." + o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        place(name, "plex0", disks);
        if (trad)
            newVol(name, "trad", name, aggrSize(name), lang, null);
        else
            commit();
        return disks.size();
    }

    /** Creates a flexible volume of bytes in aggregate a. */
    public static synchronized void createFlex(String name, String a, long bytes, String lang, String guarantee)
        throws Refused, IOException {
        checkNew(name);
        check(isAggr(a) && "aggr".equals(aggr(a, "type")), EVOLUMEDOESNOTEXIST, "No aggregate named " + a);
        check("online".equals(aggr(a, "state")), EVOLUMEOFFLINE, "Aggregate " + a + " is not online");
        check(bytes >= 20 << 20, EVOLUMEDISKSIZEINVALID, "The size of a flexible volume must be at least 20m");
        check(bytes <= aggrSize(a) - aggrUsed(a), EVOLUMEDISKSIZEINVALID,
              "Not enough space in aggregate " + a + " for a volume of " + size(bytes));
        newVol(name, "flex", a, bytes, lang, guarantee);
    }

    static void newVol(String v, String type, String a, long bytes, String lang, String guarantee) throws IOException {
        long fsid = 0;
        for (String o : vols())
            fsid = Math.max(fsid, num(VOLS + o + ".fsid"));
        put(VOLS + v + ".type", type);
        put(VOLS + v + ".aggr", a);
        put(VOLS + v + ".state", "online");
        put(VOLS + v + ".fsid", fsid + 1);
        put(VOLS + v + ".uuid", java.util.UUID.randomUUID());
        put(VOLS + v + ".lang", lang == null || lang.isEmpty() ? vol(rootVol(), "lang") : lang);
        put(VOLS + v + ".sizetotal.bytes", bytes);
        put(VOLS + v + ".sizeused.bytes", 0);
        put(VOLS + v + ".filestotal", Math.max(bytes / 32768, 256));
        put(VOLS + v + ".filesused", 96);
        put(VOLS + v + ".snap.reserve", 20);
        put(VOLS + v + ".snap.sched", "0 2 6@8,12,16,20");
        put(VOLS + v + ".quota", "off");
        for (String o : new String[] { "root=false", "nosnap=off", "nosnapdir=off", "minra=off", "no_atime_update=off",
                                       "nvfail=off", "snapmirrored=off", "create_ucode=off", "convert_ucode=off",
                                       "maxdirsize=10470", "fs_size_fixed=off", "fractional_reserve=100", "create_reserved=on" })
            put(VOL_OPTS + v + "." + o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        if (type.equals("flex"))
            put(VOL_OPTS + v + ".guarantee", guarantee == null ? "volume" : guarantee);
        new File("/vol/" + v).mkdirs();
        commit();
    }

    static String rootVol() {
        return get("status.wafl.rootvolume");
    }

    /** Adds disks to an aggregate or traditional volume. */
    public static synchronized int add(String a, List<String> named, int count, long diskSize) throws Refused, IOException {
        check(isAggr(a), EVOLUMEDOESNOTEXIST, "No aggregate or traditional volume named " + a);
        check("online".equals(aggr(a, "state")), EVOLUMEOFFLINE, a + " is not online");
        List<String> disks = pick(named, count, diskSize);
        for (String p : plexes(a)) {
            place(a, p, p.equals("plex0") ? disks : pick(null, disks.size(), 0));
            if (!p.equals("plex0"))
                break;
        }
        if (isVol(a))
            put(VOLS + a + ".sizetotal.bytes", aggrSize(a));
        commit();
        return disks.size();
    }

    /** Sets a flexible volume's size: n, +n or -n with units. */
    public static synchronized long resize(String v, String newSize) throws Refused, IOException {
        check(isVol(v), EVOLUMEDOESNOTEXIST, "No volume named " + v);
        long cur = num(VOLS + v + ".sizetotal.bytes");
        if (newSize == null)
            return cur;
        check(!isTrad(v), EAPIERROR, "Volume " + v + " is a traditional volume; its size is that of its disks");
        long b = newSize.startsWith("+") ? cur + bytes(newSize.substring(1))
            : newSize.startsWith("-") ? cur - bytes(newSize.substring(1)) : bytes(newSize);
        String a = vol(v, "aggr");
        check(b >= num(VOLS + v + ".sizeused.bytes") && b >= 20 << 20, EVOLUMEDISKSIZEINVALID, "New size is too small");
        check(b - cur <= aggrSize(a) - aggrUsed(a), EVOLUMEDISKSIZEINVALID, "Not enough space in aggregate " + a);
        put(VOLS + v + ".sizetotal.bytes", b);
        commit();
        return b;
    }

    /** online, restricted or offline: a volume, an aggregate or a plex (aggr/plex). */
    public static synchronized void state(String name, String state, boolean aggregate) throws Refused, IOException {
        name = name.startsWith("/") ? name.substring(1) : name;
        int slash = name.indexOf('/');
        if (slash > 0) {
            String a = name.substring(0, slash), p = name.substring(slash + 1);
            check(plexes(a).contains(p), EVOLUMEDOESNOTEXIST, "No plex named " + name);
            check(state.equals("online") || plexes(a).size() > 1, EAPIERROR, "Cannot take the only plex of " + a + " offline");
            put(AGGRS + a + ".plex." + p + ".state", state);
            commit();
            return;
        }
        check(aggregate ? isAggr(name) : isVol(name), EVOLUMEDOESNOTEXIST,
              "No " + (aggregate ? "aggregate" : "volume") + " named " + name + " exists");
        check(state.equals("online") || !name.equals(rootVol()) && !"true".equals(get(AGGR_OPTS + name + ".root")),
              EVOLUMEBUSY, "Cannot take the root volume " + name + " " + state);
        if (aggregate && !"trad".equals(aggr(name, "type"))) {
            for (String v : volsOf(name))
                check(state.equals("online") || !"online".equals(vol(v, "state")), EVOLUMEBUSY,
                      "Aggregate " + name + " holds the online volume " + v);
        } else if (!aggregate && !isTrad(name))
            check(!state.equals("online") || "online".equals(aggr(vol(name, "aggr"), "state")), EVOLUMEOFFLINE,
                  "The aggregate of " + name + " is not online");
        if (isVol(name))
            put(VOLS + name + ".state", state);
        if (isAggr(name))
            put(AGGRS + name + ".state", state);
        commit();
    }

    /** Destroys an offline volume, aggregate or plex. */
    public static synchronized void destroy(String name, boolean aggregate) throws Refused, IOException {
        name = name.startsWith("/") ? name.substring(1) : name;
        int slash = name.indexOf('/');
        if (slash > 0) {
            String a = name.substring(0, slash), p = name.substring(slash + 1);
            check(plexes(a).contains(p) && plexes(a).size() > 1, EVOLUMEDOESNOTEXIST, "No mirror plex named " + name);
            for (String d : disksOf(a, p))
                spare(d);
            Registry.deleteAndNoCommit(AGGRS + a + ".plex." + p + ".state");
            commit();
            return;
        }
        check(aggregate ? isAggr(name) : isVol(name), EVOLUMEDOESNOTEXIST,
              "No " + (aggregate ? "aggregate" : "volume") + " named " + name + " exists");
        check(!"online".equals(aggregate ? aggr(name, "state") : vol(name, "state")), EVOLUMEBUSY,
              (aggregate ? "Aggregate " : "Volume ") + name + " is online; take it offline first");
        check(!aggregate || volsOf(name).isEmpty() || "trad".equals(aggr(name, "type")), EVOLUMEBUSY,
              "Aggregate " + name + " holds volumes");
        if (isAggr(name)) {
            for (String d : disksOf(name, null))
                spare(d);
            drop(AGGRS + name + ".");
            drop(AGGR_OPTS + name + ".");
        }
        if (isVol(name)) {
            drop(VOLS + name + ".");
            drop(VOL_OPTS + name + ".");
            try (Stream<Path> all = Files.walk(Path.of("/vol/" + name))) {
                all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException e) {
            }
        }
        commit();
    }

    static void spare(String d) throws IOException {
        for (String f : new String[] { "aggr", "plex", "rg" })
            if (disk(d, f) != null)
                Registry.deleteAndNoCommit(DISKS + d + "." + f);
        put(DISKS + d + ".raid", "spare");
    }

    static void drop(String prefix) throws IOException {
        for (String k : Registry.keys(prefix))
            Registry.deleteAndNoCommit(k);
    }

    /** Moves the keys under from to to. */
    static void move(String from, String to) throws IOException {
        for (String k : Registry.keys(from)) {
            put(to + k.substring(from.length()), get(k));
            Registry.deleteAndNoCommit(k);
        }
    }

    public static synchronized void rename(String old, String name, boolean aggregate) throws Refused, IOException {
        check(aggregate ? isAggr(old) : isVol(old), EVOLUMEDOESNOTEXIST,
              "No " + (aggregate ? "aggregate" : "volume") + " named " + old + " exists");
        checkNew(name);
        if (isAggr(old)) {
            move(AGGRS + old + ".", AGGRS + name + ".");
            move(AGGR_OPTS + old + ".", AGGR_OPTS + name + ".");
            for (String d : disksOf(old, null))
                put(DISKS + d + ".aggr", name);
            for (String v : volsOf(old))
                put(VOLS + v + ".aggr", name);
        }
        if (isVol(old)) {
            move(VOLS + old + ".", VOLS + name + ".");
            move(VOL_OPTS + old + ".", VOL_OPTS + name + ".");
            if (old.equals(rootVol()))
                put("status.wafl.rootvolume", name);
            new File("/vol/" + old).renameTo(new File("/vol/" + name));
        }
        commit();
    }

    /** Adds a second plex of as many spares as the first holds. */
    public static synchronized void mirror(String a, List<String> named) throws Refused, IOException {
        check(isAggr(a), EVOLUMEDOESNOTEXIST, "No aggregate named " + a);
        check(plexes(a).size() == 1, EAPIERROR, a + " is already mirrored");
        check(Commands.hasLicence("syncmirror_local"), 13008, "syncmirror_local is not licensed");
        List<String> disks = pick(named, disksOf(a, null).size(), 0);
        check(disks.size() == disksOf(a, null).size(), EAPIERROR, "A mirror needs " + disksOf(a, null).size() + " disks");
        put(AGGRS + a + ".plex.plex1.state", "online");
        place(a, "plex1", disks);
        commit();
    }

    /** Splits a plex off its mirrored aggregate into a new one. */
    public static synchronized void split(String plex, String name) throws Refused, IOException {
        plex = plex.startsWith("/") ? plex.substring(1) : plex;
        int slash = plex.indexOf('/');
        check(slash > 0 && plexes(plex.substring(0, slash)).size() > 1, EVOLUMEDOESNOTEXIST, "No mirror plex named " + plex);
        String a = plex.substring(0, slash), p = plex.substring(slash + 1);
        checkNew(name);
        for (String k : Registry.keys(AGGR_OPTS + a + "."))
            put(AGGR_OPTS + name + k.substring(AGGR_OPTS.length() + a.length()), get(k));
        put(AGGR_OPTS + name + ".root", "false");
        put(AGGRS + name + ".type", aggr(a, "type"));
        put(AGGRS + name + ".state", "online");
        put(AGGRS + name + ".uuid", java.util.UUID.randomUUID());
        put(AGGRS + name + ".plex.plex0.state", "online");
        Registry.deleteAndNoCommit(AGGRS + a + ".plex." + p + ".state");
        for (String d : disksOf(a, p)) {
            put(DISKS + d + ".aggr", name);
            put(DISKS + d + ".plex", "plex0");
        }
        if (isTrad(a))
            newVol(name, "trad", name, aggrSize(name), vol(a, "lang"), null);
        commit();
    }

    /** Fails a disk; a spare takes its place in its RAID group. */
    public static synchronized void fail(String d) throws Refused, IOException {
        check(disk(d, "raid") != null, EAPIERROR, "Disk " + d + " not found");
        check(!"broken".equals(disk(d, "raid")), EAPIERROR, "Disk " + d + " is already failed");
        String a = disk(d, "aggr");
        if (a != null) {
            List<String> spares = spares();
            if (spares.isEmpty())
                put(AGGRS + a + ".degraded", "true");
            else {
                String s = spares.get(0);
                for (String f : new String[] { "aggr", "plex", "rg", "raid" })
                    put(DISKS + s + "." + f, disk(d, f));
            }
        }
        spare(d);
        put(DISKS + d + ".raid", "broken");
        commit();
    }

    /** Removes a spare or failed disk from the filer. */
    public static synchronized void remove(String d) throws Refused, IOException {
        check(disk(d, "raid") != null, EAPIERROR, "Disk " + d + " not found");
        check("spare".equals(disk(d, "raid")) || "broken".equals(disk(d, "raid")), EAPIERROR,
              "Disk " + d + " is in use: only spare and failed disks can be removed");
        drop(DISKS + d + ".");
        commit();
    }

    public static synchronized void unfail(String d) throws Refused, IOException {
        check("broken".equals(disk(d, "raid")), EAPIERROR, "Disk " + d + " is not a failed disk");
        put(DISKS + d + ".raid", "spare");
        commit();
    }

    // the console's vol, aggr and disk

    static int vol(String[] argv, Session s) throws IOException {
        return volOrAggr(argv, s, false);
    }

    static int aggr(String[] argv, Session s) throws IOException {
        return volOrAggr(argv, s, true);
    }

    static int volOrAggr(String[] argv, Session s, boolean aggregate) throws IOException {
        String what = aggregate ? "Aggregate" : "Volume";
        if (argv.length < 2) {
            s.err.println("usage: " + argv[0] + " create|add|rename|online|restrict|offline|destroy|options|lang|"
                          + "mirror|split|size|status ...");
            return 2;
        }
        String name = argv.length > 2 ? argv[2] : null;
        try {
            switch (argv[1]) {
            case "status":
                return status(name, s, aggregate, argv[0]);
            case "create":
            case "add": {
                int raidsize = 0, count = 0;
                long diskSize = 0;
                String raidtype = null, lang = null;
                boolean mirrored = false;
                List<String> named = new ArrayList<>();
                for (int i = 3; i < argv.length; i++) {
                    if (argv[i].equals("-r"))
                        raidsize = Integer.parseInt(argv[++i]);
                    else if (argv[i].equals("-t"))
                        raidtype = argv[++i];
                    else if (argv[i].equals("-l"))
                        lang = argv[++i];
                    else if (argv[i].equals("-d"))
                        while (i + 1 < argv.length)
                            named.add(argv[++i]);
                    else if (argv[i].matches("[0-9]+(@[0-9]+[gG]?)?")) {
                        String[] n = argv[i].split("@");
                        count = Integer.parseInt(n[0]);
                        diskSize = n.length > 1 ? bytes(n[1].replaceAll("[gG]$", "") + "g") : 0;
                    } else if (argv[i].equals("-m"))
                        mirrored = true;   // SyncMirror: a second plex of as many disks
                    else if (!argv[i].equals("-f")) {
                        s.err.println(argv[0] + " " + argv[1] + ": unknown argument " + argv[i]);
                        return 2;
                    }
                }
                if (argv[1].equals("create")) {
                    check(!mirrored || Commands.hasLicence("syncmirror_local"), 13008, "syncmirror_local is not licensed");
                    int n = create(name, !aggregate, named, count, diskSize, raidsize, raidtype, lang);
                    if (mirrored)
                        mirror(name, new ArrayList<>());
                    s.out.println("Creation of " + what.toLowerCase() + " '" + name + "' with " + n + " disks was completed.");
                } else {
                    int n = add(name, named, count, diskSize);
                    s.out.println("Addition of " + n + " disks to the " + what.toLowerCase() + " was completed.");
                }
                return 0;
            }
            case "rename":
                rename(name, argv[3], aggregate);
                s.out.println("'" + name + "' renamed to '" + argv[3] + "', you may need to update /etc/exports.");
                return 0;
            case "online":
            case "offline":
            case "restrict":
                state(name, argv[1].equals("restrict") ? "restricted" : argv[1], aggregate);
                s.out.println(what + " '" + name + "' is now " + (argv[1].equals("restrict") ? "restricted" : argv[1]) + ".");
                return 0;
            case "destroy":
                destroy(name, aggregate);
                s.out.println(what + " '" + name + "' destroyed.");
                return 0;
            case "mirror": {
                List<String> named = new ArrayList<>();
                for (int i = 4; i < argv.length; i++)
                    named.add(argv[i]);
                mirror(name, named);
                return 0;
            }
            case "split":
                split(name, argv[3]);
                s.out.println("Splitting of plex '" + name + "' into " + what.toLowerCase() + " '" + argv[3] + "' completed.");
                return 0;
            case "size": {
                long b = resize(name, argv.length > 3 ? argv[3] : null);
                s.out.println("vol size: Flexible volume '" + name + "' has size " + size(b) + ".");
                return 0;
            }
            case "lang":
                check(isVol(name), EVOLUMEDOESNOTEXIST, "No volume named " + name + " exists.");
                if (argv.length > 3) {
                    put(VOLS + name + ".lang", argv[3]);
                    commit();
                } else
                    s.out.println("Volume language is " + vol(name, "lang") + " (" + get("etc.lang.description." + vol(name, "lang")) + ")");
                return 0;
            case "options": {
                String prefix = (aggregate ? AGGR_OPTS : VOL_OPTS) + name + ".";
                check(aggregate ? isAggr(name) : isVol(name), EVOLUMEDOESNOTEXIST, "No " + what.toLowerCase() + " named " + name + " exists.");
                if (argv.length == 4 && argv[3].equals("root")) {
                    put(prefix + "root", "true");
                    commit();
                    s.out.println(what + " '" + name + "' will become the root volume at the next boot.");
                } else if (argv.length > 4) {
                    check(get(prefix + argv[3]) != null, EAPIERROR, "Unknown option " + argv[3]);
                    put(prefix + argv[3], argv[4]);
                    commit();
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (String k : Registry.keys(prefix))
                        sb.append(sb.length() == 0 ? "" : ", ").append(k.substring(prefix.length())).append("=").append(get(k));
                    s.out.println(sb);
                }
                return 0;
            }
            default:
                s.err.println(argv[0] + ": unknown command " + argv[1]);
                return 2;
            }
        } catch (Refused e) {
            s.err.println(argv[0] + " " + argv[1] + ": " + e.getMessage());
            return 1;
        }
    }

    static int status(String name, Session s, boolean aggregate, String cmd) {
        TreeSet<String> list = aggregate ? aggrs() : vols();
        if (name != null && !list.contains(name)) {
            s.err.println(cmd + " status: No " + (aggregate ? "aggregate" : "volume") + " named " + name + " exists.");
            return 1;
        }
        s.out.printf("%16s %-10s %-24s %s%n", aggregate ? "Aggr" : "Volume", "State", "Status", "Options");
        for (String n : list)
            if (name == null || n.equals(name)) {
                String a = aggregate ? n : vol(n, "aggr");
                String status = raidStatus(a).replace(", normal", "") + ", " + (aggregate ? aggr(n, "type") : vol(n, "type"));
                boolean root = "true".equals(get((aggregate ? AGGR_OPTS : VOL_OPTS) + n + ".root"));
                s.out.printf("%16s %-10s %-24s %s%n", n, aggregate ? aggr(n, "state") : vol(n, "state"), status, root ? "root" : "");
            }
        return 0;
    }

    static int disk(String[] argv, Session s) throws IOException {
        List<String> args = new ArrayList<>();
        for (int i = 2; i < argv.length; i++)
            if (!argv[i].equals("-f"))
                args.add(argv[i]);
        String d = args.isEmpty() ? null : args.get(0);
        try {
            switch (argv.length > 1 ? argv[1] : "") {
            case "fail":
                fail(d);
                s.out.println("disk fail: Disk " + d + " was failed.");
                return 0;
            case "remove":
                remove(d);
                s.out.println("disk remove: Disk " + d + " was removed.");
                return 0;
            case "unfail":
                unfail(d);
                s.out.println("disk unfail: Disk " + d + " is now a spare.");
                return 0;
            case "scrub":
                s.out.println("disk scrub: " + ("stop".equals(d) ? "stopped" : "started") + ".");
                return 0;
            case "swap":
                s.out.println("Please pull out or insert a disk now. The SCSI bus has been prepared.");
                return 0;
            case "unswap":
                s.out.println("disk unswap: The SCSI bus has been restored.");
                return 0;
            case "show":
                for (String n : disks())
                    s.out.printf("%-10s %-8s %-8s %s%n", n, disk(n, "raid"), disk(n, "aggr") == null ? "" : disk(n, "aggr"),
                                 disk(n, "serial"));
                return 0;
            default:
                s.err.println("usage: disk fail|remove|unfail|scrub|swap|unswap|show ...");
                return 2;
            }
        } catch (Refused e) {
            s.err.println("disk " + argv[1] + ": " + e.getMessage());
            return 1;
        }
    }

    /** maxfiles [-f] <vol> [count] */
    static int maxfiles(String[] argv, Session s) throws IOException {
        int i = argv.length > 1 && argv[1].equals("-f") ? 2 : 1;
        String v = argv.length > i ? volName(argv[i]) : null;
        if (v == null || !isVol(v)) {
            s.err.println("maxfiles: No volume named " + (v == null ? "" : v) + " exists.");
            return 1;
        }
        if (argv.length > i + 1) {
            long n = Long.parseLong(argv[i + 1]);
            if (n < num(VOLS + v + ".filesused")) {
                s.err.println("maxfiles: The new maximum number of files is smaller than the number of files in use.");
                return 1;
            }
            put(VOLS + v + ".filestotal", n);
            commit();
        } else
            s.out.println("Volume " + v + ": maximum number of files is currently " + vol(v, "filestotal") + ".");
        return 0;
    }

    static String volName(String path) {
        return path.startsWith("/vol/") ? path.substring(5) : path.startsWith("/") ? path.substring(1) : path;
    }

    /** Writes the model, with the disk counters the SNMP agent serves. */
    static void commit() throws IOException {
        int total = 0, failed = 0, spare = 0;
        for (String d : disks()) {
            total++;
            failed += "broken".equals(disk(d, "raid")) ? 1 : 0;
            spare += "spare".equals(disk(d, "raid")) ? 1 : 0;
        }
        put(SNMP_DISKS + "1.0", total);
        put(SNMP_DISKS + "7.0", failed);
        put(SNMP_DISKS + "8.0", spare);
        Registry.commit(null);
    }
}
