/*
 * ONTAP stand-in: the bodies of netapp.cmds.ndmpc.metadata.NdmpMetaDDateFile's natives: the records of ndmpcopy's
 * dump-dates file, a line each: the dump name's hash (hex), level, date (level << 32 | time), name, valid. A record's
 * offset is its line.
 */
package ontap.natives;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

public class NdmpMetaDDateFile {
    static int fds = 1;

    static synchronized int open() {
        return fds++;
    }

    static List<String[]> lines() throws IOException {
        List<String[]> l = new ArrayList<>();
        Path p = Path.of(NdmpMetaFileFactory.file());
        if (Files.exists(p))
            for (String s : Files.readAllLines(p))
                l.add(s.split(" ", 5));
        return l;
    }

    static Object get(Object o, String f) throws ReflectiveOperationException {
        return o.getClass().getField(f).get(o);
    }

    static String hash(Object r) throws ReflectiveOperationException {
        byte[] h = (byte[]) get(r, "dumpPathHash");
        int n = (Integer) get(r, "pathSize");
        return HexFormat.of().formatHex(h, 0, Math.min(n, h.length));
    }

    /** The record of line i, a new object of pattern's class. */
    static Object record(Object pattern, String[] l, int i) throws ReflectiveOperationException {
        Object r = pattern.getClass().getConstructor().newInstance();
        byte[] h = HexFormat.of().parseHex(l[0]);
        r.getClass().getField("dumpPathHash").set(r, h);
        r.getClass().getField("pathSize").set(r, h.length);
        r.getClass().getField("dumpLevel").set(r, Integer.parseInt(l[1]));
        r.getClass().getField("dumpDate").set(r, Long.parseLong(l[2]));
        r.getClass().getField("dumpName").set(r, l[3]);
        r.getClass().getField("validFlag").set(r, Boolean.parseBoolean(l[4]));
        r.getClass().getField("fileOffset").set(r, (long) i);
        return r;
    }

    /** The newest valid record of pattern's dump at a lower level: the base of a dump at pattern's level. */
    public static Object fFind(Object self, int fd, Object pattern) throws Exception {
        return find(pattern, false);
    }

    /** The valid record of pattern's dump at its level. */
    public static Object fFindMatch(Object self, int fd, Object pattern) throws Exception {
        return find(pattern, true);
    }

    static Object find(Object pattern, boolean sameLevel) throws Exception {
        List<String[]> l = lines();
        int level = (Integer) get(pattern, "dumpLevel"), found = -1;
        for (int i = 0; i < l.size(); i++) {
            String[] r = l.get(i);
            int lv = Integer.parseInt(r[1]);
            if (r[0].equals(hash(pattern)) && Boolean.parseBoolean(r[4]) && (sameLevel ? lv == level : lv < level)
                && (found < 0 || Long.parseLong(r[2]) >= Long.parseLong(l.get(found)[2])))
                found = i;
        }
        return found < 0 ? null : record(pattern, l.get(found), found);
    }

    /** Writes the record at its offset, or appends it (offset -1); the length written. */
    public static int fWrite(Object self, int fd, Object r) throws Exception {
        List<String[]> l = lines();
        String[] line = { hash(r), get(r, "dumpLevel").toString(), get(r, "dumpDate").toString(),
                          String.valueOf(get(r, "dumpName")).replace(' ', '_'), get(r, "validFlag").toString() };
        long at = (Long) get(r, "fileOffset");
        if (at >= 0 && at < l.size())
            l.set((int) at, line);
        else
            l.add(line);
        List<String> out = new ArrayList<>();
        for (String[] s : l)
            out.add(String.join(" ", s));
        Files.write(Path.of(NdmpMetaFileFactory.file()), out);
        return String.join(" ", line).length();
    }

    public static Object fRead(Object self, int fd) {
        return null;
    }

    public static void fClose(Object self, int fd) {
    }

    public static long fSeek(Object self, int fd, int offset) {
        return 0;
    }
}
