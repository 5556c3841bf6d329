/*
 * ONTAP stand-in: the filer. On a real filer Data ONTAP is the host of this Java code;
 * here this class boots a plain stand-in of it: the registry (ontap.natives.Registry,
 * seeded from registry.defaults on first boot), the filer's folders, /etc/java/netapp.zip (the
 * project's jar), the rsh service, the httpd and the SNMP agent; then it reads console lines from standard input
 * until `halt`.
 *
 * Settings (system properties): ontap.registry (/etc/registry), ontap.messages
 * (/etc/messages), ontap.rsh.port (514, 0 = off), ontap.http.port (80, 0 = off),
 * ontap.http.log (/etc/log/httpd.log), ontap.snmp.port (161, 0 = off), ontap.come.port (COM-E, 0 = off),
 * ontap.root.password (netapp1).
 */
package ontap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import netapp.util.ONTAP;

public class Filer {
    /** The JVM's own console streams. */
    public static PrintStream console = System.out;
    public static PrintStream consoleErr = System.err;
    private static boolean booted;

    /** root's password: the one `passwd` set last, else the setting ontap.root.password. */
    public static String rootPassword() {
        String set = ontap.natives.Registry.getOrNull("status.security.root_password");
        return set != null ? set : System.getProperty("ontap.root.password", "netapp1");
    }

    public static synchronized void boot() throws IOException {
        if (booted)
            return;
        booted = true;
        new File("/etc/log").mkdirs();
        new File("/vol/vol0").mkdirs();
        new File(Httpd.root()).mkdirs();
        File jar = new File(Filer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        new File("/etc/java").mkdirs();
        if (jar.isFile())
            Files.copy(jar.toPath(), new File("/etc/java/netapp.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        else
            zip(jar, new File("/etc/java/netapp.zip"));
        // the views, templates, help index and DTDs the project ships, at the filer's paths
        try (ZipFile z = new ZipFile("/etc/java/netapp.zip")) {
            for (ZipEntry e : java.util.Collections.list(z.entries()))
                if (e.getName().startsWith("etc/") && !e.isDirectory()) {
                    File f = new File("/" + e.getName());
                    f.getParentFile().mkdirs();
                    try (InputStream in = z.getInputStream(e)) {
                        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
        }
        // the filer's time zone files and SSL folder
        Path zones = Path.of(new File("/usr/share/zoneinfo/posix").isDirectory() ? "/usr/share/zoneinfo/posix" : "/usr/share/zoneinfo");
        if (!new File("/etc/zoneinfo").exists() && Files.isDirectory(zones))
            Files.createSymbolicLink(Path.of("/etc/zoneinfo"), zones);
        new File("/etc/ssld").mkdirs();
        // SnapMirror's schedule and its log (options snapmirror.log.enable is on)
        new File("/etc/snapmirror.conf").createNewFile();
        new File("/etc/log/snapmirror").createNewFile();
        // a filer's /etc/rc, as its console setup writes it
        File rc = new File(netapp.util.EtcRc.filename);
        if (!rc.exists())
            Files.writeString(rc.toPath(), "hostname " + ONTAP.getHostName() + "\nifconfig e0a 127.0.0.1 netmask 255.0.0.0\nsavecore\nexportfs -a\n");
        // and its /etc/hosts names it
        try {
            java.net.InetAddress.getByName(ONTAP.getHostName());
        } catch (java.net.UnknownHostException e) {
            netapp.util.EtcHosts.setHostAddr("127.0.0.1", ONTAP.getHostName() + "-e0a", ONTAP.getHostName(), null);
        }
        console = System.out;
        consoleErr = System.err;
        System.setOut(new PrintStream(new SessionStream(false), true));
        System.setErr(new PrintStream(new SessionStream(true), true));
        int port = Integer.getInteger("ontap.rsh.port", 514);
        if (port != 0)
            new Rshd(port).start();
        port = Integer.getInteger("ontap.http.port", 80);
        if (port != 0)
            new Httpd(port).start();
        port = Integer.getInteger("ontap.telnet.port", 23);
        if (port != 0)
            new Telnetd(port).start();
        port = Integer.getInteger("ontap.come.port", 0);
        if (port != 0)
            come(new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1")));
        port = Integer.getInteger("ontap.snmp.port", 161);
        if (port != 0)
            new SnmpAgent(port);
        Stats.start();
        try {
            Dump.start();
        } catch (IOException e) {
            // the channel's port is fixed: a second filer on this machine runs no dumps
            ONTAP.syslog(ONTAP.LOG_ERR, "dump engine: " + e.getMessage());
        }
        ONTAP.syslog(ONTAP.LOG_INFO, "filer " + ONTAP.getHostName() + " booted");
        Services.boot();
    }

    /** The COM-E service: each connection goes to netapp.netcache.ComE, as the filer hands it on. */
    static void come(java.net.ServerSocket server) {
        Thread t = new Thread(() -> {
            while (true)
                try {
                    netapp.netcache.ComE.invoke(server.accept());
                } catch (IOException e) {
                    ONTAP.syslog(ONTAP.LOG_ERR, "COM-E: " + e);
                    return;
                }
        }, "COM-E listener");
        t.setDaemon(true);
        t.start();
    }

    /** The project's classes, run from a folder, as the jar the filer loads them from. */
    static void zip(File classes, File zip) throws IOException {
        File tmp = new File(zip.getPath() + ".new");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
             Stream<Path> files = Files.walk(classes.toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(classes.toPath().relativize(p).toString()));
                Files.copy(p, out);
            }
        }
        Files.move(tmp.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void halt() {
        ONTAP.syslog(ONTAP.LOG_INFO, "halted");
        System.setSecurityManager(null);  // jsh's FilerSecurity forbids Java code to exit
        System.exit(0);
    }

    public static void main(String[] args) throws Exception {
        boot();
        Session s = new Session(System.in, console, consoleErr);
        // unbuffered: what a console command (jsh) reads from the console stays for it
        InputStream in = new FileInputStream(FileDescriptor.in);
        while (true) {
            console.print(ONTAP.getHostName() + "> ");
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n')
                line.write(c);
            if (c < 0 && line.size() == 0)
                break;
            Commands.line(line.toString(), s);
        }
        // No console left: go on serving until halted.
        Thread.currentThread().join();
    }

    /** System.out and System.err: to the streams of the session of the thread that writes. */
    static class SessionStream extends OutputStream {
        private final boolean err;

        SessionStream(boolean err) {
            this.err = err;
        }

        private PrintStream target() {
            Session s = Session.current();
            if (s == null)
                return err ? consoleErr : console;
            return err ? s.err : s.out;
        }

        public void write(int b) {
            target().write(b);
        }

        public void write(byte[] b, int off, int len) {
            target().write(b, off, len);
        }

        public void flush() {
            target().flush();
        }
    }
}
