/*
 * ONTAP stand-in: the bodies of netapp.netcache.Request's natives, the NetCache side of the XML admin.
 * Its configuration keys are the registry's: set, show and clear a key that is there; configure applies
 * key=value files (a first line with the version, a value of several lines between lines of "\\");
 * clone writes the options as such a file. The stand-in caches no objects, so there is nothing to eject,
 * flush or unlock, and no stream to count; software and disk firmware are the files of /software and
 * /etc/disk_fw, and nothing is downloaded.
 */
package ontap.natives;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Request {
    static final int ENOENT = 2, EIO = 5;

    public static int set0(String key, String val) {
        if (Registry.getOrNull(key) == null)
            return ENOENT;
        try {
            netapp.util.Registry.set(key, val);
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }

    public static String show0(String key) {
        return Registry.getOrNull(key);
    }

    public static int clear0(String key) {
        try {
            netapp.util.Registry.delete(key);
            return 0;
        } catch (IOException e) {
            return ENOENT;
        }
    }

    public static int download0(String url, int type) {
        return 0;
    }

    public static int commit0(String image) {
        return new File("/software/" + image).isFile() ? 0 : ENOENT;
    }

    public static int diskFwCommit0() {
        return 0;
    }

    public static int reboot0() {
        return ontap.Commands.exec(new String[] { "reboot" }, null, null, null, 0);
    }

    public static int delete0(String filepath) {
        return new File(filepath).delete() ? 0 : ENOENT;
    }

    public static String origin0(String url) {
        try {
            return new java.net.URL(url).getHost();
        } catch (IOException e) {
            return null;
        }
    }

    public static String[] configure0(String[] av) {
        List<String> errors = new ArrayList<>();
        for (String file : av)
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                in.readLine();
                String line;
                while ((line = in.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0)
                        continue;
                    String key = line.substring(0, eq), value = line.substring(eq + 1);
                    if (value.equals("\\\\")) {
                        StringBuilder v = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals("\\\\"))
                            v.append(v.length() == 0 ? "" : "\n").append(line);
                        value = v.toString();
                    }
                    int errno = set0(key, value);
                    if (errno != 0)
                        errors.add(file + ": " + key + ": " + (errno == ENOENT ? "no such key" : "cannot be set"));
                }
            } catch (IOException e) {
                errors.add(file + ": " + e.getMessage());
            }
        return errors.isEmpty() ? null : errors.toArray(new String[0]);
    }

    public static int eject0(String url) {
        return 0;
    }

    public static String object0(String url) {
        return "<details>" + url + " is not in the cache</details>";
    }

    public static int flush0() {
        return 0;
    }

    public static int dnsflush0() {
        return 0;
    }

    public static int unlock0() {
        return 0;
    }

    /** No stream runs: a general statistic is 0, and no server or client has any. */
    public static int streamingStats0(String[] opt, String[] domain, String server, int port, int kind, String outFile) {
        try (PrintWriter out = new PrintWriter(outFile)) {
            if (kind == 2)
                for (String o : opt)
                    out.println(Registry.getOrNull("status.ncstats.streaming." + o) == null ? "0"
                                : Registry.getOrNull("status.ncstats.streaming." + o));
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }

    public static int configInit1(int y) {
        return 0;
    }

    public static int clone0(String to) {
        try (PrintWriter out = new PrintWriter(to)) {
            out.println(Registry.getOrNull("status.version"));
            for (String k : Registry.keys("options."))
                out.println(k + "=" + Registry.getOrNull(k));
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }
}
