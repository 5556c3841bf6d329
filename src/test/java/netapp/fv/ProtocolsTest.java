package netapp.fv;

import static netapp.fv.StorageTest.post;
import static netapp.fv.StorageTest.text;
import static netapp.fv.StorageTest.wizard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;

/** FilerView's NFS export pages over /etc/exports; CIFS, its lookup and DAFS behind their licences. */
class ProtocolsTest {
    static final File EXPORTS = new File("/etc/exports");
    static final String W = "/servlets/netapp.fv.nfs.wizard.ExportWizard";

    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
        new File("/vol/vol0/exp").mkdirs();
    }

    @Test
    void nfsExportWizardAddsAndModifiesAndTheListDeletesAndExportsAll() throws Exception {
        EXPORTS.delete();
        String page = wizard(W, new String[] { "wants_options=rw", "wants_options=root" }, new String[] { "path=/vol/vol0/exp" },
                             new String[] { "rw_hosts=host1", "rw_hosts=bad!host" });
        assertTrue(page.contains("the host 'bad!host' has an error"), page);
        page = wizard(W, new String[] { "wants_options=rw", "wants_options=root" }, new String[] { "path=/vol/vol0/exp" },
                      new String[] { "rw_hosts=host1", "rw_hosts=-host2" }, new String[] { "root_hosts=host1" },
                      new String[] { "_action_= Commit " });
        assertTrue(page.contains("Export updated successfully"), page);
        assertEquals("/vol/vol0/exp\t-rw=host1:-host2,root=host1\n", Files.readString(EXPORTS.toPath()));
        page = wizard(W + "?op=Modify&modify_path=/vol/vol0/exp", new String[] { "wants_options=rw", "wants_options=ro" },
                      new String[] { "path=/vol/vol0/exp" }, new String[] { "ro_hosts_all=on" }, new String[] { "rw_hosts=host3" },
                      new String[] { "_action_= Commit " });
        assertEquals("/vol/vol0/exp\t-ro,rw=host3\n", Files.readString(EXPORTS.toPath()));
        page = text(FilerViewTest.get("/servlets/netapp.fv.nfs.manage.ExportList"));
        assertTrue(page.contains("/vol/vol0/exp Read-Only Access (All Hosts) Read-Write Access (host3)"), page);
        page = text(post("/servlets/netapp.fv.nfs.manage.ExportList", "export-all=Export All"));
        assertTrue(page.contains("Success"), page);
        post("/servlets/netapp.fv.nfs.manage.ExportList", "delete=Delete", "box-1=on", "export-1=/vol/vol0/exp");
        assertEquals("", Files.readString(EXPORTS.toPath()));
    }

    @Test
    void cifsSetupLookupSharesAndDafsStopAtTheirLicences() throws Exception {
        String page = wizard("/servlets/netapp.fv.cifs.configure.wizard.SetupWizard", new String[] {},
                             new String[] { "license=ABCDEFG" });
        assertTrue(page.contains("The license code you supplied was not valid for CIFS"), page);
        assertEquals(null, Registry.get("options.license.cifs"));
        page = text(post("/servlets/netapp.fv.cifs.util.LookupNameSID", "name=root", "lookup=Lookup"));
        assertTrue(page.contains("cifs lookup: lookup failed: CIFS is not licensed."), page);
        assertTrue(FilerViewTest.get("/api?obj=cifsshare&action=createShare&sharename=s1&pathname=/vol/vol0")
                   .contains("status=4&"));
        page = text(post("/servlets/netapp.fv.dafs.configure.Enable", "Update=Enable"));
        assertTrue(page.contains("dafs start: DAFS is not licensed."), page);
        assertFalse(ontap.Console.run("registry set options.license.dafs ABCDEFG").isEmpty());
    }
}
