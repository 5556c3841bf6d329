package netapp.fv;

import static netapp.fv.StorageTest.post;
import static netapp.fv.StorageTest.text;
import static netapp.fv.StorageTest.wizard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;

/** FilerView's snapshot, qtree, quota and DFM pages and /api's quota object, on a volume of the storage model. */
class VolumeDataTest {
    static final File QUOTAS = new File("/etc/quotas");

    @BeforeAll
    static void volume() throws Exception {
        ontap.Filer.boot();
        ontap.Console.run("vol create data 2");
        QUOTAS.delete();
    }

    @AfterAll
    static void destroy() throws Exception {
        ontap.Console.run("vol offline data; vol destroy data -f");
        QUOTAS.delete();
    }

    @Test
    void snapshotsCreateListRenameDeleteAndConfigure() throws Exception {
        String page = text(post("/servlets/netapp.fv.volumes.snapshots.manage.CreateSnapShot", "volume-name=data",
                                "snapshot-name=s1", "add=Add"));
        assertTrue(page.contains("Created snapshot s1 on volume data."), page);
        page = text(post("/servlets/netapp.fv.volumes.snapshots.manage.CreateSnapShot", "volume-name=data",
                         "snapshot-name=s1", "add=Add"));
        assertTrue(page.contains("Snapshot already exists"), page);
        post("/servlets/netapp.fv.volumes.snapshots.manage.RenameSnapShot", "volume=data", "snapshot-old=s1",
             "snapshot-new=s2", "rename=Rename");
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.snapshots.manage.SnapShotList?volume=data"));
        assertTrue(page.contains("data s2 ") && !page.contains("data s1 "), page);
        page = text(post("/servlets/netapp.fv.volumes.snapshots.manage.SnapShotList", "volume=data", "delete=Delete",
                         "delete-item=1", "volume-1=data", "snapshot-name-1=s2"));
        assertFalse(new File("/vol/data/.snapshot/s2").exists(), page);

        post("/servlets/netapp.fv.volumes.snapshots.configure.Configure", "volume=data", "reserve=15", "weekly=1", "daily=3",
             "hourly=4", "clock=9,15", "scheduled-snapshots=on", "apply=Apply");
        assertEquals("1 3 4@9,15", Registry.get("status.vols.data.snap.sched"));
        assertEquals("15", Registry.get("status.vols.data.snap.reserve"));
        assertEquals("on", Registry.get("options.vols.data.nosnapdir"));
        assertEquals("off", Registry.get("options.vols.data.nosnap"));
        assertTrue(ontap.Console.run("snap sched data").contains("Volume data: 1 3 4@9,15"));
    }

    @Test
    void qtreesAddModifyAndList() throws Exception {
        post("/servlets/netapp.fv.volumes.qtrees.manage.AddQTree", "volume-name=data", "qtree-name=q1",
             "security-style=NTFS", "oplocks=on", "add=Add");
        assertTrue(new File("/vol/data/q1").isDirectory());
        String page = text(post("/servlets/netapp.fv.volumes.qtrees.manage.AddQTree", "volume-name=data", "qtree-name=q1",
                                "security-style=Unix", "add=Add"));
        assertTrue(page.contains("already exists"), page);
        post("/servlets/netapp.fv.volumes.qtrees.manage.ModifyQTree", "volume-name=data", "qtree-name=q1",
             "security-style=Mixed", "apply=Apply");
        assertEquals("mixed,disabled", Registry.get("status.vols.data.qtree.q1"));
        page = text(FilerViewTest.get("/servlets/netapp.fv.volumes.qtrees.manage.QTreeList?volume-name=data"));
        assertTrue(page.contains("data q1 Mixed"), page);
    }

