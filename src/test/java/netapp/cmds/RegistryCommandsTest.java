package netapp.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** RegCopy and the Setup packages on the filer's registry. */
class RegistryCommandsTest {
    @Test
    void regCopyCopiesAPrefixOrOnlyShowsIt() throws Exception {
        Registry.deleteTree("state.tmp.rc");
        Registry.set("state.tmp.rc.src.a", "1");
        Registry.set("state.tmp.rc.src.b.c", "2");
        assertEquals("state.tmp.rc.dst.a=1\nstate.tmp.rc.dst.b.c=2\n",
                     Console.run("java netapp.cmds.RegCopy -d state.tmp.rc.src state.tmp.rc.dst"));
        assertNull(Registry.get("state.tmp.rc.dst.a"));
        assertEquals("", Console.run("java netapp.cmds.RegCopy state.tmp.rc.src state.tmp.rc.dst"));
        assertEquals("2", Registry.get("state.tmp.rc.dst.b.c"));
        assertTrue(Console.run("java netapp.cmds.RegCopy state.tmp.rc state.tmp.rc.x").contains("same prefix"));
    }

    @Test
    void setupMigratesOptionsAndRecordsItsPackages() throws Exception {
        Registry.deleteTree("options.package.");
        Registry.set("options.wafl.dump_metadata_only", "on");
        Console.run("java netapp.cmds.setupCoreOptionsKrakus2");
        assertEquals("off", Registry.get("options.coredump.metadata_only"));
        assertNull(Registry.get("options.wafl.dump_metadata_only"));
        assertEquals("on", Registry.get("options.package.coredump.6.3.2.done"));
        assertNull(Registry.get("options.package.cifsoptions.5.4.done"));

        Registry.set("options.cifs.access_logging.enable", "on");
        Registry.set("options.cifs.access_logging.buffer_size", "8192");
        Console.run("java netapp.cmds.Setup");
        assertEquals("on", Registry.get("options.cifs.audit.enable"));
        assertEquals("8192", Registry.get("options.cifs.audit.membufsize"));
        assertNull(Registry.get("options.cifs.access_logging.enable"));
        assertEquals("on", Registry.get("options.package.snmp.5.4.done"));
        assertEquals("on", Registry.get("options.package.cifsoptions.5.4.done"));
    }
}
