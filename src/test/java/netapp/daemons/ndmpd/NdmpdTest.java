package netapp.daemons.ndmpd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.security.MessageDigest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** ndmpd started through JAF as the filer starts it, and NDMP sessions with a client of XDR records. */
class NdmpdTest {
    @BeforeAll
    static void on() throws Exception {
        Console.run("ndmpd on");
        for (int i = 0; i < 50 && !Console.run("ndmpd status").startsWith("ndmpd ON."); i++)
            Thread.sleep(100);
        Thread.sleep(1000);
    }

    @AfterAll
    static void offAndUnload() throws Exception {
        Console.run("ndmpd off");
        assertTrue(Console.run("java netapp.jaf.Jaf -debug 1 -unload ndmpd").contains("AppSpace object for package ndmpd unloaded."));
        Console.run("java netapp.jaf.Jaf -debug 0");
    }

    @Test
    void jafRegistersTheDescriptorAndUnloadsAndGivesBack() throws Exception {
        assertEquals("netapp.daemons.ndmpd.NdmpAdmin", Registry.get("etc.installed.command.ndmpd"));
        assertEquals("netapp.daemons.ndmpd.NdmpAdmin", Registry.get("etc.installed.service.ndmpd"));
        assertEquals("netapp.daemons.ndmpd.NdmpAdmin", Registry.get("etc.installed.snmp.ndmp"));
        assertEquals("", Console.run("java netapp.jaf.Jaf -giveback"));
        assertTrue(Console.run("java netapp.jaf.Jaf -debug 1 -unload nosuch").contains("AppSpace object for package nosuch not found."));
        Console.run("java netapp.jaf.Jaf -debug 0");
    }

    /** A DMA's side of a session: XDR records, NDMP v2-v4 headers. */
    static class Client {
        final Socket so;
        final DataInputStream in;
        final DataOutputStream out;
        int seq = 1;
        int method, error;
        DataInputStream body;

        Client() throws Exception {
            so = new Socket("127.0.0.1", 10000);
            so.setSoTimeout(30000);
            in = new DataInputStream(so.getInputStream());
            out = new DataOutputStream(so.getOutputStream());
            read();
            assertEquals(0x502, method);   // NOTIFY_CONNECTED
        }

        void read() throws Exception {
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            int hdr;
            do {
                hdr = in.readInt();
                byte[] frag = new byte[hdr & 0x7fffffff];
                in.readFully(frag);
                rec.write(frag);
            } while ((hdr & 0x80000000) == 0);
            body = new DataInputStream(new java.io.ByteArrayInputStream(rec.toByteArray()));
            body.readInt();
            body.readInt();
            body.readInt();
            method = body.readInt();
            body.readInt();
            error = body.readInt();
        }

        /** Sends a request; returns the reply's header error, its body in body. */
        int call(int m, Object... args) throws Exception {
            send(m, args);
            do
                read();
            while (method != m);
            return error;
        }

        void send(int m, Object... args) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(seq++);
            d.writeInt((int) (System.currentTimeMillis() / 1000));
            d.writeInt(0);
            d.writeInt(m);
            d.writeInt(0);
            d.writeInt(0);
            for (Object a : args) {
                if (a instanceof Integer)
                    d.writeInt((Integer) a);
                else {
                    byte[] s = a instanceof String ? ((String) a).getBytes() : (byte[]) a;
                    if (a instanceof String)
                        d.writeInt(s.length);
                    d.write(s);
                    d.write(new byte[(4 - s.length % 4) % 4]);
                }
            }
            out.writeInt(0x80000000 | b.size());
            b.writeTo(out);
            out.flush();
        }

