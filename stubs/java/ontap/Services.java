/*
 * ONTAP stand-in: ONTAP's part in starting the Java daemons. At boot, and when one of
 * their options changes, it starts or stops them from the registry's options:
 * timed (cftimed on a cluster) from options timed.enable, timed.servers, timed.proto,
 * timed.sched and timed.window; ftpd (its package-private Server, on port 21) from ftpd.enable;
 * the services JAF packages install (etc.installed.service.*) from <service>.enable.
 */
package ontap;

import java.util.ArrayList;
import java.util.List;

public class Services {
    static String opt(String name) {
        return ontap.natives.Registry.getOrNull("options." + name);
    }

    static void boot() {
        timed();
        ftpd();
        // JAF: register the packages of /etc/java, then start the services that are on
        run(new ArrayList<>(List.of("netapp.jaf.Jaf", "-parse")));
        try {
            for (String k : ontap.natives.Registry.keys("etc.installed.service.")) {
                String svc = k.substring(22);
                if (svc.indexOf('.') < 0 && "on".equals(opt(svc + ".enable")))
                    netapp.jaf.Jaf.serviceEnable(svc, true, true);
            }
        } catch (java.io.IOException e) {
        }
    }

    /** An option has changed. */
    public static void optionChanged(String name) {
        // the setup wizard's root password: the filer keeps it where passwd does
        if (name.equals("password.root"))
            try {
                netapp.util.Registry.set("status.security.root_password", opt(name));
                netapp.util.Registry.delete("options.password.root");
            } catch (java.io.IOException e) {
            }
        // SSH and SSL servers run when set up and on
        if (name.matches("ssl.enable|ssh[12].enable"))
            try {
                Commands.secureadminProcesses();
            } catch (java.io.IOException e) {
            }
        if (name.startsWith("timed."))
            timed();
        if (name.equals("ftpd.enable"))
            ftpd();
        if (name.endsWith(".enable")) {
            String svc = name.substring(0, name.length() - 7);
            if (ontap.natives.Registry.getOrNull("etc.installed.service." + svc) != null)
                netapp.jaf.Jaf.serviceEnable(svc, "on".equals(opt(name)), false);
        }
    }

    static void run(List<String> argv) {
        argv.add(0, "java");
        Session s = Session.current() != null ? Session.current() : new Session(System.in, Filer.console, Filer.consoleErr);
        Commands.exec(argv.toArray(new String[0]), s);
    }

    static void timed() {
        String cls = ontap.natives.ONTAP.isCf() ? "netapp.daemons.cftimed.CfTimeDaemon" : "netapp.daemons.timed.TimeDaemon";
        List<String> argv = new ArrayList<>(List.of(cls, "-shutdown"));
        run(argv);
        if (!"on".equals(opt("timed.enable")))
            return;
        argv = new ArrayList<>(List.of(cls));
        String proto = "rfc868".equals(opt("timed.proto")) ? "rfc868" : "sntp";
        for (String server : String.valueOf(opt("timed.servers")).split(","))
            if (!server.trim().isEmpty() && !server.equals("null"))
                argv.addAll(List.of("-target", server.trim() + "," + proto));
        argv.addAll(List.of("-sched", Integer.toString(minutes(opt("timed.sched")))));
        argv.addAll(List.of("-window", Integer.toString(seconds(opt("timed.window")))));
        run(argv);
    }

    /** hourly, multihourly, daily, or a number of minutes (m) or hours (h). */
    static int minutes(String sched) {
        if (sched == null || sched.equals("hourly"))
            return 60;
        if (sched.equals("multihourly"))
            return 360;
        if (sched.equals("daily"))
            return 1440;
        if (sched.endsWith("h"))
            return 60 * Integer.parseInt(sched.substring(0, sched.length() - 1));
        return Integer.parseInt(sched.endsWith("m") ? sched.substring(0, sched.length() - 1) : sched);
    }

    /** A number of seconds (s) or minutes (m). */
    static int seconds(String window) {
        if (window == null || window.isEmpty())
            return 0;
        if (window.endsWith("m"))
            return 60 * Integer.parseInt(window.substring(0, window.length() - 1));
        return Integer.parseInt(window.endsWith("s") ? window.substring(0, window.length() - 1) : window);
    }

    private static Thread ftpServer;

    static synchronized void ftpd() {
        boolean on = "on".equals(opt("ftpd.enable"));
        try {
            if (on && ftpServer == null) {
                java.lang.reflect.Constructor<?> c = Class.forName("netapp.daemons.ftpd.Server").getDeclaredConstructor();
                c.setAccessible(true);
                ftpServer = (Thread) c.newInstance();
            } else if (!on && ftpServer != null) {
                java.lang.reflect.Method stop = ftpServer.getClass().getDeclaredMethod("stopRunning");
                stop.setAccessible(true);
                stop.invoke(ftpServer);
                // its accept() returns on the next connection only
                new java.net.Socket("127.0.0.1", 21).close();
                ftpServer.join(5000);
                ftpServer = null;
            }
        } catch (Exception e) {
            netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_ERR, "ftpd: " + e);
        }
    }
}
