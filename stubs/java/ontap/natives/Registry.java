/*
 * ONTAP stand-in: the bodies of netapp.util.Registry's natives.
 * The filer's registry is one key=value file (system property ontap.registry,
 * default /etc/registry), over the defaults of ontap/registry.defaults;
 * set and delete write it, the *AndNoCommit forms don't.
 */
package ontap.natives;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Registry {
    private static final int WALK_SHALLOW = 8;
    private static TreeMap<String, String> keys;
    private static int walks;
    private static final Map<String, Iterator<String>> cookies = new LinkedHashMap<String, Iterator<String>>() {
        protected boolean removeEldestEntry(Map.Entry<String, Iterator<String>> e) {
            return size() > 1000;
        }
    };

    public static String file() {
        return System.getProperty("ontap.registry", "/etc/registry");
    }

    private static TreeMap<String, String> keys() throws IOException {
        if (keys == null) {
            keys = new TreeMap<>();
            // the registry of a new filer, and what a newer release adds to an older one
            try (InputStream in = Registry.class.getResourceAsStream("/ontap/registry.defaults")) {
                read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), keys);
            }
            File f = new File(file());
            if (f.exists()) {
                TreeMap<String, String> saved = new TreeMap<>();
                read(file(), saved);
                // a storage model the file holds is the filer's own: what it destroyed or renamed stays so
                for (String model : ontap.Storage.MODEL)
                    if (saved.subMap(model, model + Character.MAX_VALUE).size() > 0)
                        keys.subMap(model, model + Character.MAX_VALUE).clear();
                keys.putAll(saved);
            } else
                commit(null);
        }
        return keys;
    }

    static void read(String file, Map<String, String> into) throws IOException {
        read(new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)), into);
    }

    static void read(BufferedReader in, Map<String, String> into) throws IOException {
        try (in) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                StringBuilder key = new StringBuilder(), value = new StringBuilder();
                StringBuilder cur = key;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    if (c == '\\' && i + 1 < line.length()) {
                        c = line.charAt(++i);
                        cur.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
                    } else if (c == '=' && cur == key) {
                        cur = value;
                    } else {
                        cur.append(c);
                    }
                }
                into.put(key.toString(), value.toString());
            }
        }
    }

    private static String escape(String s, boolean key) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || (key && c == '='))
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    public static synchronized void load(String file) throws IOException {
        read(file, keys());
    }

    public static synchronized void commit(String file) throws IOException {
        File f = new File(file == null ? file() : file);
        File tmp = new File(f.getPath() + ".new");
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> e : keys().entrySet())
                out.write(escape(e.getKey(), true) + "=" + escape(e.getValue(), false) + "\n");
        }
        if (!tmp.renameTo(f))
            throw new IOException("registry: cannot write " + f);
    }

    public static synchronized String get(String key) throws IOException {
        return keys().get(key);
    }

    public static void set(String key, String value) throws IOException {
        synchronized (Registry.class) {
            setAndNoCommit(key, value);
            commit(null);
        }
        // ONTAP acts on an option as it changes
        if (key.startsWith("options."))
            ontap.Services.optionChanged(key.substring(8));
    }

    public static synchronized void setAndNoCommit(String key, String value) throws IOException {
        if (key == null || value == null)
            throw new IOException("registry: null key or value");
        // ONTAP takes only the codes of its licence keys, and the stand-in knows of none: a licence can be removed, not added
        if (key.startsWith("options.license.") && !value.equals("off"))
            throw new IOException("registry: invalid license code for " + key.substring(16));
        keys().put(key, value);
    }

    public static synchronized void delete(String key) throws IOException {
        deleteAndNoCommit(key);
        commit(null);
    }

    public static synchronized void deleteAndNoCommit(String key) throws IOException {
        if (keys().remove(key) == null)
            throw new IOException("registry: no such key " + key);
    }

    public static String walkinit(String pattern) {
        return walkinit0(pattern, 0);
    }

    public static synchronized String walkinit0(String pattern, int flags) {
        TreeSet<String> found = new TreeSet<>();
        try {
            for (String k : keys().tailMap(pattern).keySet()) {
                if (!k.startsWith(pattern))
                    break;
                int dot = k.indexOf('.', pattern.length());
                found.add((flags & WALK_SHALLOW) != 0 && dot >= 0 ? k.substring(0, dot) : k);
            }
        } catch (IOException e) {
        }
        String cookie = "walk" + (++walks);
        cookies.put(cookie, new ArrayList<>(found).iterator());
        return cookie;
    }

    public static synchronized String walknext(String cookie) throws IOException {
        Iterator<String> it = cookies.get(cookie);
        if (it == null)
            throw new IOException("registry: bad walk cookie " + cookie);
        return it.hasNext() ? it.next() : null;
    }

    public static synchronized void walkend(String cookie) {
        cookies.remove(cookie);
    }

    /** The keys of the stand-in's own model under prefix (not a native). */
    public static synchronized List<String> keys(String prefix) throws IOException {
        List<String> l = new ArrayList<>();
        for (String k : keys().tailMap(prefix).keySet()) {
            if (!k.startsWith(prefix))
                break;
            l.add(k);
        }
        return l;
    }

    /** The value of key, or null when it is missing or the registry can't be read (not a native). */
    public static String getOrNull(String key) {
        try {
            return get(key);
        } catch (IOException e) {
            return null;
        }
    }
}