    @Test
    void quotaRulesThroughTheWizardTheListAndTheStatusPage() throws Exception {
        QUOTAS.delete();
        ontap.Console.run("qtree create /vol/data/qq");
        String w = "/servlets/netapp.fv.volumes.quotas.wizard.QuotaWizard";
        String[] type = { "volume=data", "type=user" }, target = { "qtree=qq", "target=jdoe" };
        String page = wizard(w, type, target, new String[] { "disk_limit_hard=12X", "disk_limit_hard_units=M", "_action_= Commit " });
        assertTrue(page.contains("Invalid limit: 12XM"), page);
        page = wizard(w, type, target, new String[] { "disk_limit_hard=100", "disk_limit_hard_units=M", "disk_limit_soft=200",
                                                      "disk_limit_soft_units=M", "_action_= Commit " });
        assertTrue(page.contains("soft limit must not be larger"), page);
        page = wizard(w, type, target, new String[] { "disk_limit_hard=100", "disk_limit_hard_units=M", "file_limit_hard=10",
                                                      "file_limit_hard_units=K", "_action_= Commit " });
        assertTrue(page.contains("Quota rule successfully added"), page);
        wizard(w, new String[] { "volume=data", "type=tree" }, new String[] { "qtree=qq" },
               new String[] { "disk_limit_hard=1", "disk_limit_hard_units=G", "_action_= Commit " });
        // modify: the wizard opens on the rule, and its new limits replace the old line
        String modify = w + "?update=1&volume=data&type=user&qtree=qq&target=jdoe";
        wizard(modify, new String[] {}, new String[] {});
        assertTrue(StorageTest.lastPage.matches("(?s).*<input[^>]*name=\"file_limit_hard\"[^>]*value=\"10\".*"), StorageTest.lastPage);
        page = wizard(modify, new String[] {}, new String[] {}, new String[] { "disk_limit_hard=200", "disk_limit_hard_units=M",
                      "file_limit_hard=10", "file_limit_hard_units=K", "_action_= Commit " });
        assertTrue(page.contains("Quota rule successfully"), page);
        String file = Files.readString(QUOTAS.toPath());
        assertTrue(file.contains("jdoe\tuser@/vol/data/qq\t200M\t10K") && !file.contains("100M"), file);
        assertTrue(file.contains("/vol/data/qq\ttree\t1G"), file);

        Files.writeString(QUOTAS.toPath(), file + "baduser user@/vol/data 12X -\n");
        page = text(post("/servlets/netapp.fv.volumes.quotas.manage.QuotaStatusList", "box-1=on", "vol-1=data", "qsop=On"));
        assertTrue(page.contains("data on"), page);
        assertTrue(text(FilerViewTest.get("/servlets/netapp.fv.volumes.quotas.manage.QuotaErrors?volume=data"))
                   .contains("/etc/quotas line 3: invalid limit 12X"));
        page = FilerViewTest.get("/servlets/netapp.fv.volumes.quotas.manage.QuotaList?viewVolume=data");
        assertTrue(page.contains("alt=\"Invalid limit: 12X\""), page);
        assertTrue(text(page).contains("Quota Rules: 1-3 of 3"), text(page));
        page = text(post("/servlets/netapp.fv.volumes.quotas.manage.QuotaList", "delete=Delete", "delete-3=on",
                         "target-3=baduser", "type-3=user", "volume-3=data", "qtree-3="));
        assertFalse(Files.readString(QUOTAS.toPath()).contains("baduser"), page);
        post("/servlets/netapp.fv.volumes.quotas.manage.QuotaStatusList", "box-1=on", "vol-1=data", "qsop=Resize");
        assertEquals("", Registry.get("status.vols.data.quota_errors"));
        post("/servlets/netapp.fv.volumes.quotas.manage.QuotaStatusList", "box-1=on", "vol-1=data", "qsop=Off");
        assertEquals("off", Registry.get("status.vols.data.quota"));
    }

    @Test
    void apiQuotaObjectWritesTheFileAndUpdatesQuotas() throws Exception {
        String page = FilerViewTest.get("/api?obj=quota&action=updateQuotaFile&QuotaParamContents="
                                        + java.net.URLEncoder.encode("*\tuser@/vol/data\t20M\n", "UTF-8"));
        assertTrue(page.contains("status=0&"), page);
        assertEquals("*\tuser@/vol/data\t20M\n", Files.readString(QUOTAS.toPath()));
        assertTrue(FilerViewTest.get("/api?obj=quota&action=updateQuotas&QuotaParamOn=data").contains("status=0&"));
        assertEquals("on", Registry.get("status.vols.data.quota"));
        assertTrue(FilerViewTest.get("/api?obj=quota&action=updateQuotas&QuotaParamOff=data").contains("status=0&"));
        assertTrue(FilerViewTest.get("/api?obj=quota&action=updateQuotas&QuotaParamResize=data").contains("status=4&"));
    }

    @Test
    void dfmLinkSettingsAreSavedAndABadHostRefused() throws Exception {
        String page = text(post("/servlets/netapp.fv.dfm.Configure", "enable=on", "server=dfm.example.com", "port=8088",
                                "protocol=https", "Apply=Apply"));
        assertEquals("dfm.example.com", Registry.get("admin.dfm.server"));
        assertEquals("8088", Registry.get("admin.dfm.port"));
        page = text(post("/servlets/netapp.fv.dfm.Configure", "enable=on", "server=bad host!", "port=8088", "protocol=https",
                         "Apply=Apply"));
        assertEquals("dfm.example.com", Registry.get("admin.dfm.server"), page);
    }
}
