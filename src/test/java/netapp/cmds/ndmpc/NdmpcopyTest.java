package netapp.cmds.ndmpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ontap.Console;

/** ndmpcopy from the filer's console, copying trees through the filer's own ndmpd. */
class NdmpcopyTest {
    static final Path TOP = Path.of("/vol/vol0/ndmpcopytest"), SRC = TOP.resolve("src");

    @BeforeAll
    static void on() throws Exception {
        if (Files.exists(TOP))
            try (Stream<Path> old = Files.walk(TOP)) {
                for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator)
                    Files.delete(p);
            }
        Files.createDirectories(SRC.resolve("d"));
        Files.writeString(SRC.resolve("a.txt"), "one\n");
        Files.write(SRC.resolve("d/b.bin"), new byte[50000]);
        Thread.sleep(1100);
        Console.run("ndmpd on");
        for (int i = 0; i < 50 && !Console.run("ndmpd status").startsWith("ndmpd ON."); i++)
            Thread.sleep(100);
        Thread.sleep(1000);
    }

    @AfterAll
    static void off() throws Exception {
        Console.run("ndmpd version 4");
        Console.run("ndmpd off");
    }

    static String copy(String args) throws Exception {
        return Console.run("ndmpcopy " + args);
    }

    @Test
    void usageAndBadArguments() throws Exception {
        assertTrue(copy("").contains("ndmpcopy [<options>] <source> <destination>"));
        assertTrue(copy("-h").contains("[-l { 0 | 1 | 2 }]"));
        for (String bad : new String[] { "-l 5 " + SRC + " " + TOP + "/x", SRC + " " + SRC, SRC + " ''" })
            assertTrue(copy(bad).contains("usage:"), bad);
        assertFalse(new File(TOP + "/x").exists());
    }

    @Test
    void levelZeroAndLevelOneCopiesAndAuthentication() throws Exception {
        String out = copy(SRC + " " + TOP + "/dst");
        assertTrue(out.contains("Ndmpcopy: Transfer successful"), out);
        assertEquals("one\n", Files.readString(TOP.resolve("dst/a.txt")));
        assertEquals(50000, Files.size(TOP.resolve("dst/d/b.bin")));

        Files.writeString(SRC.resolve("a.txt"), "two\n");
        out = copy("-l 1 " + SRC + " " + TOP + "/dst");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("RESTORE: (\\d+) bytes restored").matcher(out);
        assertTrue(out.contains("Transfer successful") && m.find() && Integer.parseInt(m.group(1)) < 1000, out);   // b.bin not sent again
        assertEquals("two\n", Files.readString(TOP.resolve("dst/a.txt")));

        // a level 1 of a tree never copied at level 0 is a level 0
        out = copy("-l 1 " + SRC.resolve("d") + " " + TOP + "/dst2");
        assertTrue(out.contains("Transfer successful"), out);
        assertEquals(50000, Files.size(TOP.resolve("dst2/b.bin")));

        assertTrue(copy("-sa root:wrong " + SRC + " " + TOP + "/dst3").contains("Authentication failed for source"));
        assertFalse(Files.exists(TOP.resolve("dst3")));

        Console.run("ndmpd version 3");
        out = copy("-d -st text -sa root:" + ontap.Filer.rootPassword() + " " + SRC + " " + TOP + "/dst4");
        assertTrue(out.contains("Transfer successful"), out);
        assertEquals("two\n", Files.readString(TOP.resolve("dst4/a.txt")));
        assertTrue(new File("/etc/log/ndmpcopy." + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())).exists());
    }
}
