package netapp.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ontap.Console;

/** filestats and ChangedSince on a snapshot of files made here. */
class FileStatsTest {
    static final Path vol = Path.of("/vol/fstest");

    @BeforeAll
    static void snapshot() throws Exception {
        Console.run("snap delete fstest s1");
        Files.createDirectories(vol.resolve("d"));
        Files.write(vol.resolve("small"), new byte[100]);
        Files.write(vol.resolve("d/medium"), new byte[5000]);
        Files.write(vol.resolve("d/large"), new byte[50000]);
        Files.writeString(vol.resolve("new"), "x");
        long old = System.currentTimeMillis() - 2 * 86400000L;
        for (String f : new String[] { "small", "d/medium", "d/large", "d", "" })
            Files.setLastModifiedTime(vol.resolve(f), FileTime.fromMillis(old));
        assertEquals("", Console.run("snap create fstest s1"));
    }

    @Test
    void totalsSizesAgesPerUserAndSelect() throws Exception {
        String out = Console.run("filestats volume fstest snapshot s1");
        assertTrue(out.contains("VOL=fstest SNAPSHOT=s1\nINODES=101 COUNTED_INODES=6 "), out);
        assertTrue(out.matches("(?s).*\n1K +2 +8 .*\n10K +5 +24 .*\n100K +6 +76 .*"), out);

        out = Console.run("filestats volume fstest snapshot s1 sizes * style table");
        assertTrue(out.contains("\nSIZE:4:4:16\nSIZE:8:5:24\nSIZE:52:6:76\n"), out);

        out = Console.run("filestats volume fstest snapshot s1 timetype m ages 1D,3D");
        assertTrue(out.matches("(?s).*AGE\\(MTIME\\) .*\n1D +1 +4 .*\n3D +6 +76 .*"), out);

        out = Console.run("filestats -u volume fstest snapshot s1");
        assertTrue(out.contains("====== UID 0 (root)\n"), out);

        out = Console.run("filestats volume fstest snapshot s1 expr {size}>1000&&!{uid}");
        assertTrue(out.contains("COUNTED_INODES=4 TOTAL_BYTES=63192 "), out);
        out = Console.run("filestats volume fstest snapshot s1 expr !({size}>1000)");
        assertTrue(out.contains("COUNTED_INODES=2 TOTAL_BYTES=101 "), out);
        out = Console.run("filestats volume fstest snapshot s1 expr !({size}>2*2000+1000-500)");   // * before +, left to right
        assertEquals(Console.run("filestats volume fstest snapshot s1 expr !({size}>4500)"), out);
    }

    @Test
    void errorsOfTheSelectLanguageAndTheParameters() throws Exception {
        assertTrue(Console.run("filestats volume fstest snapshot s1 expr {size>").contains("Error in parsing select expression!"));
        assertTrue(Console.run("filestats volume fstest snapshot s1 expr {nosuch}>1").contains("Error in parsing select expression!"));
        assertTrue(Console.run("filestats volume fstest snapshot nosuch").contains("No such snapshot (nosuch) on volume fstest"));
        assertTrue(Console.run("filestats volume nosuch snapshot s1").contains("No such volume - nosuch"));
    }

    @Test
    void changedSinceSecondsAndAReferenceFile() throws Exception {
        long day = System.currentTimeMillis() / 1000 - 86400;
        String newer = Console.run("java netapp.cmds.ChangedSince " + day + " fstest s1");
        assertTrue(newer.matches("(9[6-9]|10[01])\n"), newer);
        assertEquals("", Console.run("java netapp.cmds.ChangedSince " + vol.resolve("new") + " fstest s1"));
        assertEquals("96\n97\n98\n99\n100\n", Console.run("java netapp.cmds.ChangedSince -c " + day + " fstest s1"));
        assertEquals("", Console.run("java netapp.cmds.ChangedSince -cr " + (day + 2 * 86400) + " fstest s1"));
    }

    @Test
    void inodeFileReadsTheWholeQtreeId() throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(64 + 192).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put(64 + 1, (byte) 1).putInt(64 + 8, 300);
        Path f = Files.createTempFile("inofile", "");
        Files.write(f, b.array());
        netapp.util.InodeFile inf = new netapp.util.InodeFile(f.toString(), false);
        inf.readNext();
        assertEquals(300, inf.currentTid());
    }
}
