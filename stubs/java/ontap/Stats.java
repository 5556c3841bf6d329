/*
 * ONTAP stand-in: the filer's running counters that the NetCache charts (GetChartData) sample, kept in the
 * registry each second: CPU busy and idle time (snmp cpuBusyTime, cpuIdleTime, in 1/100 s) and free memory
 * (status.ncstats.rm.mem.*) of this machine, network bytes per second of its interfaces (options.ncinfo.network.*),
 * HTTP requests served by the httpd, and the space of the storage model's volumes. The stand-in caches
 * no FTP, NNTP or streaming traffic, so those counters stay 0.
 */
package ontap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;

public class Stats {
    public static final AtomicLong httpRequests = new AtomicLong();
    static long lastIn = -1, lastOut, maxIn, maxOut;

    static void start() {
        Thread t = new Thread(() -> {
            while (true)
                try {
                    sample();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_ERR, "stats: " + e);
                    return;
                }
        }, "stats");
        t.setDaemon(true);
        t.start();
    }

    static long reg(String key) {
        String v = ontap.natives.Registry.getOrNull(key);
        return v == null ? 0 : Long.parseLong(v);
    }

    /** sysstat [-c count]: a line a second of CPU busy, protocol ops and network kB/s (the stand-in serves HTTP only). */
    static int sysstat(String[] a, Session s) throws Exception {
        int count = a.length > 2 && a[1].equals("-c") ? Integer.parseInt(a[2]) : 1;
        s.out.println(" CPU   NFS  CIFS  HTTP   Net kB/s");
        s.out.println("                          in   out");
        for (int i = 0; i < count; i++) {
            long busy = reg("snmp.1.3.6.1.4.1.789.1.2.1.2.0"), idle = reg("snmp.1.3.6.1.4.1.789.1.2.1.4.0"), http = httpRequests.get();
            Thread.sleep(1100);
            long db = reg("snmp.1.3.6.1.4.1.789.1.2.1.2.0") - busy, di = reg("snmp.1.3.6.1.4.1.789.1.2.1.4.0") - idle;
            s.out.printf("%3d%% %5d %5d %5d %5d %5d%n", db + di == 0 ? 0 : 100 * db / (db + di), 0, 0, httpRequests.get() - http,
                         reg("options.ncinfo.network.bytes.in_per_sec") / 1024, reg("options.ncinfo.network.bytes.out_per_sec") / 1024);
        }
        return 0;
    }

    /** httpstat: the requests the httpd served. */
    static int httpstat(String[] a, Session s) {
        s.out.println("Requests");
        s.out.printf("%8s %8s%n", "Accept", "Reuse");
        s.out.printf("%8d %8d%n", httpRequests.get(), 0);
        return 0;
    }

    /** The bytes received and sent by this machine's interface iface (null: all of them), from /proc/net/dev. */
    static long[] netBytes(String iface) throws java.io.IOException {
        long[] b = new long[2];
        for (String l : Files.readAllLines(Path.of("/proc/net/dev")))
            if (l.contains(":") && (iface == null || l.trim().startsWith(iface + ":"))) {
                String[] f = l.substring(l.indexOf(':') + 1).trim().split("\\s+");
                b[0] += Long.parseLong(f[0]);
                b[1] += Long.parseLong(f[8]);
            }
        return b;
    }

    static void set(String key, long value) throws Exception {
        ontap.natives.Registry.setAndNoCommit(key, Long.toString(value));
    }

    static void sample() throws Exception {
        // cpu  user nice system idle iowait irq softirq ...
        String[] cpu = Files.readAllLines(Path.of("/proc/stat")).get(0).trim().split("\\s+");
        long busy = 0;
        for (int i : new int[] { 1, 2, 3, 6, 7 })
            busy += Long.parseLong(cpu[i]);
        set("snmp.1.3.6.1.4.1.789.1.2.1.2.0", busy);
        set("snmp.1.3.6.1.4.1.789.1.2.1.4.0", Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]));
        long total = 0, available = 0;
        for (String l : Files.readAllLines(Path.of("/proc/meminfo"))) {
            if (l.startsWith("MemTotal:"))
                total = 1024 * Long.parseLong(l.replaceAll("\\D", ""));
            if (l.startsWith("MemAvailable:"))
                available = 1024 * Long.parseLong(l.replaceAll("\\D", ""));
        }
        set("status.ncstats.rm.mem.free", available);
        set("status.ncstats.rm.mem.1pc_free", total / 100);
        long[] net = netBytes(null);
        long in = net[0], out = net[1];
        if (lastIn >= 0) {
            maxIn = Math.max(maxIn, in - lastIn);
            maxOut = Math.max(maxOut, out - lastOut);
            set("options.ncinfo.network.bytes.in_per_sec", in - lastIn);
            set("options.ncinfo.network.bytes.out_per_sec", out - lastOut);
            set("options.ncinfo.network.bytes.in_per_sec_max", maxIn);
            set("options.ncinfo.network.bytes.out_per_sec_max", maxOut);
        }
        lastIn = in;
        lastOut = out;
        set("options.ncinfo.http.total_requests", httpRequests.get());
        long size = 0, used = 0;
        for (String v : Storage.vols()) {
            size += Storage.num(Storage.VOLS + v + ".sizetotal.bytes");
            used += Storage.num(Storage.VOLS + v + ".sizeused.bytes");
        }
        set("options.ncinfo.disk_space.total", size);
        set("options.ncinfo.disk_space.inuse", used);
    }
}
