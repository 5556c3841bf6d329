package netapp.daemons.appstats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ontap.Console;

/** The AppStat server and SnmpClient against the stand-in filer's SNMP agent. */
class AppStatServerTest {
    static Path data;
    static final int PORT = 11383;

    @BeforeAll
    static void start() throws Exception {
        ontap.Filer.boot();
        data = Files.createTempDirectory("appstats");
        for (String day : new String[] { "2026.12.08", "2026.12.09" }) {
            Path d = Files.createDirectories(data.resolve("filer1/" + day));
            Files.writeString(d.resolve("snmp"), day + " 10:00:00 GMT filer1 cpu = 5\n"
                              + day + " 11:00:00 GMT filer1 cpu = 7\n" + day + " 11:00:00 GMT filer1 nfsops = 100\n");
        }
        Thread t = new Thread(() -> {
            try {
                Console.run("java netapp.daemons.appstats.AppStatServer -d " + data + " -p " + PORT);
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 100; i++) {   // until it listens
            try (Socket so = new Socket("127.0.0.1", PORT)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    static String ask(String line, int lines) throws Exception {
        try (Socket so = new Socket("127.0.0.1", PORT)) {
            new PrintWriter(so.getOutputStream(), true).println(line);
            BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream()));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines; i++)
                sb.append(in.readLine()).append('\n');
            return sb.toString();
        }
    }

    /** A disk counter of the storage model, as the agent serves it. */
    static String disks(String counter) throws Exception {
        return netapp.util.Registry.get("snmp.1.3.6.1.4.1.789.1.6.4." + counter + ".0");
    }

    @Test
    void hostsGetHistoryAndErrors() throws Exception {
        assertEquals("t1 ack host0=filer1\n", ask("t1 hosts", 1));
        String get = ask("t2 get host=127.0.0.1&vals=.1.3.6.1.4.1.789.1.1.5.0,.1.3.6.1.4.1.789.1.6.4.1.0", 1);
        assertTrue(get.startsWith("t2 ack ") && get.contains(".1.3.6.1.4.1.789.1.1.5.0=FAS940")
                   && get.contains(".1.3.6.1.4.1.789.1.6.4.1.0=" + disks("1")), get);
        assertTrue(ask("t3 get host=127.0.0.9&vals=.1.3.6.1.4.1.789.1.1.5.0", 1).startsWith("t3 nak error=Request+timed+out"));
        assertEquals("t4 1796727600000 cpu 7\nt4 1796810400000 cpu 5\nt4 1796814000000 cpu 7\nt4 ack\n",
                     ask("t4 history host=filer1&vals=cpu&from=2026/12/08:10:30:00&to=2026/12/10:00:00:00", 4));
        assertTrue(ask("t5 frobnicate", 1).startsWith("t5 nak error=Unrecognized"));
    }

    @Test
    void snmpClientGetGetnextAndWalk() throws Exception {
        assertEquals(".1.3.6.1.4.1.789.1.1.5.0 = FAS940\n", Console.run("java netapp.cmds.SnmpClient get 127.0.0.1 .1.3.6.1.4.1.789.1.1.5.0"));
        assertEquals(".1.3.6.1.4.1.789.1.2.2.4.0 = 3\n", Console.run("java netapp.cmds.SnmpClient getnext 127.0.0.1 .1.3.6.1.4.1.789.1.2.1.4.0"));
        assertEquals(".1.3.6.1.4.1.789.1.6.4.1.0 = " + disks("1") + "\n.1.3.6.1.4.1.789.1.6.4.7.0 = " + disks("7")
                     + "\n.1.3.6.1.4.1.789.1.6.4.8.0 = " + disks("8") + "\n",
                     Console.run("java netapp.cmds.SnmpClient walk 127.0.0.1 .1.3.6.1.4.1.789.1.6"));
        assertEquals("Error Indication in response: No such name\n",
                     Console.run("java netapp.cmds.SnmpClient get 127.0.0.1 .1.3.6.1.4.1.789.9.9.0"));
    }
}
