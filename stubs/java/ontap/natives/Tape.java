/*
 * ONTAP stand-in: the natives of netapp.device.Tape (and the drive side of TapeInputStream,
 * TapeOutputStream and Scsi), a virtual tape library. Its drives and media changers are the
 * registry's status.tape.<dev>.{model,electrical,serial,medium,reserved} (st<i> a drive, mc<i> a
 * changer with status.tape.mc<i>.slots and .slot.<k> = the cartridge in slot k). A cartridge is
 * the file /etc/tapes/<name>: records (an int length, then the bytes) and filemarks (an int 0),
 * up to status.tapes.<name>.capacity bytes; status.tapes.<name>.write_protected = true protects it.
 * A drive is opened as [n|u]rst<i><l|m|h|a> or [n|u]r.<electrical name>.<l|m|h|a>: r rewinds on
 * close, nr doesn't, ur rewinds and unloads. netapp.device's classes may come from any class
 * loader (JAF's), so they are made and read through reflection.
 */
package ontap.natives;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tape {
    static final int EIO = 5, EBUSY = 16, ENODEV = 19, RESERVATION_CONFLICT = 129;
    static final int BLANK_TAPE_ERR = 43, PHYSICAL_EOT_ERR = 44, BOT_ERR = 45, TAPE_NOT_LOADED_ERR = 47;
    static final long CAPACITY = 64 << 20;
    static final Pattern DEVICE = Pattern.compile("([nu]?)r(?:st(\\d+)|\\.(.+)\\.)([lmha])");
    static final String[] DENSITY = { "l", "LTO-1 (100GB)", "m", "LTO-2 (200GB)", "h", "LTO-3 (400GB)", "a", "auto" };

    /** A drive: its cartridge's records and filemarks, and where the head is. */
    static class Drive {
        final String dev;
        String medium;
        final List<long[]> entries = new ArrayList<>();   // offset of the data, length (0 = filemark)
        int pos, fileno, blockno, resid;
        boolean eom, written, online = true;
        int mode;                                          // 0 rewind, 1 no rewind, 2 unload
        boolean readOnly;

        Drive(String dev) {
            this.dev = dev;
        }

        File file() {
            return new File(System.getProperty("ontap.tapes", "/etc/tapes"), medium);
        }

        boolean writeProtected() {
            return "true".equals(Registry.getOrNull("status.tapes." + medium + ".write_protected"));
        }

        long capacity() {
            String c = Registry.getOrNull("status.tapes." + medium + ".capacity");
            return c == null ? CAPACITY : Long.parseLong(c);
        }

        /** Reads the cartridge's records and filemarks. */
        void load() throws IOException {
            entries.clear();
            File f = file();
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
                for (long at = 0; at + 4 <= r.length();) {
                    r.seek(at);
                    int len = r.readInt();
                    entries.add(new long[] { at + 4, len });
                    at += 4 + len;
                }
            }
        }

        long end(int upTo) {
            return upTo == 0 ? 0 : entries.get(upTo - 1)[0] + entries.get(upTo - 1)[1];
        }

        /** Writes a record (or a filemark when data is null) at the head; what lay beyond is gone. */
        boolean write(byte[] data, int off, int len) throws IOException {
            long at = end(pos);
            if (at + 4 + len > capacity()) {
                eom = true;
                return false;
            }
            try (RandomAccessFile r = new RandomAccessFile(file(), "rw")) {
                r.setLength(at);
                r.seek(at);
                r.writeInt(data == null ? 0 : len);
                if (data != null)
                    r.write(data, off, len);
            }
            while (entries.size() > pos)
                entries.remove(entries.size() - 1);
            entries.add(new long[] { at + 4, data == null ? 0 : len });
            pos++;
            if (data == null) {
                fileno++;
                blockno = 0;
            } else
                blockno++;
            written = data != null;
            return true;
        }

        void rewind() {
            pos = fileno = blockno = 0;
            eom = false;
        }
    }

    static final Map<String, Drive> drives = new TreeMap<>();
    static final Map<Object, Drive> open = new IdentityHashMap<>();

    static String reg(String dev, String field) {
        return Registry.getOrNull("status.tape." + dev + "." + field);
    }

    /** The devices of a kind (st or mc) in order. */
    static List<String> devices(String kind) {
        List<String> l = new ArrayList<>();
        for (int i = 0; reg(kind + i, "model") != null; i++)
            l.add(kind + i);
        return l;
    }

    /** The drive a device name opens, or null. */
    static synchronized Drive drive(String name) {
        Matcher m = DEVICE.matcher(name == null ? "" : name);
        if (!m.matches())
            return null;
        String dev = null;
        if (m.group(2) != null)
            dev = "st" + m.group(2);
        else
            for (String d : devices("st"))
                if (m.group(3).equals(reg(d, "electrical")))
                    dev = d;
        if (dev == null || reg(dev, "model") == null)
            return null;
        Drive d = drives.computeIfAbsent(dev, Drive::new);
        d.mode = m.group(1).equals("n") ? 1 : m.group(1).equals("u") ? 2 : 0;
        return d;
    }

    // reflection on the caller's netapp.device classes

    static Object get(Object o, String field) {
        try {
            return field(o.getClass(), field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String field, Object value) {
        try {
            field(o.getClass(), field).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        throw new NoSuchFieldException(name);
    }

    /** A new object of the netapp.device class of that simple name, from the loader of the native's caller. */
    static Object make(ClassLoader loader, String simpleName, Object... fields) {
        try {
            Class<?> c = Class.forName("netapp.device." + simpleName, true, loader);
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (int i = 0; i < fields.length; i += 2)
                set(o, (String) fields[i], fields[i + 1]);
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The loader of the netapp.device class whose static native called. */
    static ClassLoader caller() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
            .walk(s -> s.filter(f -> f.getClassName().startsWith("netapp.device.")).findFirst()).get()
            .getDeclaringClass().getClassLoader();
    }

    // the natives of netapp.device.Tape

    public static synchronized int tapeOpen0(Object self, int flag, String name) throws IOException {
        Drive d = drive(name);
        if (d == null)
            return ENODEV;
        if (open.containsValue(d))
            return EBUSY;
        String reserved = reg(d.dev, "reserved");
        if (reserved != null && !reserved.isEmpty())
            return RESERVATION_CONFLICT;
        String medium = reg(d.dev, "medium");
        if (medium == null || medium.isEmpty())
            return EIO;
        if (!medium.equals(d.medium)) {
            d.medium = medium;
            d.rewind();
        }
        d.load();
        d.pos = Math.min(d.pos, d.entries.size());
        d.online = true;
        d.written = false;
        d.readOnly = (flag & 1) != 0;
        open.put(get(self, "fd"), d);
        return 0;
    }

    public static synchronized void tapeClose0(Object self) throws IOException {
        Object fd = get(self, "fd");
        Drive d = fd == null ? null : open.remove(fd);
        if (d == null)
            return;
        if (d.written)
            d.write(null, 0, 0);
        if (d.mode != 1)
            d.rewind();
        if (d.mode == 2)
            d.online = false;
    }

    /** WEOF, FSF, BSF, FSR, BSR, REWIND, OFFLINE, ERASE, EOM, CLEAR_WR_FLAG: 0, or -1 with the error in self. */
    public static synchronized int tapeIoctl0(Object self, int cmd, int count, Object fd) throws IOException {
        Drive d = open.get(fd);
        if (d == null)
            return fail(self, 0, "Tape device not opened");
        d.resid = 0;
        set(self, "detailedError", 0);
        switch (cmd) {
        case 0:                                     // write filemarks
            if (d.readOnly || d.writeProtected())
                return fail(self, 0, "Tape is write protected or opened read only");
            for (int i = 0; i < count; i++)
                if (!d.write(null, 0, 0)) {
                    d.resid = count - i;
                    return fail(self, PHYSICAL_EOT_ERR, "End of tape");
                }
            d.written = false;
            return 0;
        case 1:                                     // forward over filemarks
            for (d.resid = count; d.resid > 0; d.pos++) {
                if (d.pos >= d.entries.size())
                    return fail(self, BLANK_TAPE_ERR, "Blank tape: no more filemarks");
                d.blockno++;
                if (d.entries.get(d.pos)[1] == 0) {
                    d.resid--;
                    d.fileno++;
                    d.blockno = 0;
                }
            }
            return 0;
        case 2:                                     // back over filemarks, to their beginning-of-tape side
            for (d.resid = count; d.resid > 0;) {
                if (d.pos == 0)
                    return fail(self, BOT_ERR, "Beginning of tape");
                d.pos--;
                if (d.entries.get(d.pos)[1] == 0) {
                    d.resid--;
                    d.fileno--;
                }
            }
            d.blockno = 0;
            for (int i = d.pos - 1; i >= 0 && d.entries.get(i)[1] != 0; i--)
                d.blockno++;
            return 0;
        case 3:                                     // forward over records, stopping at a filemark
            for (d.resid = count; d.resid > 0; d.resid--, d.pos++, d.blockno++) {
                if (d.pos >= d.entries.size())
                    return fail(self, BLANK_TAPE_ERR, "Blank tape");
                if (d.entries.get(d.pos)[1] == 0) {
                    d.pos++;
                    d.fileno++;
                    d.blockno = 0;
                    return fail(self, 0, "Filemark encountered");
                }
            }
            return 0;
        case 4:                                     // back over records, stopping at a filemark
            for (d.resid = count; d.resid > 0; d.resid--) {
                if (d.pos == 0)
                    return fail(self, BOT_ERR, "Beginning of tape");
                if (d.entries.get(d.pos - 1)[1] == 0)
                    return fail(self, 0, "Filemark encountered");
                d.pos--;
                d.blockno--;
            }
            return 0;
        case 6:                                     // rewind and unload
            d.online = false;
        case 5:
            d.rewind();
            return 0;
        case 7:                                     // erase from the head on
            if (d.readOnly || d.writeProtected())
                return fail(self, 0, "Tape is write protected or opened read only");
            new RandomAccessFile(d.file(), "rw").setLength(d.end(d.pos));
            d.load();
            return 0;
        case 9:                                     // to the end of the recorded data
            while (d.pos < d.entries.size()) {
                d.blockno++;
                if (d.entries.get(d.pos++)[1] == 0) {
                    d.fileno++;
                    d.blockno = 0;
                }
            }
            return 0;
        case 10:
            d.written = false;
            return 0;
        default:
            return fail(self, 0, "Unknown tape operation " + cmd);
        }
    }

    static int fail(Object self, int detailed, String msg) {
        set(self, "detailedError", detailed);
        set(self, "errorMsg", msg);
        return -1;
    }

    public static synchronized Object tapeStat0(Object self, Object fd) {
        Drive d = fd == null ? null : open.get(fd);
        try {
            Class<?> c = Class.forName("netapp.device.TapeStatus", true, self.getClass().getClassLoader());
            Constructor<?> k;
            if (d == null) {
                k = c.getDeclaredConstructor(int.class, String.class);
                k.setAccessible(true);
                return k.newInstance(EIO, "Tape device not opened");
            }
            k = c.getDeclaredConstructor(String.class, int.class, int.class, int.class, boolean.class, boolean.class,
                                         boolean.class, int.class, boolean.class, boolean.class);
            k.setAccessible(true);
            return k.newInstance(d.dev, d.fileno, d.blockno, d.resid, d.writeProtected(), d.mode == 2, d.mode != 1, 0,
                                 d.online, d.eom);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized int tapeExecute0(Object self, Object ccb, Object fd) {
        Drive d = open.get(fd);
        if (d == null)
            return -1;
        Scsi.execute(ccb, 1, d.dev, d.medium != null && d.online);
        return 0;
    }

    public static synchronized int tapeBreakReserve0(String device) throws IOException {
        Drive d = drive(device);
        if (d == null)
            return ENODEV;
        Registry.set("status.tape." + d.dev + ".reserved", "");
        return 0;
    }

    /** A drive "0".."n", or the drive a device name opens (with that name's density), or null. */
    public static Object tapeGetInfo0(String name) {
        String dev = name.matches("\\d+") ? "st" + name : null, density = DENSITY[7];
        if (dev == null) {
            Drive d = drive(name);
            if (d == null)
                return null;
            dev = d.dev;
            for (int i = 0; i < DENSITY.length; i += 2)
                if (name.endsWith(DENSITY[i]))
                    density = DENSITY[i + 1];
        }
        return info(caller(), dev, density);
    }

    /** The description of a device of the library, or null. */
    static Object info(ClassLoader loader, String dev, String density) {
        if (reg(dev, "model") == null)
            return null;
        return make(loader, "GetInfoReturnType", "modelName", reg(dev, "model"), "densityName", density,
                    "electricalName", reg(dev, "electrical"), "worldWideName", "WWN[5:0a0:980000:" + reg(dev, "serial") + "]",
                    "serialNumber", reg(dev, "serial"), "numAliases", 1, "arrayOfAliases", new String[] { dev });
    }

    // the natives of netapp.device.TapeInputStream and TapeOutputStream

    /** Reads a record at the head: its bytes; -1 at a filemark (passing it), and past the recorded data (blank). */
    static synchronized int read(Object self, byte[] data, int off, int len, Object fd) throws IOException {
        set(self, "errno", 0);
        set(self, "detailedError", 0);
        Drive d = open.get(fd);
        if (d == null || !d.online) {
            set(self, "errno", -1);
            set(self, "detailedError", TAPE_NOT_LOADED_ERR);
            return -1;
        }
        if (d.pos >= d.entries.size()) {
            set(self, "errno", -1);
            set(self, "detailedError", BLANK_TAPE_ERR);
            set(self, "errorMsg", "Blank tape");
            return -1;
        }
        long[] e = d.entries.get(d.pos++);
        if (e[1] == 0) {
            d.fileno++;
            d.blockno = 0;
            return -1;
        }
        d.blockno++;
        int n = (int) Math.min(len, e[1]);
        try (RandomAccessFile r = new RandomAccessFile(d.file(), "r")) {
            r.seek(e[0]);
            r.readFully(data, off, n);
        }
        return n;
    }

    /** Writes a record: len, or 0 at the end of the media. */
    static synchronized int write(Object self, byte[] data, int off, int len, Object fd) throws IOException {
        set(self, "errno", 0);
        Drive d = open.get(fd);
        if (d == null || d.readOnly || d.writeProtected()) {
            set(self, "errno", -1);
            set(self, "errorMsg", d == null ? "Tape device not opened" : "Tape is write protected or opened read only");
            return -1;
        }
        return d.write(data, off, len) ? len : 0;
    }

    /** Moves a cartridge between a changer's slots and drives (element addresses of Scsi). */
    static synchronized void move(String from, String to) throws IOException {
        String medium = Registry.getOrNull(from);
        Registry.set(to, medium);
        Registry.set(from, "");
    }
}
