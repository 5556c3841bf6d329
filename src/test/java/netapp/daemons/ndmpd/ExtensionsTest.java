package netapp.daemons.ndmpd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** NetApp's NDMP extensions (class 0x2050) on the snapshots and licences of the stand-in. */
class ExtensionsTest {
    @BeforeAll
    static void on() throws Exception {
        NdmpdTest.on();
    }

    @AfterAll
    static void off() throws Exception {
        Console.run("ndmpd off");
    }

    /** A request's reply error, the first word of its body. */
    static int error(NdmpdTest.Client c, int method, Object... args) throws Exception {
        assertEquals(0, c.call(method, args));
        return c.body.readInt();
    }

    @Test
    void snapshotsAndBackupRestartContexts() throws Exception {
        NdmpdTest.Client c = NdmpdTest.authenticated(4);
        String snaps = "/vol/vol0/.snapshot/";
        assertEquals(0, error(c, 0x20500100, "/vol/vol0", snaps + "ext1"));           // SNAP_CREATE
        TapeTest.until(c, 0x20500180);                                                   // SNAP_NOTIFY_CREATE_END
        assertTrue(new File(snaps + "ext1/inofile").exists());
        assertEquals(0, error(c, 0x20500100, "/vol/vol0", snaps + "ext1"));
        TapeTest.until(c, 0x20500180);
        c.body.readInt();
        assertEquals(0x20500100, c.body.readInt());                                      // it exists
        assertEquals(0, error(c, 0x20500105, "/vol/vol0"));                             // SNAP_GET_SNAPSHOT_NAMES
        StringBuilder names = new StringBuilder();
        for (int n = c.body.readInt(); n > 0; n--)
            names.append(c.string()).append(' ');
        assertTrue(names.toString().contains(snaps + "ext1 "), names.toString());
        assertEquals(0, error(c, 0x20500103, snaps + "ext1", snaps + "ext2"));          // SNAP_RENAME
        assertEquals(0, error(c, 0x20500109, "/vol/vol0", 15));                          // SNAP_SET_RESERVE
        assertEquals("15", Registry.get("status.vols.vol0.snap.reserve"));
        assertEquals(0, error(c, 0x2050010C, "/vol/vol0"));                             // SNAP_GET_SCHEDULE_INFO
        assertEquals(0, c.body.readInt());
        assertEquals(2, c.body.readInt());
        assertEquals(6, c.body.readInt());
        assertEquals(0, error(c, 0x20500101, snaps + "ext2"));                          // SNAP_DELETE
        TapeTest.until(c, 0x20500181);
        assertFalse(new File(snaps + "ext2").exists());
        Registry.set("status.vols.vol0.snap.reserve", "20");

        assertEquals(0, error(c, 542115072));                                            // BRE_CREATE_CONTEXT
        String id = c.string();
        assertEquals(0, error(c, 542115078));                                            // BRE_GET_CONTEXT_LIST
        assertTrue(c.body.readInt() >= 1);
        assertEquals(0, error(c, 542115073, id));                                        // BRE_DELETE_CONTEXT
        c.so.close();
    }

    @Test
    void theExtensionsOfUnlicensedFeaturesSayTheyAreNotLicensed() throws Exception {
        NdmpdTest.Client c = NdmpdTest.authenticated(4);
        assertEquals(0x20500201, error(c, 542114327));                                   // SM_GET_INFO
        assertEquals(0x20500201, error(c, 542114329, "srcfiler", 0, 0));                // SM_DEFINE_CONNECTION
        assertEquals(0x20500301, error(c, 542114575));                                   // SVS_GET_INFO
        assertEquals(0x20500701, error(c, 542115584, "vf1"));                            // VFILER_GET_VFILER_INFO
        assertEquals(1, error(c, 0x20500902, "/vol/vol0/l1", 0, 1048576, 0, 0, ""));     // LUN_CREATE_BY_SIZE
        assertEquals(0, error(c, 542115842, 2, 3, 6));                                   // FSUTIL_GET_LICENSE_INFO
        assertEquals(2, c.body.readInt());
        assertEquals(3, c.body.readInt());
        assertEquals(0, c.body.readInt());                                               // SnapMirror: no
        c.so.close();
    }
}
