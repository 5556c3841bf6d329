package netapp.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Base64;
import netapp.util.Registry;

/** Requests to the stand-in httpd, handed to the servlet runner as the filer hands them. */
class NetappRunnerTest {
    static Path root;

    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
        root = Files.createTempDirectory("http");
        Registry.set("options.httpd.rootdir", root.toString());
    }

    /** The whole response: head and body. */
    static byte[] http(String request) throws Exception {
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(request.getBytes());
            return so.getInputStream().readAllBytes();
        }
    }

    static String get(String uri) throws Exception {
        return new String(http("GET " + uri + " HTTP/1.0\r\nAuthorization: Basic "
                               + Base64.encode("root:netapp1".getBytes()) + "\r\n\r\n"));
    }

    @Test
    void servletsByClassNameWithQueryPostHeadersAndBasicAuth() throws Exception {
        new File("/vol/vol0/logs").mkdirs();
        Files.writeString(Path.of("/vol/vol0/logs/runner-test.log"), "a line of the log\n");
        byte[] r = http("GET /servlets/netapp.servlets.admin.rdonly.GZCompressor?src=/vol/vol0/logs/runner-test.log HTTP/1.0\r\n"
                        + "Authorization: Basic " + Base64.encode("root:netapp1".getBytes()) + "\r\n\r\n");
        String head = new String(r, 0, 200);
        assertTrue(head.startsWith("HTTP/1.0 200 Ok\r\n"), head);
        assertTrue(head.contains("content-type: application/x-gzip"), head);
        int body = new String(r, "ISO-8859-1").indexOf("\r\n\r\n") + 4;
        byte[] gz = new byte[r.length - body];
        System.arraycopy(r, body, gz, 0, gz.length);
        assertEquals("a line of the log\n", new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes()));

        String form = "system.command=options&system.argN=1&system.arg0=timezone&system.resultFormat=raw";
        String out = new String(http("POST /servlets/netapp.servlets.admin.NetCacheSystemCall HTTP/1.0\r\n"
            + "Authorization: Basic " + Base64.encode("root:netapp1".getBytes()) + "\r\n"
            + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form));
        assertTrue(out.matches("(?s).*\r\n\r\ntimezone +GMT\n.*"), out);
        try (java.net.ServerSocket other = new java.net.ServerSocket(3132, 1, java.net.InetAddress.getByName("127.0.0.2"))) {
            other.setSoTimeout(2000);
            new Thread(() -> {
                try {
                    get("/servlets/netapp.servlets.admin.NetCacheSystemCall?system.command=hostname&system.argN=0&system.resultFormat=append"
                        + "&system.nextPage=@127.0.0.2:3132/next.html");
                } catch (Exception e) {
                }
            }).start();
            assertThrows(java.net.SocketTimeoutException.class, () -> other.accept().close());   // the next page is a path on this filer
        }

        out = new String(http("GET /servlets/netapp.servlets.admin.NetCacheSystemCall?" + form + " HTTP/1.0\r\n"
            + "Authorization: Basic " + Base64.encode("root:wrong".getBytes()) + "\r\n\r\n"));
        assertTrue(out.startsWith("HTTP/1.0 401 Unauthorized\r\n"), out);
    }

    @Test
    void anUnknownServletIs404AndOneThatFailsIs500() throws Exception {
        assertTrue(get("/servlets/NoSuchServlet").startsWith("HTTP/1.0 404 servlet NoSuchServlet not found"));
        String out = get("/servlets/netapp.util.Log");
        assertTrue(out.startsWith("HTTP/1.0 500 Can't load netapp.util.Log"), out);
    }

    @Test
    void ssiPage() throws Exception {
        Files.writeString(root.resolve("inc.txt"), "included text\n");
        Files.writeString(root.resolve("page.shtml"), "<p><!--#include file=\"nosuch.txt\"--><!--#echo var=\"REMOTE_ADDR\"--> <!--#echo var=\"QUERY_STRING\"-->|"
            + "<!--#include file=\"inc.txt\"--><!--#fsize file=\"inc.txt\"-->|<!--#flastmod file=\"inc.txt\"-->|"
            + "<!--#exec servlet=\"netapp.servlets.admin.NetCacheSystemCall\"--></p>\n");
        String out = get("/page.shtml");
        assertTrue(out.contains("<p>127.0.0.1 |included text\r\n14|"), out);
        assertTrue(out.contains("|<SCRIPT LANGUAGE=\"JavaScript\"> \n\t\tvar gCmdError=\"Parameter+system.argN"), out);
        assertTrue(get("/inc.txt").endsWith("\r\n\r\nincluded text\n"));
    }

    @Test
    void servletClassesFromTheWebLoader() throws Exception {
        Path web = root.resolve("webloader");
        // a servlet name that nothing else serves: the web server's bytes are GZCompressor's
        Path cls = web.resolve("netapp/servlets/admin/rdonly/WebGZ.class");
        Files.createDirectories(cls.getParent());
        Files.copy(Path.of("target/classes/netapp/servlets/admin/rdonly/GZCompressor.class"), cls);
        Files.writeString(web.resolve("config"), "netapp.servlets.admin.rdonly\n");
        Registry.set("java.web_loader", "http://127.0.0.1:" + Integer.getInteger("ontap.http.port", 80) + "/webloader");
        try {
            String out = get("/servlets/netapp.servlets.admin.rdonly.WebGZ");
            assertTrue(out.startsWith("HTTP/1.0 400 Please specify the filename"), out);
            String log, line = "\"GET /webloader/netapp/servlets/admin/rdonly/WebGZ.class HTTP/1.1\" 200";
            for (int i = 0; !(log = Files.readString(Path.of(System.getProperty("ontap.http.log")))).contains(line) && i < 50; i++)
                Thread.sleep(100);   // the httpd logs once it has sent the class
            assertTrue(log.contains(line), log);
            // asked more often than once a second, the loader still looks at its config file each second
            String config = "\"GET /webloader/config HTTP/1.1\"";
            int seen = log.split(config, -1).length;
            for (int i = 0; i < 10; i++, Thread.sleep(300))
                get("/servlets/netapp.servlets.admin.rdonly.WebGZ");
            log = Files.readString(Path.of(System.getProperty("ontap.http.log")));
            assertTrue(log.split(config, -1).length > seen, log);
        } finally {
            Registry.delete("java.web_loader");
        }
    }

    @Test
    void theAdminApiAndRemoteRegCopy() throws Exception {
        Registry.set("state.tmp.api.src.a", "1");
        assertTrue(get("/api?obj=registry&action=get&key=state.tmp.api.src.a").contains("status=0&key=state.tmp.api.src.a&value=1&action=get&obj=registry"));
        assertTrue(get("/api?obj=nosuch&action=get").contains("status=5&"));
        ontap.Console.run("java netapp.cmds.RegCopy state.tmp.api.src state.tmp.api.dst@127.0.0.1:root:netapp1");
        assertEquals("1", Registry.get("state.tmp.api.dst.a"));
        ontap.Console.run("java netapp.cmds.RegCopy state.tmp.api.dst@127.0.0.1:root:netapp1 state.tmp.api.back");
        assertEquals("1", Registry.get("state.tmp.api.back.a"));
    }
}
