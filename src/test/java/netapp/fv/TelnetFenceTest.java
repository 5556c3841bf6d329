package netapp.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The telnet console, FilerView's telnet tunnel to it, and NFS I/O fencing over /etc/exports. */
class TelnetFenceTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    /** Reads from in until text has come (or the stream ends); returns all read. */
    static String until(InputStream in, StringBuilder sb, String text) throws Exception {
        for (int c; sb.indexOf(text) < 0 && (c = in.read()) >= 0;)
            sb.append((char) c);
        return sb.toString();
    }

    static String telnet(String user, String password, String command) throws Exception {
        try (Socket so = new Socket("127.0.0.1", 23)) {
            so.setSoTimeout(10000);
            StringBuilder sb = new StringBuilder();
            until(so.getInputStream(), sb, "login: ");
            so.getOutputStream().write((user + "\r\n").getBytes());
            until(so.getInputStream(), sb, "Password: ");
            so.getOutputStream().write((password + "\r").getBytes());
            so.getOutputStream().write((command + "\r\nlogout\r\n").getBytes());
            return until(so.getInputStream(), sb, "Connection closed.");
        }
    }

    @Test
    void aTelnetClientLogsInAndRunsACommandAndAWrongPasswordIsRefused() throws Exception {
        String out = telnet("root", ontap.Filer.rootPassword(), "hostname");
        assertTrue(out.contains("filer> " + netapp.util.ONTAP.getHostName() + "\r\n"), out);
        assertTrue(telnet("root", "wrong", "hostname").contains("Login incorrect"));
    }

    @Test
    void theTunnelStreamsTheConsoleRunsItsKeysAndEndsWhenIdle() throws Exception {
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.setSoTimeout(60000);
            so.getOutputStream().write(("GET /servlets/netapp.servlets.admin.TelnetTunnel?action=connect HTTP/1.0\r\n"
                                        + "Authorization: Basic " + netapp.util.Base64.encode("root:netapp1".getBytes())
                                        + "\r\n\r\n").getBytes());
            StringBuilder sb = new StringBuilder();
            String page = until(so.getInputStream(), sb, "Password: ");
            for (int c; !page.matches("(?s).*telnet port\n\\d+\n.*") && (c = so.getInputStream().read()) >= 0;)
                page = sb.append((char) c).toString();   // the console's prompt may come before the port
            String port = page.replaceAll("(?s).*telnet port\n(\\d+)\n.*", "$1");
            try (java.net.ServerSocket other = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                other.setSoTimeout(2000);
                FilerViewTest.get("/servlets/netapp.servlets.admin.TelnetTunnel?key=x&port=" + other.getLocalPort());
                assertThrows(java.net.SocketTimeoutException.class, other::accept);   // keys go to a session's port only
            }
            for (String key : new String[] { "version\r" })   // the tunnel answers the password prompt
                FilerViewTest.get("/servlets/netapp.servlets.admin.TelnetTunnel?key="
                                            + java.net.URLEncoder.encode(key, "UTF-8") + "&port=" + port);
            assertTrue(until(so.getInputStream(), sb, "Release").contains("NetApp Release"), sb.toString());
            // no keys for 45 seconds: the tunnel sends ^D and the console's session ends
            assertTrue(until(so.getInputStream(), sb, "Connection closed.").endsWith("Connection closed."), sb.toString());
        }
    }

    @Test
    void fenceEditsTheExportsStopsAtTheNfsLicenceAndReportsItsErrors() throws Exception {
        File exports = new File("/etc/exports");
        new File("/vol/vol0/fence").mkdirs();
        Files.writeString(exports.toPath(), "/vol/vol0/fence\t-rw=127.0.0.1:host2\n");
        String f = "/servlets/netapp.servlets.admin.Fence?";
        String page = FilerViewTest.get(f + "cmd=write_get&dir=/vol/vol0/fence");
        assertTrue(page.trim().endsWith("status=0&info=Success.&dir1=%2Fvol%2Fvol0%2Ffence+-+127.0.0.1%3Ahost2"), page);
        page = FilerViewTest.get(f + "cmd=deny&node=host2&dir=/vol/vol0/fence");
        assertTrue(page.trim().endsWith("status=4&message=ERROR%3A+failed+to+stop+NFS+traffic.&info=Please+retry+your+command."
                                 + "&cmdOutput=nfs+off%3A+NFS+is+not+licensed.%0A"), page);
        assertTrue(Files.readString(exports.toPath()).contains("/vol/vol0/fence\t-rw=127.0.0.1,ro=host2"),
                   Files.readString(exports.toPath()));
        assertTrue(FilerViewTest.get(f + "cmd=bogus").trim().endsWith("status=5&message=ERROR%3A+Invalid+command%3A+bogus"));
        page = FilerViewTest.get(f + "cmd=deny&dir=/vol/vol0/fence");
        assertTrue(page.trim().endsWith("status=2&message=ERROR%3A+Missing+node+parameter+for+deny"), page);
        assertEquals(1, page.split("status=").length - 1);
        exports.delete();
    }
}
