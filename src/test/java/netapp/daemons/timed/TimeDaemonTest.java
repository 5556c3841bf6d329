package netapp.daemons.timed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import netapp.daemons.sntp.InetSntpXport;
import netapp.daemons.sntp.JavaSntpEncoder;
import netapp.daemons.sntp.ServerXportClient;
import netapp.util.Registry;
import ontap.Console;

/** The SNTP client and server, timed and cftimed, started as the filer starts them. */
class TimeDaemonTest {
    static String messages() throws Exception {
        ontap.Filer.boot();
        return Files.readString(Path.of(System.getProperty("ontap.messages")));
    }

    static void waitFor(String text, int from) throws Exception {
        for (int i = 0; i < 700 && messages().indexOf(text, from) < 0; i++)
            Thread.sleep(100);
        assertTrue(messages().indexOf(text, from) >= 0, text);
    }

    @AfterEach
    void off() throws Exception {
        Console.run("options timed.enable off");
        Registry.set("status.cf.enabled", "false");
    }

    @Test
    void sntpClientAgainstSntpServer() throws Exception {
        Thread server = new Thread(() -> {
            try {
                Console.run("java netapp.daemons.sntp.SntpServer x 6");
            } catch (Exception e) {
            }
        });
        server.start();
        String date = "";
        for (int i = 0; i < 20 && !date.startsWith("Date: "); i++) {   // once the server listens
            Thread.sleep(200);
            date = Console.run("java netapp.daemons.sntp.SntpClient -target 127.0.0.1");
        }
        assertTrue(date.startsWith("Date: "), date);
        int from = messages().length();
        String out = Console.run("java netapp.daemons.sntp.SntpClient -target 127.0.0.1 -set -debug");
        assertTrue(out.contains("Average skew is "), out);
        waitFor("[timed.adjust:notice]: time adjusted by ", from);
        server.join();
        assertEquals("No response from 127.0.0.1\n", Console.run("java netapp.daemons.sntp.SntpClient -target 127.0.0.1"));
    }

    /** A server's reply to request q: q's transmit time as its originate, secs since 1970 as its transmit time. */
    static byte[] reply(byte[] q, long secs) {
        byte[] r = new byte[48];
        r[0] = 0x24;                                           // version 4, mode 4 (server)
        System.arraycopy(q, 40, r, 24, 8);
        for (int i = 0; i < 4; i++)
            r[40 + i] = (byte) ((secs + 2208988800L) >> (24 - 8 * i));
        return r;
    }

    @Test
    void theSntpClientTakesOnlyTheTargetsAnswerToItsRequest() throws Exception {
        ontap.Filer.boot();
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
             DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket q = new DatagramPacket(new byte[48], 48);
                    server.receive(q);
                    byte[] y2000 = reply(q.getData(), 946684800L);
                    other.send(new DatagramPacket(y2000, 48, q.getSocketAddress()));     // from another host
                    y2000[31] ^= 1;                                                    // not the request's time
                    server.send(new DatagramPacket(y2000, 48, q.getSocketAddress()));
                    Thread.sleep(300);
                    server.send(new DatagramPacket(reply(q.getData(), System.currentTimeMillis() / 1000), 48, q.getSocketAddress()));
                } catch (Exception e) {
                }
            });
            t.start();
            String date = Console.run("java netapp.daemons.sntp.SntpClient -target 127.0.0.1");
            t.join();
            assertTrue(date.startsWith("Date: ") && !date.contains(" 2000"), date);
        }
    }

    @Test
    void timedSyncsFromAnRfc868TargetAndStops() throws Exception {
        try (DatagramSocket rfc868 = new DatagramSocket(new InetSocketAddress("127.0.0.1", 37))) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(new byte[64], 64);
                        rfc868.receive(p);
                        long secs = System.currentTimeMillis() / 1000 + 2208988800L + 7;
                        byte[] b = { (byte) (secs >> 24), (byte) (secs >> 16), (byte) (secs >> 8), (byte) secs };
                        rfc868.send(new DatagramPacket(b, 4, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                }
            });
            t.start();
            int from = messages().length();
            Console.run("options timed.servers 127.0.0.1; options timed.proto rfc868; options timed.sched 5; options timed.enable on");
            waitFor("[timed.adjust:notice]: time adjusted by ", from);
            assertTrue(messages().substring(from).contains("[sntp.displacements:notice]: 127.0.0.1: "));
            assertEquals("Polling schedule: every 5 minutes\n", Console.run("java netapp.daemons.timed.TimeDaemon settings"));
            String settings = "";
            for (int i = 0; i < 30 && !settings.startsWith("ERROR"); i++) {
                Console.run("java netapp.daemons.timed.TimeDaemon -shutdown");
                settings = Console.run("java netapp.daemons.timed.TimeDaemon settings");
                Thread.sleep(100);
            }
            assertEquals("ERROR: A time daemon is not active\n", settings);
        }
    }

    @Test
    void aTargetThatNeverAnswers() throws Exception {
        int from = messages().length();
        Console.run("options timed.servers 127.0.0.1; options timed.proto rfc868; options timed.enable on");
        waitFor("[timed.targetNotResponding:notice]: 127.0.0.1", from);
    }

    @Test
    void cftimedSyncsFromTheClusterPartner() throws Exception {
        InetSntpXport partner = new InetSntpXport(new JavaSntpEncoder(), 123, "127.0.0.2");
        partner.addClient(new ServerXportClient());
        partner.startThread();
        try {
            Registry.set("status.cf.enabled", "true");
            Registry.set("status.cf.slave", "true");
            int from = messages().length();
            Console.run("options timed.servers cluster; options timed.proto sntp; options timed.enable on");
            waitFor("[timed.adjust:notice]: time adjusted by ", from);
            assertTrue(messages().substring(from).contains("[sntp.displacements:notice]: cluster: "));
        } finally {
            partner.discard();
        }
    }
}
