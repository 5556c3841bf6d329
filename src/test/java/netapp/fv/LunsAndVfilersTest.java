package netapp.fv;

import static netapp.fv.StorageTest.post;
import static netapp.fv.StorageTest.text;
import static netapp.fv.StorageTest.wizard;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LUNs, igroups, the FCP and iSCSI targets and vFilers, which need licences this filer doesn't have (none can be added). */
class LunsAndVfilersTest {
    @BeforeAll
    static void boot() throws Exception {
        ontap.Filer.boot();
    }

    @Test
    void lunsAndTheTargetsStayBehindTheirLicences() throws Exception {
        String page = wizard("/servlets/netapp.fv.vdisk.wizard.VDiskWizard", new String[0],
            new String[] { "lun_path=/vol/vol0/lun1", "lun_size=1", "lun_size_units=G", "lun_type=image", "lun_desc=d" },
            new String[] { "map_op=Add Group", "_action_=submit" }, new String[] { "new_group=ig1", "new_group_os=default" },
            new String[] { "wwn_op=Add Initiator", "_action_=submit" }, new String[] { "new_wwn=iqn.1991-05.com.example:h1" },
            new String[0], new String[0], new String[0], new String[] { "_action_= Commit " });
        assertTrue(page.contains("Failed to create LUN: lun create: FCP OR ISCSI is not licensed."), page);
        page = text(FilerViewTest.get("/servlets/netapp.fv.vdisk.security.ISecurityList"));
        assertTrue(page.contains("Add Initiator Security Error ISCSI is not licensed"), page);
        page = text(FilerViewTest.get("/servlets/netapp.fv.vdisk.security.AddSecurityWizard"));
        assertTrue(page.contains("Add Initiator Security Wizard java.io.IOException: ISCSI is not licensed"), page);
        assertTrue(FilerViewTest.get("/api?obj=vdisk&action=offline&vdiskName=/vol/vol0/lun1")
                   .contains("lun+offline%3A+FCP+OR+ISCSI+is+not+licensed."));
        assertTrue(FilerViewTest.get("/api?obj=adapter&action=UpDown&adapterName=e0a&state=up&adapterType=iSCSI")
                   .contains("iscsi+config%3A+ISCSI+is+not+licensed."));
    }

    @Test
    void vfilersOtherThanTheFilerNeedMultistore() throws Exception {
        String page = text(post("/servlets/netapp.fv.vfiler.manage.ShowVfilers", "vfiler=vfiler0", "Update=Stop"));
        assertTrue(page.contains("Unable to stop vfiler vfiler0: MULTISTORE is not licensed")
                   && page.contains("vfiler0 running default-ipspace /vol/vol0"), page);
        page = wizard("/servlets/netapp.fv.vfiler.wizard.VfilerWizard", new String[] { "tasks=netapp.fv.vfiler.wizard.VfilerStoragePage" },
                      new String[] { "name=vf1", "root_path=/vol/vol0" },
                      new String[] { "ip_space_name=default-ipspace", "ip_addresses=127.0.0.20", "_action_= Create Vfiler > " });
        assertTrue(page.contains("Vfiler creation failed: MULTISTORE is not licensed"), page);
    }
}
