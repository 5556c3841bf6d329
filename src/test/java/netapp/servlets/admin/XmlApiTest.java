package netapp.servlets.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** ONTAPI over XML, the NetCache XML admin, COM-E, CD GRM conversion and the NetCache charts, through the running filer. */
class XmlApiTest {
    static final String FILER = "<?xml version='1.0'?><!DOCTYPE netapp SYSTEM 'file:/etc/http/netapp_filer.dtd'>"
        + "<netapp version='1.1' xmlns='http://www.netapp.com/filer/admin'>";
    static final String NETCACHE = "<?xml version='1.0'?><!DOCTYPE netapp SYSTEM 'file:/etc/netapp.dtd'>"
        + "<netapp version='1.1' xmlns='http://www.netapp.com/netcache/admin'>";

    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    /** The body of an HTTP response to a POST of body to servlet. */
    static byte[] post(String servlet, byte[] body, String... headers) throws Exception {
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(("POST /servlets/netapp.servlets.admin." + servlet + " HTTP/1.0\r\nAuthorization: Basic "
                + netapp.util.Base64.encode("root:netapp1".getBytes()) + "\r\n" + String.join("", headers)
                + "Content-Length: " + body.length + "\r\n\r\n").getBytes());
            so.getOutputStream().write(body);
            byte[] all = so.getInputStream().readAllBytes();
            String head = new String(all, "ISO-8859-1");
            int end = head.indexOf("\r\n\r\n");
            assertTrue(head.startsWith("HTTP/1.0 200 "), head);
            return java.util.Arrays.copyOfRange(all, end + 4, all.length);
        }
    }

    static String xml(String servlet, String doc) throws Exception {
        return new String(post(servlet, doc.getBytes()), "UTF-8");
    }

    @Test
    void ontapiRequestsPlainGzippedAndOnTheConsole() throws Exception {
        String out = xml("XMLrequest_filer", FILER + "<volume-list-info/></netapp>");
        assertTrue(out.contains("<!DOCTYPE netapp SYSTEM 'http://127.0.0.1:") && out.contains("/na_admin/netapp_filer.dtd'>")
                   && out.contains("<results status='passed'><volumes><volume-info><name>vol0</name>"), out);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (OutputStream z = new GZIPOutputStream(gz)) {
            z.write((FILER + "<system-get-version/></netapp>").getBytes());
        }
        out = new String(post("XMLrequest_filer", gz.toByteArray(), "Content-Encoding: gzip\r\n"));
        assertTrue(out.contains("<results status='passed'><version>" + Registry.get("status.version") + "</version>"), out);
        out = xml("XMLrequest_filer", FILER + "<system-get-vendor-info/><no-such-api/></netapp>");
        assertTrue(out.contains("reason='Bad element: system-get-vendor-info' errno='13001'")
                   && out.contains("Element type \"no-such-api\" must be declared.' errno='13001'"), out);
        out = Console.run("java netapp.util.Zapi invoke_filer \"" + FILER + "<aggr-list-info/></netapp>\"");
        assertTrue(out.contains("<aggregates><aggr-info><name>aggr0</name>"), out);
    }

    @Test
    void theNetcacheXmlAdmin() throws Exception {
        String out = xml("XMLrequest", NETCACHE + "<set><key name='options.timezone'>US/Pacific</key></set>"
                         + "<show><key name='options.timezone'/></show><clear><key name='no.such.key'/></clear></netapp>");
        assertTrue(out.contains("<value>US/Pacific</value>") && out.contains("reason='Cannot clear key no.such.key'"), out);
        Registry.set("options.timezone", "GMT");
        new File("/software").mkdirs();
        Files.writeString(Path.of("/software/xmltest.img"), "image");
        out = xml("XMLrequest", NETCACHE + "<list type='ONTAP'/><commit type='ONTAP'><file name='xmltest.img'/></commit>"
                  + "<remove type='ONTAP'><file name='xmltest.img'/></remove><commit type='ONTAP'><file name='xmltest.img'/></commit></netapp>");
        assertTrue(out.contains("<file name='xmltest.img'/>") && out.contains("Cannot commit software: xmltest.img"), out);
        assertFalse(new File("/software/xmltest.img").exists());
        out = xml("XMLrequest", NETCACHE + "<configure version='1'><config_file name='p'><config_key name='options.timezone'>Europe/Paris"
                  + "</config_key><config_key name='no.key'>x</config_key></config_file></configure>"
                  + "<stats name='streaming' type='general'><attributes><attribute name='clients'/></attributes></stats>"
                  + "<initialize type='config' option='preserve'/><clone/></netapp>");
        assertTrue(out.contains("There was 1 error in the configuration attempt") && out.contains(": no.key: no such key")
                   && out.contains("<attrs name='clients'>0</attrs>") && out.contains("options.timezone=Europe/Paris"), out);
        assertEquals("Europe/Paris", Registry.get("options.timezone"));
        Registry.set("options.timezone", "GMT");
        Files.writeString(Path.of("/tmp/xmltest1"), "a<b\n");
        out = xml("XMLrequest", NETCACHE + "<file_copy src='/tmp/xmltest1' dst='/tmp/xmltest2'/><file_rename src='/tmp/xmltest2' "
                  + "dst='/tmp/xmltest3'/><file_read src='/tmp/xmltest3'/><file_remove src='/tmp/xmltest3'/><file_remove src='/tmp/xmltest1'/>"
                  + "<origin><key name='http://www.example.com/a'/></origin></netapp>");
        assertTrue(out.contains("<value>a&lt;b\n</value>") && out.contains("<file name='www.example.com'/>"), out);
        assertFalse(new File("/tmp/xmltest3").exists());
    }

    @Test
    void aComeConnectionWithTwoRequestsThenItsTeardown() throws Exception {
        Path log = Path.of(System.getProperty("ontap.messages"));
        long from = Files.size(log);
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.come.port"))) {
            so.getOutputStream().write("\n<volume-list-info/>\n\n".getBytes());
            so.shutdownOutput();
            String replies = new String(so.getInputStream().readAllBytes());
            assertTrue(replies.startsWith("\n\n<results status='failed' reason='XML parsing error on line: 1 Element type "
                                          + "\"volume-list-info\" must be declared.' errno='13001'/>\n\n\n"), replies);
        }
        Thread.sleep(500);
        assertTrue(Files.readString(log).substring((int) from).contains(":info]: COM-E: /127.0.0.1:"));
    }

    @Test
    void aCdGrmDocumentBecomesConfigurationLines() throws Exception {
        Files.writeString(Path.of("/tmp/xmltest.xml"), "<cdgrm><transportgroup name='east'><node name='c1' type='cache' mode='member' "
            + "coloc='off'/></transportgroup><destinationgroup name='d'><node name='c1'/></destinationgroup><jobs><job name='j' site='www.example.com' service='http' destinationgroup='d'/></jobs></cdgrm>");
        Console.run("cdgrm /tmp/xmltest.xml /tmp/xmltest.cfg");
        assertEquals(Registry.get("status.version") + "\nconfig.grm.center_groups = \\\\\neast location=aq,south,antartica\n\\\\\n"
                     + "config.grm.center_caches = \\\\\nc1 on east\n\\\\\nconfig.grm.domains = \\\\\n"
                     + "www.example.com groups=east protocols=http\n\\\\\n", Files.readString(Path.of("/tmp/xmltest.cfg")));
        assertTrue(Console.run("cdgrm /tmp/none.xml /tmp/xmltest.cfg").contains("CD GRM - Error reading /tmp/none.xml"));
    }

    @Test
    void theNetcacheChartsSampleTheFilersCounters() throws Exception {
        chart();
        Thread.sleep(4500);
        try (InputStream in = new java.io.ByteArrayInputStream(chart()); ObjectInputStream o = new ObjectInputStream(in)) {
            Object[] time = (Object[]) o.readObject(), cpu = (Object[]) o.readObject(), disk = (Object[]) o.readObject(),
                memory = (Object[]) o.readObject();
            assertTrue(time.length >= 2 && cpu.length == time.length && memory.length == time.length);
            double load = (Double) memory[memory.length - 1];
            assertTrue(load > 0 && load <= 100, "" + load);
            for (int i = 4; i < 25; i++)
                o.readObject();
            assertEquals(Long.parseLong(Registry.get("status.vols.vol0.sizetotal.bytes")) / 1000000.0, o.readDouble(), 1e-6);
        }
    }

    static byte[] chart() throws Exception {
        try (Socket so = new Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(("GET /servlets/netapp.servlets.admin.rdonly.GetChartData?name=SystemStatusGeneralV2&time=0 HTTP/1.0\r\n"
                + "Authorization: Basic " + netapp.util.Base64.encode("root:netapp1".getBytes()) + "\r\n\r\n").getBytes());
            byte[] all = so.getInputStream().readAllBytes();
            String head = new String(all, "ISO-8859-1");
            return java.util.Arrays.copyOfRange(all, head.indexOf("\r\n\r\n") + 4, all.length);
        }
    }
}
