package netapp.daemons.ftpd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ontap.Console;

/** The filer's ftpd, started by its option, used by a real FTP client. */
class FtpdTest {
    static final Path home = Path.of("/vol/vol0/ftptest/bob");
    static final Path pub = Path.of("/vol/vol0/ftptest/pub");
    static final String HASH = "$6$s4lt$TKhQ8L4jnFdZlEBVtmcryR//bsEUWtQ47Z2xqWyX9jUVcD9.7QIA7zm2W1IE0I.IW3opSi4d1etirHBX2.Geb/";
    static final Path ftpusers = Path.of("/etc/ftpusers");
    static byte[] oldFtpusers;

    @BeforeAll
    static void start() throws Exception {
        Path users = Files.createTempFile("passwd", "");
        Files.writeString(users, "bob:" + HASH + ":1000:1000:Bob:" + home + ":/bin/sh\n"
                          + "eve:" + HASH + ":1001:1001:Eve:" + home + ":/bin/sh\n");
        System.setProperty("ontap.passwd", users.toString());
        Files.createDirectories(home);
        Files.createDirectories(pub);
        Files.writeString(home.resolve("a.txt"), "line one\nline two\n");
        Files.writeString(pub.resolve("readme"), "public\n");
        for (Path p : new Path[] { home, home.resolve("a.txt") })
            Files.setAttribute(p, "unix:uid", 1000);
        oldFtpusers = Files.exists(ftpusers) ? Files.readAllBytes(ftpusers) : null;
        Files.writeString(ftpusers, "eve\n");
        Console.run("options ftpd.log.filesize 2k; options ftpd.log.nfiles 3; options ftpd.anonymous.home_dir " + pub);
        Console.run("options ftpd.enable on");
    }

    @AfterAll
    static void stop() throws Exception {
        Console.run("options ftpd.enable off");
        if (oldFtpusers == null)
            Files.delete(ftpusers);
        else
            Files.write(ftpusers, oldFtpusers);
    }

    static FTPClient login(String user, String pw) throws Exception {
        FTPClient f = new FTPClient();
        f.connect("127.0.0.1", 21);
        assertTrue(f.getReplyString().startsWith("220 "));
        f.login(user, pw);
        return f;
    }

    @Test
    void logins() throws Exception {
        FTPClient f = login("bob", "secret");
        assertEquals(230, f.getReplyCode());
        assertEquals(home.toString(), f.printWorkingDirectory());
        f.disconnect();
        assertEquals(530, login("bob", "wrong").getReplyCode());
        FTPClient eve = new FTPClient();
        eve.connect("127.0.0.1", 21);
        eve.user("eve");
        assertEquals("530 User eve access denied.", eve.getReplyString().trim());

        Console.run("options ftpd.anonymous.enable off");
        assertEquals(530, login("ftp", "me@here").getReplyCode());
        Console.run("options ftpd.anonymous.enable on");
        f = login("ftp", "me@here");
        assertEquals(230, f.getReplyCode());
        assertEquals("/", f.printWorkingDirectory());
        assertArrayEquals(new String[] { "readme" }, f.listNames());
        f.changeWorkingDirectory("..");
        assertEquals("/", f.printWorkingDirectory());
        f.disconnect();

        Console.run("options ftpd.dir.restriction homedir");
        try {
            f = login("bob", "secret");
            assertEquals("/", f.printWorkingDirectory());
            assertTrue(f.listNames()[0].equals("a.txt"));
            f.disconnect();
        } finally {
            Console.run("options ftpd.dir.restriction none");
        }
    }

    @Test
    void navigationAndListing() throws Exception {
        FTPClient f = login("bob", "secret");
        assertTrue(f.changeWorkingDirectory("/vol/vol0/ftptest"));
        assertEquals("/vol/vol0/ftptest", f.printWorkingDirectory());
        assertTrue(f.changeToParentDirectory());
        assertEquals("/vol/vol0", f.printWorkingDirectory());
        f.changeWorkingDirectory(home.toString());
        String[] list = f.doCommandAsStrings("LIST", null);
        f.enterLocalPassiveMode();
        String[] names = f.listNames("*.txt");
        assertArrayEquals(new String[] { "a.txt" }, names);
        assertTrue(f.listFiles()[0].getName().equals("a.txt"));
        assertEquals(215, f.sendCommand("SYST"));
        assertEquals(200, f.sendCommand("NOOP"));
        assertEquals(211, f.sendCommand("STAT"));
        assertTrue(f.getReplyString().contains("Logged in as bob"));
        assertEquals(214, f.sendCommand("HELP", "RETR"));
        assertEquals(502, f.sendCommand("SITE", "x"));
        f.disconnect();
    }

