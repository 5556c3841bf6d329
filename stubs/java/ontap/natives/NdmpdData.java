/*
 * ONTAP stand-in: the bodies of netapp.daemons.ndmpd.NdmpdData's natives: the nlist metafiles a recover
 * reads (kept for ontap.Dump by id: pairs of original name and destination), and the dump table of
 * backup restart (BRE) contexts, in memory.
 */
package ontap.natives;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import ontap.Dump;

public class NdmpdData {
    static final Map<Integer, String> open = new ConcurrentHashMap<>();
    static final TreeMap<Integer, Long> contexts = new TreeMap<>();
    static int fds = 3, ids = 1;

    public static synchronized int openMetaDataFile(Object self, String id) {
        Dump.nlists.put(id, new ArrayList<>());
        open.put(fds, id);
        return fds++;
    }

    public static boolean deleteMetaDataFile(Object self, String id) {
        Dump.nlists.remove(id);
        return true;
    }

    public static void closeMetaDataFile(Object self, int fd) {
        open.remove(fd);
    }

    public static boolean appendMetaFile(Object self, int fd, int n, String[] names, String[] destinations, long[] blocks, long[] bytes) {
        List<String[]> nlist = open.containsKey(fd) ? Dump.nlists.get(open.get(fd)) : null;
        if (nlist == null)
            return false;
        for (int i = 0; i < n; i++)
            nlist.add(new String[] { names[i], destinations[i] });
        return true;
    }

    public static boolean writeNlistLength(Object self, int fd, int length, boolean first) {
        return open.containsKey(fd);
    }

    public static synchronized int ndmpAllocDumptableEntry(Object self) {
        contexts.put(ids, System.currentTimeMillis() / 1000);
        return ids++;
    }

    /** 0, or 1 when there is no such context. */
    public static synchronized int ndmpDeleteContext(Object self, int id) {
        return contexts.remove(id) == null ? 1 : 0;
    }

    public static boolean ndmpFlushFileHistory(Object self, int id) {
        return true;
    }

    /** The context id, or the first after it, with the id of the next (-1: none); null past the last. */
    public static synchronized Object ndmpGetDumpContext(Object self, int id) throws ReflectiveOperationException {
        Map.Entry<Integer, Long> e = contexts.ceilingEntry(id);
        if (e == null)
            return null;
        Class<?> c = self.getClass().getClassLoader().loadClass("netapp.daemons.ndmpd.NdmpdDumpContextInfo");
        Object info = c.getConstructor().newInstance();
        Integer after = contexts.higherKey(e.getKey());
        c.getField("dumpId").set(info, e.getKey());
        c.getField("nextValidId").set(info, after == null ? -1 : after);
        c.getField("timestamp").set(info, (int) (long) e.getValue());
        c.getField("arrayOfEnvKeys").set(info, new String[0]);
        c.getField("arrayOfEnvData").set(info, new String[0]);
        return info;
    }

    /** A path's attributes: 0, none. */
    public static int ndmpGetPathInfo(Object self, String path) {
        return 0;
    }
}
