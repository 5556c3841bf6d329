package netapp.fv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        assertTrue(page.contains("<h2>Help Search: volume</h2>") && page.contains("Search returned <b>0</b> items."), page);
        page = FilerViewTest.get("/api?api=/help/search&onsuccess=fv_help&onerror=fv_help");
        assertTrue(page.contains("<h2>Help Search</h2>\n<p>No keywords specified.</p>"), page);
    }
}
