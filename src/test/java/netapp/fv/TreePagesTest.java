package netapp.fv;

import static netapp.fv.StorageTest.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;

/** The tree nodes that open an MML page, as a click opens them, and their forms. */
class TreePagesTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    /** The page a click on the node of resource opens: TaskFrame sends the browser to its /api URL (a node it has not shown, straight). */
    static String open(String resource) throws Exception {
        String frame = FilerViewTest.get("/servlets/netapp.fv.servlets.TaskFrame?page=" + resource);
        Matcher m = Pattern.compile("location = '(/api[^']*)'").matcher(frame);
        return FilerViewTest.get(m.find() ? m.group(1).replace("\\x26", "&") : "/api?api=/util/true&onsuccess=" + resource);
    }

    @Test
    void everyNodeOpensItsPageWithItsTitle() throws Exception {
        File[] pages = new File("/etc/http/templates/C").listFiles((d, n) -> n.startsWith("fv_") && n.endsWith(".mml") && !n.equals("fv_help.mml"));
        assertEquals(48, pages.length);
        for (File f : pages) {
            String page = open(f.getName().replace(".mml", ""));
            Matcher t = Pattern.compile("<title>([^<]+)</title>").matcher(page);
            assertTrue(t.find() && page.contains("<h2>" + t.group(1) + "</h2>") && !page.contains("Unable to find template"), page);
        }
        String line = "tree pages " + System.nanoTime();
        netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_INFO, line);
        assertTrue(open("fv_task_messages").contains(line));
        assertTrue(open("fv_task_sysstat").matches("(?s).*CPU   NFS  CIFS  HTTP.*\\n +\\d+% +0 +0 .*"));
        assertTrue(open("fv_nfs_status").contains("nfsstat: NFS is not licensed."));
        assertTrue(open("fv_quota_report").contains("<pre>"));
        assertTrue(open("fv_network_report").contains("-- interface  e0a  (up) --"));
        assertTrue(open("fv_license_manage").contains("snapmirror             not licensed"));
    }

    @Test
    void theFormsActThroughTheirApiObjects() throws Exception {
        String page = post("/api", "obj=license", "action=updateLicenses", "onsuccess=fv_license_manage", "onerror=fv_license_manage",
                           "nameList=snapmirror", "licenseList=ABCDEFG");
        assertTrue(page.contains("invalid license code for snapmirror"), page);
        page = post("/api", "obj=password", "action=change", "onsuccess=fv_change_passwd", "onerror=fv_change_passwd", "userName=root",
                    "oldPassword=" + ontap.Filer.rootPassword(), "password1=a1", "password2=b2");
        assertTrue(page.contains("do not match"), page);
        page = post("/api", "obj=traps", "action=addTrap", "onsuccess=fv_snmp_trap_manager", "onerror=fv_task_snmp_trap_modify",
                    "trapname=pagetrap", "active=on", "SNMPTrapParamvar=snmp.1.3.6.1.4.1.789.1.2.1.3.0", "SNMPTrapParamedge__1=80");
        assertTrue(page.contains("pagetrap.edge-1 80"), page);
        page = post("/api", "obj=traps", "action=deleteTrap", "onsuccess=fv_snmp_trap_manager", "onerror=fv_snmp_trap_manager",
                    "trapname=pagetrap");
        assertTrue(!page.contains("pagetrap.") && Registry.get("options.trap.pagetrap.active") == null, page);
        page = post("/api", "obj=ndmp", "action=kill", "onsuccess=fv_task_ndmp_kill", "onerror=fv_task_ndmp_kill", "session=42");
        assertTrue(page.contains("Session 42 not found"), page);
    }
}
