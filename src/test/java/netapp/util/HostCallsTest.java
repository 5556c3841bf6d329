package netapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ONTAP's host calls (clock, console, app users, network access, SNMP values) and Uid/Gid by name, on the filer's users. */
class HostCallsTest {
    static final String HASH = "$6$s4lt$TKhQ8L4jnFdZlEBVtmcryR//bsEUWtQ47Z2xqWyX9jUVcD9.7QIA7zm2W1IE0I.IW3opSi4d1etirHBX2.Geb/";
    static String passwd, group;

    @BeforeAll
    static void users() throws Exception {
        ontap.Filer.boot();
        passwd = System.getProperty("ontap.passwd", "/etc/passwd");
        group = System.getProperty("ontap.group", "/etc/group");
        Path p = Files.createTempFile("passwd", ""), g = Files.createTempFile("group", "");
        Files.writeString(p, "bob:" + HASH + ":1000:1000:Bob:/:/bin/sh\n");
        Files.writeString(g, "staff:x:50:bob\n");
        System.setProperty("ontap.passwd", p.toString());
        System.setProperty("ontap.group", g.toString());
    }

    @AfterAll
    static void restore() {
        System.setProperty("ontap.passwd", passwd);
        System.setProperty("ontap.group", group);
    }

    @Test
    void theFilersClockIsSetAndAdjustedWithoutThisMachines() throws Exception {
        long day = 86400000L, now = System.currentTimeMillis();
        ONTAP.setCurrentTimeMillis(now + day);
        assertTrue(Math.abs(HiResTimer.currentTimeMicros() / 1000 - (now + day)) < 2000);
        ONTAP.adjustTimeMillis(-day);
        assertTrue(Math.abs(HiResTimer.currentTimeMicros() / 1000 - System.currentTimeMillis()) < 2000);
    }

    @Test
    void appUsersNetworkAccessSnmpAndConsole() throws Exception {
        assertEquals(ONTAP.NAA_SUCCESS, ONTAP.naaAuthAppUser("bob", "secret", 0));
        assertEquals(ONTAP.NAA_USER_NOT_AUTHENTICATED, ONTAP.naaAuthAppUser("bob", "wrong", 0));
        assertEquals(ONTAP.NAA_USER_DOES_NOT_EXIST, ONTAP.naaAuthAppUser("eve", "secret", 0));
        assertEquals(HASH, ONTAP.getNaPwdFromRegistry("bob", 0));

        try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("127.0.0.1", ss.getLocalPort()); Socket so = ss.accept()) {
            Registry.set("options.telnet.access", "host=10.1.1.1");
            assertFalse(ONTAP.checkNetworkAccess(so, ONTAP.ACCESSTYPE_TELNET));
            assertTrue(ONTAP.checkNetworkAccess(so, ONTAP.ACCESSTYPE_SSH));
            Registry.set("options.telnet.access", "host=127.0.0.1");
            assertTrue(ONTAP.checkNetworkAccess(so, ONTAP.ACCESSTYPE_TELNET));
            Registry.delete("options.telnet.access");
        }

        assertEquals("FAS940", ONTAP.getSnmpValue(".1.3.6.1.4.1.789.1.1.5.0"));

        PrintStream console = ontap.Filer.console;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ontap.Filer.console = new PrintStream(b);
        try {
            ONTAP.sendConsoleString("to the console\n");
        } finally {
            ontap.Filer.console = console;
        }
        assertEquals("to the console\n", b.toString());
    }

    @Test
    void usersAndGroupsByName() throws Exception {
        assertEquals(1000, new Uid().getIdByName("bob"));
        assertEquals(50, new Gid().getIdByName("staff"));
        assertThrows(IOException.class, () -> new Uid().getIdByName("eve"));
        assertThrows(IOException.class, () -> new Gid().getIdByName("wheel2"));
    }
}
