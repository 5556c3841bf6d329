/*
 * ONTAP stand-in: the bodies of netapp.util.DirWafl's natives: a directory's names,
 * without "." and "..".
 */
package ontap.natives;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirWafl {
    private static final Map<Long, String[]> dirs = new HashMap<>();
    private static final Map<Long, Integer> next = new HashMap<>();
    private static long cookies;

    public static synchronized long init0(Object self, String path) {
        String[] names = new File(path).list();
        if (names == null)
            return 0;
        java.util.Arrays.sort(names);
        dirs.put(++cookies, names);
        next.put(cookies, 0);
        return cookies;
    }

    public static synchronized String getNext0(Object self, long cookie) {
        String[] names = dirs.get(cookie);
        if (names == null || next.get(cookie) >= names.length)
            return null;
        int i = next.get(cookie);
        next.put(cookie, i + 1);
        return names[i];
    }

    public static synchronized void close0(Object self, long cookie) {
        dirs.remove(cookie);
        next.remove(cookie);
    }
}
