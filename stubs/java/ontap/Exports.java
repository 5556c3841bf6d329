/*
 * ONTAP stand-in: the NFS exports of the filer, its /etc/exports (setting ontap.exports): a line
 * "<path> -<option>,<option>..." an export, and the console's `exportfs`. ONTAPI's nfs-exportfs-*
 * (natives/Zapi) read and write the same file.
 */
package ontap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exports {
    public static File file() {
        return new File(System.getProperty("ontap.exports", "/etc/exports"));
    }

    /** The exports in the file's order: path -> its options (without the leading '-'). */
    public static synchronized LinkedHashMap<String, String> read() throws IOException {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        if (!file().exists())
            return m;
        for (String l : Files.readAllLines(file().toPath())) {
            String[] w = l.replaceAll("#.*", "").trim().split("\\s+", 2);
            if (w[0].startsWith("/"))
                m.put(w[0], w.length > 1 ? w[1].replaceFirst("^-", "") : "");
        }
        return m;
    }

    public static synchronized void write(Map<String, String> exports) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : exports.entrySet())
            sb.append(e.getKey()).append(e.getValue().isEmpty() ? "" : "\t-" + e.getValue()).append('\n');
        Files.writeString(file().toPath(), sb.toString());
    }

    /** exportfs: the exports in force; -a exports all of /etc/exports (silent when done). */
    static int exportfs(String[] argv, Session s) throws IOException {
        if (argv.length > 1 && !argv[1].equals("-a")) {
            s.err.println("usage: exportfs [-a]");
            return 2;
        }
        for (Map.Entry<String, String> e : read().entrySet()) {
            if (!new File(e.getKey()).exists()) {
                s.err.println("exportfs: " + e.getKey() + ": No such file or directory");
                return 1;
            }
            if (argv.length == 1)
                s.out.println(e.getKey() + "\t-" + e.getValue());
        }
        return 0;
    }
}
