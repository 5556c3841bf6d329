/*
 * ONTAP stand-in: the natives of netapp.device.Scsi, the SCSI pass-through to the media changers
 * of the virtual tape library (see Tape). A changer mc<i> answers INQUIRY, TEST UNIT READY,
 * MODE SENSE (the element address page), READ ELEMENT STATUS and MOVE MEDIUM from the registry
 * model: its transport element is 0, slot k is element 0x1000 + k - 1, drive st<j> is 0x100 + j.
 * Any other CDB ends in CHECK CONDITION, ILLEGAL REQUEST.
 */
package ontap.natives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Scsi {
    static final int EACCES = 13, EBUSY = 16, ENODEV = 19;
    static final int GOOD = 0, CHECK_CONDITION = 1;
    static final int SLOT = 0x1000, DRIVE = 0x100;
    static final Map<Integer, String> open = new TreeMap<>();

    /** The changer a name opens ([/dev/]mc<i> or its electrical name), or null. */
    static String changer(String name) {
        name = name.startsWith("/dev/") ? name.substring(5) : name;
        for (String d : Tape.devices("mc"))
            if (d.equals(name) || name.equals(Tape.reg(d, "electrical")))
                return d;
        return null;
    }

    public static synchronized Object scsiOpen0(Object self, String name) {
        String dev = changer(name);
        int handle = dev == null ? 0 : Integer.parseInt(dev.substring(2)) + 1;
        int ret = dev == null ? ENODEV : open.containsKey(handle) ? EBUSY : 0;
        if (ret == 0)
            open.put(handle, dev);
        return Tape.make(self.getClass().getClassLoader(), "OpenReturnType", "handle", handle, "retval", ret);
    }

    public static synchronized int scsiClose0(Object self, int handle) {
        open.remove(handle);
        return 0;
    }

    public static Object scsiGetInfo0(String name) {
        return name.matches("\\d+") ? Tape.info(Tape.caller(), "mc" + name, null) : null;
    }

    public static synchronized Object scsiGetPhysInfo0(Object self, int handle) {
        String dev = open.get(handle);
        return Tape.make(self.getClass().getClassLoader(), "GetPhysInfoReturnType", "ha", 0, "id", handle, "lun", 0,
                         "vendor_name", "NETAPP", "product_name", dev == null ? "" : Tape.reg(dev, "model"));
    }

    public static synchronized int scsiExecute0(Object self, Object ccb, int handle) throws IOException {
        String dev = open.get(handle);
        if (dev == null)
            return EACCES;
        execute(ccb, 8, dev, true);
        return 0;
    }

    /** Runs a CDB on a device of the library (type 8 a changer, 1 a drive) into the ccb. */
    static void execute(Object ccb, int type, String dev, boolean ready) {
        byte[] cdb = (byte[]) Tape.get(ccb, "cdb");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        int op = cdb.length == 0 ? -1 : cdb[0] & 0xff, asc = 0x20;   // invalid command operation code
        if (op == 0x00) {                                            // TEST UNIT READY
            if (!ready) {
                sense(ccb, 2, 0x3a);                                  // not ready, medium not present
                return;
            }
        } else if (op == 0x12) {                                     // INQUIRY
            in.write(type);
            in.write(type == 1 ? 0x80 : 0);
            in.write(3);
            in.write(2);
            in.write(31);
            in.writeBytes(new byte[3]);
            in.writeBytes(String.format("%-8.8s%-16.16s%-4.4s", "NETAPP", Tape.reg(dev, "model"), "1.0").getBytes());
        } else if (op == 0x1a) {                                     // MODE SENSE(6)
            int page = cdb[2] & 0x3f;
            boolean wp = type == 1 && Tape.drives.containsKey(dev) && Tape.drives.get(dev).medium != null
                && Tape.drives.get(dev).writeProtected();
            byte[] pages = type == 8 && (page == 0x1d || page == 0x3f) ? elementAddresses(dev) : new byte[0];
            in.write(3 + pages.length);
            in.write(0);
            in.write(wp ? 0x80 : 0);
            in.write(0);
            in.writeBytes(pages);
        } else if (type == 8 && op == 0xb8) {                        // READ ELEMENT STATUS
            in.writeBytes(elementStatus(dev, cdb[1] & 0x0f, word(cdb, 2), word(cdb, 4)));
        } else if (type == 8 && op == 0xa5) {                        // MOVE MEDIUM
            String from = element(dev, word(cdb, 4)), to = element(dev, word(cdb, 6));
            String medium = from == null ? null : Registry.getOrNull(from);
            if (from == null || to == null)
                asc = 0x21;                                          // logical block address out of range
            else if (medium == null || medium.isEmpty())
                asc = 0x3b0e;                                        // medium source element empty
            else if (!Registry.getOrNull(to).isEmpty())
                asc = 0x3b0d;                                        // medium destination element full
            else if (Tape.open.values().stream().anyMatch(d -> from.equals("status.tape." + d.dev + ".medium")))
                asc = 0x0401;                                        // the drive is in use
            else {
                asc = 0;
                try {
                    Tape.move(from, to);
                } catch (IOException e) {
                    asc = 0x4400;                                    // internal target failure
                }
            }
            if (asc != 0) {
                sense(ccb, 5, asc);
                return;
            }
        } else {
            sense(ccb, 5, asc);
            return;
        }
        byte[] data = in.toByteArray(), buf = (byte[]) Tape.get(ccb, "data");
        int n = buf == null ? 0 : Math.min(data.length, (Integer) Tape.get(ccb, "data_len"));
        if (n > 0)
            System.arraycopy(data, 0, buf, 0, n);
        Tape.set(ccb, "data_len", n);
        Tape.set(ccb, "sense_len", 0);
        Tape.set(ccb, "status", (byte) GOOD);
    }

    /** CHECK CONDITION with fixed-format sense: key, and the additional sense code (and qualifier, when above 0xff). */
    static void sense(Object ccb, int key, int asc) {
        byte[] sense = (byte[]) Tape.get(ccb, "sense");
        byte[] s = { 0x70, 0, (byte) key, 0, 0, 0, 0, 10, 0, 0, 0, 0, (byte) (asc > 0xff ? asc >> 8 : asc),
                     (byte) (asc > 0xff ? asc : 0), 0, 0, 0, 0 };
        int n = sense == null ? 0 : Math.min(s.length, sense.length);
        if (n > 0)
            System.arraycopy(s, 0, sense, 0, n);
        Tape.set(ccb, "sense_len", n);
        Tape.set(ccb, "data_len", 0);
        Tape.set(ccb, "status", (byte) CHECK_CONDITION);
    }

    static int word(byte[] b, int at) {
        return b.length < at + 2 ? 0 : (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
    }

    static int slots(String dev) {
        String n = Tape.reg(dev, "slots");
        return n == null ? 0 : Integer.parseInt(n);
    }

    /** The registry key holding the cartridge of an element (a slot or a drive), or null. */
    static String element(String dev, int address) {
        if (address >= SLOT && address < SLOT + slots(dev))
            return "status.tape." + dev + ".slot." + (address - SLOT + 1);
        List<String> drives = Tape.devices("st");
        if (address >= DRIVE && address < DRIVE + drives.size())
            return "status.tape." + drives.get(address - DRIVE) + ".medium";
        return null;
    }

    static byte[] elementAddresses(String dev) {
        int drives = Tape.devices("st").size();
        return new byte[] { 0x1d, 0x12, 0, 0, 0, 1, (byte) (SLOT >> 8), 0, (byte) (slots(dev) >> 8), (byte) slots(dev),
                            0, 0, 0, 0, (byte) (DRIVE >> 8), 0, (byte) (drives >> 8), (byte) drives, 0, 0 };
    }

    /** READ ELEMENT STATUS data: a page per element type (transport, storage, data transfer), 12-byte descriptors. */
    static byte[] elementStatus(String dev, int type, int first, int count) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int reported = 0, firstReported = -1;
        int[][] kinds = { { 1, 0, 1 }, { 2, SLOT, slots(dev) }, { 4, DRIVE, Tape.devices("st").size() } };
        for (int[] k : kinds) {
            if (type != 0 && type != k[0])
                continue;
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            for (int a = k[1]; a < k[1] + k[2]; a++) {
                if (a < first || reported == count)
                    continue;
                String key = element(dev, a), medium = key == null ? null : Registry.getOrNull(key);
                boolean full = medium != null && !medium.isEmpty();
                page.writeBytes(new byte[] { (byte) (a >> 8), (byte) a, (byte) (full ? 1 : 0), 0, 0, 0, 0, 0, 0, 0, 0, 0 });
                firstReported = firstReported < 0 ? a : firstReported;
                reported++;
            }
            if (page.size() == 0)
                continue;
            all.writeBytes(new byte[] { (byte) k[0], 0, 0, 12, 0, (byte) (page.size() >> 16), (byte) (page.size() >> 8),
                                        (byte) page.size() });
            all.writeBytes(page.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] { (byte) (Math.max(firstReported, 0) >> 8), (byte) Math.max(firstReported, 0),
                                    (byte) (reported >> 8), (byte) reported, 0, (byte) (all.size() >> 16),
                                    (byte) (all.size() >> 8), (byte) all.size() });
        out.writeBytes(all.toByteArray());
        return out.toByteArray();
    }
}
