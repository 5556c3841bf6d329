package netapp.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** The admin object API's util, registry and config objects, through AppApi on the console as a user runs it. */
class AdminApiTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    static String appApi(String password, String call) throws Exception {
        return Console.run("java netapp.util.AppApi 127.0.0.1 " + password + " " + call).trim();
    }

    @Test
    void utilActionsAndTheApisStatusCodes() throws Exception {
        assertEquals("a=b&status=0&authenticatedUser=root&action=true&obj=util", appApi("netapp1", "util.true a=b"));
        assertTrue(appApi("wrong", "util.true").contains("Unauthorized%2C+bad+user%2Fpasswd"));
        assertEquals("status=0&output=" + netapp.util.ONTAP.getHostName() + "%0A", appApi("netapp1", "util.ONTAP cmd=hostname"));
        File f = new File("/tmp/admin-api-test.txt");
        assertTrue(appApi("netapp1", "util.wrfile file=" + f + " content=hello").startsWith("status=0&"));
        assertEquals("hello", Files.readString(f.toPath()));
        assertTrue(appApi("netapp1", "util.rdfile file=" + f).contains("content=hello"));
        f.delete();
        assertTrue(appApi("netapp1", "util.gc").equals("status=0"));
        assertTrue(appApi("netapp1", "nosuch.x").startsWith("status=5&message=Unable+to+get+instance"));
        assertTrue(appApi("netapp1", "util.rcline").startsWith("status=2&"));
        assertTrue(appApi("netapp1", "registry.set key=options.timezone value=US/Pacific").startsWith("status=0"));
        assertEquals("US/Pacific", Registry.get("options.timezone"));
        assertTrue(appApi("netapp1", "registry.get key=options.timezone").contains("value=US%2FPacific"));
        appApi("netapp1", "registry.set key=options.timezone value=GMT");
    }

    @Test
    void configIsSavedListedRestoredAndDeleted() throws Exception {
        File rc = new File("/etc/rc");
        String before = rc.exists() ? Files.readString(rc.toPath()) : null;
        Files.writeString(rc.toPath(), "hostname filer\n");
        try {
            String saved = appApi("netapp1", "config.save file=t1.zip");
            assertTrue(saved.startsWith("status=0&backupname=t1.zip"), saved);
            assertTrue(appApi("netapp1", "config.list").contains("=t1.zip"));
            Files.writeString(rc.toPath(), "changed\n");
            assertEquals("status=0", appApi("netapp1", "config.restore file=t1.zip"));
            assertEquals("hostname filer\n", Files.readString(rc.toPath()));
            assertEquals("status=0", appApi("netapp1", "config.delete file=t1.zip"));
            assertFalse(appApi("netapp1", "config.list").contains("=t1.zip"));
            assertTrue(appApi("netapp1", "config.restore file=t1.zip").startsWith("status=4&"));
        } finally {
            if (before == null)
                rc.delete();
            else
                Files.writeString(rc.toPath(), before);
        }
    }

    @Test
    void theHelpBoxsSearchRendersItsMmlResultPage() throws Exception {
        String page = FilerViewTest.get("/api?api=/help/search&keywords=volume&onsuccess=fv_help&onerror=fv_help");
        assertTrue(page.contains("<h2>Help Search: volume</h2>") && page.contains("Search returned <b>2</b> items.")
                   && page.contains("/na_admin/man/na_vol.html"), page);
        page = FilerViewTest.get("/api?api=/help/search&onsuccess=fv_help&onerror=fv_help");
        assertTrue(page.contains("<h2>Help Search</h2>\n<p>No keywords specified.</p>"), page);
    }

    @Test
    void resultPagesAddDecimalsAndAMissingOneIsNamedAsText() throws Exception {
        Path page = Path.of("/etc/http/templates/C/admin_api_test.mml");
        Files.writeString(page, "<set v=2.5>\n<variable name=v operation=add operand=1 result=r>\n[${r}]\n");
        try {
            assertTrue(FilerViewTest.get("/api?api=/util/true&onsuccess=admin_api_test").contains("[3.5]"));
        } finally {
            Files.delete(page);
        }
        String missing = FilerViewTest.get("/api?back=1&onback=%3Cb%3Enosuch%3C/b%3E");
        assertTrue(missing.contains("Unable to find template file &lt;b&gt;nosuch&lt;/b&gt;"), missing);
    }

    @Test
    void uploadsWithTheirManifestAndUploadAndUnpack() throws Exception {
        File zip = new File("/tmp/admin-api-test.zip");
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("META-NA/MANIFEST.NA"));
            z.write("# MANIFEST 1.0\nname=demo\n".getBytes());
            z.putNextEntry(new java.util.zip.ZipEntry("tmp/admin-api-unpacked/hello.txt"));
            z.write("hello\n".getBytes());
        }
        String out = Console.run("java netapp.util.AppUpload 127.0.0.1 netapp1 " + zip + " t.zip/meta=true&file=t.zip").trim();
        assertTrue(out.startsWith("status=0&") && out.contains("name=demo"), out);
        assertEquals(zip.length(), new File("/etc/http/up/t.zip").length());
        assertTrue(appApi("netapp1", "util.listuploaded").contains("file0=t.zip"));

        byte[] data = Files.readAllBytes(zip.toPath());
        String head = "--b\r\nContent-Disposition: form-data; name=\"t.zip\"; filename=\"t.zip\"\r\n\r\n";
        byte[] body = new byte[head.length() + data.length + 8];
        System.arraycopy(head.getBytes(), 0, body, 0, head.length());
        System.arraycopy(data, 0, body, head.length(), data.length);
        System.arraycopy("\r\n--b--\r\n".getBytes(), 0, body, head.length() + data.length, 8);
        try (java.net.Socket so = new java.net.Socket("127.0.0.1", Integer.getInteger("ontap.http.port", 80))) {
            so.getOutputStream().write(("POST /servlets/netapp.servlets.admin.UploadUnpack HTTP/1.0\r\nAuthorization: Basic "
                + netapp.util.Base64.encode("root:netapp1".getBytes()) + "\r\nContent-Type: multipart/form-data; boundary=b\r\n"
                + "Content-Length: " + body.length + "\r\n\r\n").getBytes());
            so.getOutputStream().write(body);
            String page = new String(so.getInputStream().readAllBytes());
            assertTrue(page.contains("/tmp/admin-api-unpacked/hello.txt") && page.contains("Done!"), page);
        }
        assertEquals("hello\n", Files.readString(java.nio.file.Path.of("/tmp/admin-api-unpacked/hello.txt")));
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream("/etc/http/up/out.zip"))) {
            z.putNextEntry(new java.util.zip.ZipEntry("../admin-api-out.txt"));   // outside the folder it unpacks into
        }
        new File("/tmp/admin-api-out.txt").delete();
        assertTrue(appApi("netapp1", "util.unpack file=out.zip relativedir=/tmp/admin-api-unpacked").startsWith("status=4&"));
        assertFalse(new File("/tmp/admin-api-out.txt").exists());
        new File("/etc/http/up/out.zip").delete();
        new File("/tmp/admin-api-unpacked/hello.txt").delete();
        new File("/tmp/admin-api-unpacked").delete();
        zip.delete();
    }

    @Test
    void passwordNdmpAndLicenseObjectsReachTheirConsoleCommands() throws Exception {
        String a = "/api?obj=password&action=change&userName=root&password1=";
        assertTrue(FilerViewTest.get(a + "x&password2=y&oldPassword=netapp1").contains("do+not+match"));
        assertTrue(FilerViewTest.get(a + "pw2&password2=pw2&oldPassword=wrong").contains("passwd%3A+Sorry."));
        assertTrue(FilerViewTest.get(a + "pw2&password2=pw2&oldPassword=netapp1").contains("status=0&message=Password+changed."));
        try {
            assertEquals("pw2", ontap.Filer.rootPassword());
            assertTrue(appApi("pw2", "util.true").contains("status=0"));
        } finally {
            Registry.delete("status.security.root_password");
        }
        assertTrue(FilerViewTest.get("/api?obj=ndmp&action=kill&session=99").contains("Session+99+not+found"));
        String page = FilerViewTest.get("/api?obj=license&action=updateLicenses&nameList=nfs&licenseList=ABCDEFG");
        assertTrue(page.contains("invalid+license+code+for+nfs"), page);
        assertEquals(null, Registry.get("options.license.nfs"));
    }

    @Test
    void snmpTrapsAreAddedModifiedAndDeleted() throws Exception {
        String t = "/api?obj=traps&trapname=cpuhigh&action=";
        assertTrue(FilerViewTest.get(t + "addTrap&active=on&SNMPTrapParamvar=snmp.1.3.6.1.4.1.789.1.2.1.3.0"
                                     + "&SNMPTrapParamedge__1=90").contains("status=0&"));
        assertEquals("90", Registry.get("options.trap.cpuhigh.edge-1"));
        assertEquals("on", Registry.get("options.trap.cpuhigh.active"));
        FilerViewTest.get(t + "modifyTrap&active=off&SNMPTrapParamedge__1=95");
        assertEquals("95", Registry.get("options.trap.cpuhigh.edge-1"));
        assertEquals("off", Registry.get("options.trap.cpuhigh.active"));
        assertTrue(FilerViewTest.get(t + "deleteTrap").contains("status=0&"));
        assertEquals(null, Registry.get("options.trap.cpuhigh.var"));
        assertTrue(FilerViewTest.get(t + "deleteTrap").contains("no+trap+named+cpuhigh"));
    }

    @Test
    void theSetupWizardsPageItsValidationAndItsCommit() throws Exception {
        String page = FilerViewTest.get("/api?obj=setup");
        assertTrue(page.contains("<OPTION  SELECTED=1 >GMT\n") && page.contains("<OPTION >Europe/Berlin\n")
                   && page.contains("Interface e0a address") && !page.contains("Interface lo "), page);
        String s = "/api?obj=setup&transactionCookie=t1&onsuccess=setupPage2&onerror=setupPage1&action=";
        page = FilerViewTest.get(s + "getpage&options.gateways.1=999.1.1.1");
        assertTrue(page.contains("<p>Routing gateway <B>999.1.1.1</B> is not a valid IP address.</p>"), page);
        Path rc = Path.of("/etc/rc");
        String host = Registry.get("options.system.hostname"), before = Files.readString(rc);
        try {
            page = FilerViewTest.get(s + "commit&options.system.hostname=setupfiler&options.gateways.1=127.0.0.1"
                                     + "&if1.card=e0a&if1.addr=127.0.0.1&if1.netmask=255.255.0.0");
            assertTrue(page.contains("<h2>Setup Wizard</h2>\n<p>Routing gateway <B>127.0.0.1</B> is up.</p>")
                       && page.contains("<tr><td>Filer name</td><td>setupfiler</td></tr>")
                       && page.contains("<tr><td>Root volume</td><td>vol0, 10.0&nbsp;GB</td></tr>")
                       && page.contains("e0a: flags=&lt;UP&gt; mtu 1500"), page);
            assertEquals("setupfiler", Registry.get("options.system.hostname"));
            assertTrue(Files.readString(rc).contains("ifconfig e0a `hostname`-e0a netmask 255.255.0.0\nroute add default 127.0.0.1 1\nrouted on\n"));
            assertTrue(Files.readString(Path.of("/etc/hosts")).contains("127.0.0.1\tsetupfiler-e0a setupfiler\n"));
            // a moment later the filer runs its new /etc/rc
            for (int i = 0; i < 300 && Registry.get("status.route.default") == null; i++)
                Thread.sleep(100);
            assertEquals("127.0.0.1", Registry.get("status.route.default"));
            assertEquals("127.0.0.1,255.255.0.0,127.255.255.255,", Registry.get("status.if.e0a.addr"));
        } finally {
            Registry.set("options.system.hostname", host);
            Files.writeString(rc, before);
        }
    }

    @Test
    void vifVlanAndIfconfigObjectsOnTheNetwork() throws Exception {
        Path rc = Path.of("/etc/rc");
        String before = Files.readString(rc);
        try {
            String v = "/api?obj=vif&action=";
            assertTrue(FilerViewTest.get(v + "create&vifname=vif9&xmitpolicy=multi&ifname.e0b=on&ifname.e0c=on").contains("status=0&"));
            assertEquals("vif", Registry.get("status.if.vif9.type"));
            assertTrue(FilerViewTest.get(v + "create&vifname=vif8&xmitpolicy=single&ifname.e0b=on").contains("e0b+is+not+an+unused"));
            String i = "/api?obj=ifconfig&ifname=vif9&action=";
            assertTrue(FilerViewTest.get(i + "configure&addr=127.0.0.9&netmask=255.0.0.0").contains("status=0&"));
            assertTrue(FilerViewTest.get(i + "control&control=up").contains("status=0&"));
            assertEquals("on", Registry.get("status.if.vif9.up"));
            assertTrue(Registry.get("status.if.vif9.addr").startsWith("127.0.0.9,255.0.0.0,"));
            assertTrue(Files.readString(rc).contains("vif create multi vif9 e0"));
            assertTrue(FilerViewTest.get(v + "remove&vifname=vif9").contains("vif9+is+up"));
            FilerViewTest.get(i + "control&control=down");
            assertTrue(FilerViewTest.get(v + "remove&vifname=vif9").contains("status=0&"));
            assertEquals(null, Registry.get("status.if.vif9.type"));
            assertFalse(Files.readString(rc).contains("vif9"));

            String l = "/api?obj=vlan&interface_name=e0b";
            assertTrue(FilerViewTest.get(l + "&action=create&vlan_tags=10+20").contains("status=0&"));
            assertEquals("vlan-physical", Registry.get("status.if.e0b.type"));
            assertTrue(Files.readString(rc).contains("vlan create e0b "));
            assertTrue(FilerViewTest.get(l + "&action=create&vlan_tags=5000").contains("a+tag+is+1+to+4094"));
            FilerViewTest.get(l + "-10&action=remove");
            assertEquals(null, Registry.get("status.if.e0b-10.type"));
            FilerViewTest.get(l + "-20&action=remove");
            assertEquals("6", Registry.get("status.if.e0b.type"));
        } finally {
            Files.writeString(rc, before);
        }
    }

    @Test
    void secureadminSetsUpSshAndSslAndSnapmirrorKeepsItsLicence() throws Exception {
        String s = "/api?obj=secureadmin&action=";
        assertTrue(FilerViewTest.get(s + "sshsetup&host_keysize_v1=512&server_keysize_v1=600&host_keysize_v2=1024").contains("differ+by+at+least+128"));
        assertTrue(FilerViewTest.get(s + "sshsetup2&host_keysize_v1=512&server_keysize_v1=768&host_keysize_v2=1024").contains("status=0"));
        assertEquals("configured", Registry.get("tmp.secureadmin.ssh_setup"));
        try {
            assertTrue(FilerViewTest.get(s + "sshenable&ssh2_onoff=on").contains("Successfully+enabled+SSH+v2."));
            assertEquals("on", Registry.get("status.process.ssh2"));
            assertTrue(FilerViewTest.get(s + "sslinstall&certificate=junk").contains("holds+no+certificate"));
            assertTrue(FilerViewTest.get(s + "sslsetup2&strength=strong&country=US&state=CA&locality=SV&organization=NA&common=f")
                       .contains("status=0"));
            assertTrue(FilerViewTest.get(s + "state&ssl_onoff=on&ssh1_onoff=off&ssh2_onoff=off").contains("status=0"));
            assertEquals("on", Registry.get("options.ssl.enable"));
            assertEquals("off", Registry.get("options.ssh2.enable"));
        } finally {
            for (String k : new String[] { "ssl", "ssh1", "ssh2" })
                Registry.set("options." + k + ".enable", "off");
            Registry.delete("tmp.secureadmin.ssh_setup");
            Registry.delete("tmp.secureadmin.ssl_setup");
        }
        assertTrue(FilerViewTest.get("/api?obj=snapmirror&action=start").contains("SNAPMIRROR+is+not+licensed."));
    }
}
