package netapp.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** WAFL's file calls: links, special files, times, DOS attributes, 8.3 names, ACLs and sending a file. */
class WaflFileTest {
    @Test
    void linksSpecialFilesAndWhatTheInodeKeeps() throws Exception {
        Path dir = Files.createTempDirectory("wafl");
        Files.writeString(dir.resolve("a"), "hello");
        waflFile a = new waflFile(dir + "/a");
        new waflFile(dir + "/b").link(a.getPath());
        assertEquals(2, a.links());
        assertEquals("hello", Files.readString(dir.resolve("b")));
        assertThrows(waflException.class, () -> new waflFile(dir + "/b").link(a.getPath()));

        waflFile fifo = new waflFile(dir + "/fifo");
        fifo.mknod(waflFile.WF_FIFO, 0600, 0, 0, 0);
        assertTrue(fifo.isFifo());
        assertEquals(0600, fifo.perm());

        a.setModTime(1000000000000L);
        a.setAccTime(1000000001000L);
        a.setInodeTime(1000000002000L);
        a.setCreateTime(999999999000L);
        assertEquals(1000000000000L, a.lastModified());
        assertEquals(1000000001000L, a.lastAccessed());
        assertEquals(1000000002000L, a.lastChanged());
        assertEquals(999999999000L, a.created());
        a.setDosAttributes(0x2000 | waflFile.FLAG_READONLY << 16);
        assertEquals(0x2000 | waflFile.FLAG_READONLY << 16, a.getDosAttributes());
        a.set8_3Name("HELLO~1");
        assertEquals("HELLO~1", a.get8_3Name());
        a.setACL(new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, a.getACL());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(5, a.writeStream(out));
        assertEquals(5, waflFile.writeFile(new java.io.File(dir + "/b"), out));
        assertEquals("hellohello", out.toString());
        assertThrows(waflException.class, () -> new waflFile(dir + "/none").writeStream(out));
    }
}