        String string() throws Exception {
            byte[] s = new byte[body.readInt()];
            body.readFully(s);
            body.skipBytes((4 - s.length % 4) % 4);
            return new String(s);
        }
    }

    static byte[] digest(byte[] challenge, String pw) throws Exception {
        byte[] m = new byte[128];
        System.arraycopy(pw.getBytes(), 0, m, 0, pw.length());
        System.arraycopy(pw.getBytes(), 0, m, 128 - pw.length(), pw.length());
        System.arraycopy(challenge, 0, m, 64 - pw.length(), 64);
        return MessageDigest.getInstance("MD5").digest(m);
    }

    static Client authenticated(int version) throws Exception {
        Client c = new Client();
        assertEquals(0, c.call(0x900, version));          // CONNECT_OPEN
        assertEquals(0, c.call(0x901, 1, "root", ontap.Filer.rootPassword()));   // CONNECT_CLIENT_AUTH, text
        assertEquals(0, c.body.readInt());
        return c;
    }

    @Test
    void sessionsV3AndV4WithTextAndMd5Auth() throws Exception {
        for (int v = 3; v <= 4; v++) {
            Client c = new Client();
            assertEquals(0, c.call(0x900, v));
            assertEquals(4, c.call(0x105));                                  // before auth: NOT_AUTHORIZED
            assertEquals(0, c.call(0x103, 2));                               // CONFIG_GET_AUTH_ATTR, MD5
            assertEquals(0, c.body.readInt());
            assertEquals(2, c.body.readInt());
            byte[] challenge = new byte[64];
            c.body.readFully(challenge);
            assertEquals(0, c.call(0x901, 2, "root", digest(challenge, "wrong")));
            assertEquals(4, c.body.readInt());                               // NDMP_NOT_AUTHORIZED_ERR
            assertEquals(0, c.call(0x103, 2));
            c.body.readInt();
            c.body.readInt();
            c.body.readFully(challenge);
            assertEquals(0, c.call(0x901, 2, "root", digest(challenge, ontap.Filer.rootPassword())));
            assertEquals(0, c.body.readInt());
            assertEquals(1, c.call(0x999));                                  // NOT_SUPPORTED
            c.send(0x902);                                                   // CONNECT_CLOSE
            c.read();
            assertEquals(0x502, c.method);                                   // NOTIFY_CONNECTED: shutdown
            assertEquals(-1, c.in.read());
            c.so.close();
        }
        Client c = new Client();
        assertEquals(0, c.call(0x900, 3));
        assertEquals(0, c.call(0x901, 1, "root", "wrong"));
        assertEquals(4, c.body.readInt());
        c.so.close();
    }

    @Test
    void configQueries() throws Exception {
        Client c = authenticated(4);
        assertEquals(0, c.call(0x100));                  // GET_HOST_INFO
        assertEquals(0, c.body.readInt());
        assertEquals(Registry.get("options.system.hostname"), c.string());
        assertEquals(0, c.call(0x108));                  // GET_SERVER_INFO
        assertEquals(0, c.body.readInt());
        assertEquals("Network Appliance", c.string());
        assertEquals(0, c.call(0x102));                  // GET_CONNECTION_TYPE
        assertEquals(0, c.body.readInt());
        assertEquals(0, c.call(0x104));                  // GET_BUTYPE_INFO
        assertEquals(0, c.body.readInt());
        assertTrue(c.body.readInt() > 0);
        assertEquals(0, c.call(0x105));                  // GET_FS_INFO: the volumes of the model
        assertEquals(0, c.body.readInt());
        assertEquals(1, c.body.readInt());
        c.body.readInt();
        assertEquals("WAFL", c.string());
        assertEquals("/vol/vol0", c.string());
        assertEquals(0, c.call(0x106));                  // GET_TAPE_INFO: the virtual library's two drives
        assertEquals(0, c.body.readInt());
        assertEquals(2, c.body.readInt());
        assertEquals("VTL LTO-3", c.string());
        assertEquals(12, c.body.readInt());
        assertEquals("rst0l", c.string());
        assertEquals(0, c.call(0x107));                  // GET_SCSI_INFO: its changer
        assertEquals(0, c.body.readInt());
        assertEquals(1, c.body.readInt());
        c.so.close();
    }

    @Test
    void netAppExtensionsOnV4() throws Exception {
        Client c = authenticated(4);
        assertEquals(0, c.call(0x7FF00000, "hello", 7));   // test echo, version 2
        assertEquals(0, c.body.readInt());
        assertEquals("hello", c.string());
        assertEquals(7, c.body.readInt());
        assertEquals(0, c.call(0x2050FD00));             // session id
        assertEquals(0, c.body.readInt());
        assertTrue(c.body.readInt() > 0);
        c.so.close();
    }

    @Test
    void consoleAndSnmp() throws Exception {
        Client c = authenticated(4);
        String probe = Console.run("ndmpd probe");
        assertTrue(probe.contains("authorized:             TRUE"), probe);
        int id = Integer.parseInt(probe.replaceAll("(?s).*Session: (\\d+).*", "$1"));
        assertEquals(Integer.valueOf(1), netapp.jaf.Jaf.snmpGet("ndmp", new String[] { "2" }));
        Console.run("ndmpd kill " + id);
        c.read();
        assertEquals(0x502, c.method);
        assertEquals(-1, c.in.read());
        assertTrue(Console.run("ndmpd status").contains("No ndmpd sessions active."));
        assertTrue(Console.run("ndmpd version 3").contains("set to: 3"));
        assertTrue(Console.run("ndmpd version 9").startsWith("usage"));
        Console.run("ndmpd version 4");
        assertTrue(Console.run("ndmpd debug 50").contains("debug level: 50"));
        Console.run("ndmpd debug 0");
        assertTrue(Console.run("ndmpd killall").isEmpty());
        assertEquals("nosuch is not installed.\n", Console.run("java netapp.jaf.Jaf nosuch"));
    }
}