    @Test
    void transfers() throws Exception {
        FTPClient f = login("bob", "secret");
        f.enterLocalPassiveMode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        f.setFileType(FTP.ASCII_FILE_TYPE);
        f.retrieveFile("a.txt", out);
        assertEquals("line one\nline two\n", out.toString());
        f.setFileType(FTP.BINARY_FILE_TYPE);
        assertTrue(f.storeFile("b.bin", new ByteArrayInputStream(new byte[] { 1, 2, 13, 10, 3 })));
        assertArrayEquals(new byte[] { 1, 2, 13, 10, 3 }, Files.readAllBytes(home.resolve("b.bin")));
        assertTrue(f.appendFile("b.bin", new ByteArrayInputStream(new byte[] { 4 })));
        f.setRestartOffset(3);
        out.reset();
        f.retrieveFile("b.bin", out);
        assertArrayEquals(new byte[] { 10, 3, 4 }, out.toByteArray());
        assertTrue(f.storeUniqueFile("b.bin", new ByteArrayInputStream(new byte[] { 9 })));
        assertTrue(Files.exists(home.resolve("b.bin.1")));

        f.enterLocalActiveMode();
        out.reset();
        f.retrieveFile("b.bin.1", out);
        assertArrayEquals(new byte[] { 9 }, out.toByteArray());
        f.setFileType(FTP.ASCII_FILE_TYPE);
        assertTrue(f.storeFile("c.txt", new ByteArrayInputStream("x\r\ny\r\n".getBytes())));
        assertEquals("x\ny\n", Files.readString(home.resolve("c.txt")));
        assertEquals(226, f.abort() ? 226 : f.getReplyCode());
        f.disconnect();
        Files.delete(home.resolve("b.bin"));
        Files.delete(home.resolve("b.bin.1"));
        Files.delete(home.resolve("c.txt"));
    }

    @Test
    void fileManagement() throws Exception {
        FTPClient f = login("bob", "secret");
        f.enterLocalPassiveMode();
        assertTrue(f.storeFile("d.txt", new ByteArrayInputStream("12345".getBytes())));
        assertEquals(213, f.sendCommand("SIZE", "d.txt"));
        assertEquals("213 5", f.getReplyString().trim());
        assertEquals(213, f.sendCommand("MDTM", "d.txt"));
        assertTrue(f.getReplyString().trim().matches("213 \\d{14}"), f.getReplyString());   // UTC, no zone name
        assertTrue(f.rename("d.txt", "e.txt"));
        assertTrue(f.makeDirectory("sub"));
        assertFalse(f.makeDirectory("sub"));
        assertTrue(f.removeDirectory("sub"));
        assertTrue(f.deleteFile("e.txt"));
        assertFalse(f.deleteFile("e.txt"));
        f.disconnect();
    }

    @Test
    void logsRotate() throws Exception {
        for (int i = 0; i < 30; i++) {
            FTPClient f = login("bob", "secret");
            f.sendCommand("NOOP");
            f.disconnect();
        }
        Thread.sleep(500);
        String cmd = Files.readString(Path.of("/etc/log/ftp.cmd"));
        assertTrue(new File("/etc/log/ftp.cmd.1").exists());
        assertTrue(cmd.contains("PASS xxx") || Files.readString(Path.of("/etc/log/ftp.cmd.1")).contains("PASS xxx"), cmd);
        assertFalse(new File("/etc/log/ftp.cmd.3").exists());
    }

    @Test
    void connectionLimit() throws Exception {
        Console.run("options ftpd.max_connections 1");
        try {
            FTPClient a = null;
            for (int i = 0; a == null && i < 50; i++) {   // the sessions of other tests end first
                try {
                    a = login("bob", "secret");
                } catch (org.apache.commons.net.ftp.FTPConnectionClosedException e) {
                    Thread.sleep(100);
                }
            }
            assertEquals(230, a.getReplyCode());
            Exception e = org.junit.jupiter.api.Assertions.assertThrows(
                org.apache.commons.net.ftp.FTPConnectionClosedException.class, () -> login("bob", "secret"));
            assertTrue(e.getMessage().contains("421"), e.getMessage());
            a.disconnect();
        } finally {
            Console.run("options ftpd.max_connections 400");
        }
    }
}
