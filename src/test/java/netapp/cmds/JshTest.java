package netapp.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import ontap.Console;

/** jsh started from the filer's console, used as a user uses it. */
class JshTest {
    @Test
    void interactiveShell() throws Exception {
        Path dir = Files.createTempDirectory("jsh");
        Files.writeString(dir.resolve("a.txt"), "hello jsh\n");
        Console c = new Console(new File(Files.createTempDirectory("filer").toFile(), "registry"));
        c.type("java netapp.cmds.jsh", "jsh> ");
        assertEquals("", c.type("cd " + dir.getParent(), "jsh> "));
        c.type("cd " + dir.getFileName(), "jsh> ");
        assertEquals(dir + "\n", c.type("pwd", "jsh> "));
        assertEquals("hello jsh\n", c.type("cat a.txt", "jsh> "));
        c.type("cp a.txt b.txt", "jsh> ");
        c.type("mv b.txt c.txt", "jsh> ");
        String ls = c.type("ls -l", "jsh> ");
        assertTrue(ls.matches("(?s)(.*\n)?-rw-r--r-- +1 +0 +10 [^\n]* a.txt\n.*"), ls);
        assertTrue(ls.contains(" c.txt\n"), ls);
        c.type("rm a.txt", "jsh> ");
        assertEquals("c.txt\n", c.type("ls", "jsh> "));
        assertTrue(c.type("du", "jsh> ").endsWith("\t.\n"));
        Files.createDirectory(dir.resolve("sub"));
        String du = c.type("du -a", "jsh> ");
        assertEquals(2, du.split("\t./sub\n", -1).length, du);   // the folder's line once
        assertTrue(c.type("ps", "jsh> ").contains("jsh"));
        assertTrue(c.type("gc", "jsh> ").startsWith("Java Heap "));
        assertTrue(c.type("now", "jsh> ").contains(" 20"));
        assertTrue(c.type("classpath", "jsh> ").contains("classes"));
        assertTrue(c.type("version", "jsh> ").startsWith("Java Shell "));
        assertTrue(c.type("help", "jsh> ").contains("kill <-1|-9> threadName"));
        assertTrue(c.type("netapp.util.Registry basic", "jsh> ").endsWith("Registry test main - End\n"));
        c.type("netapp.cmds.CtrlC &", "jsh> ");
        assertTrue(c.type("ps", "jsh> ").contains("netapp.cmds.CtrlC"));
        c.type("kill -9 netapp.cmds.CtrlC", "jsh> ");
        Thread.sleep(500);   // the killed class reports its ThreadDeath after the prompt
        c.type("", "jsh> ");
        assertTrue(!c.type("ps", "jsh> ").contains("netapp.cmds.CtrlC"));
        assertEquals("filer\n", c.type("hostname", "jsh> "));
        assertEquals("No such class: netapp.cmds.nosuchword\n", c.type("nosuchword", "jsh> "));
        c.type("exit", "filer> ");
        assertEquals(0, c.halt());
    }

    @Test
    void oneShotClassAndCtrlC() throws Exception {
        Console c = new Console(new File(Files.createTempDirectory("filer").toFile(), "registry"));
        String out = c.type("java netapp.cmds.jsh netapp.cmds.Compile -S netapp.cmds.CtrlC main", "filer> ");
        assertTrue(out.contains("netapp.cmds.CtrlC.main(java.lang.String[]): no "), out);
        assertEquals("Compiling netapp.cmds.CtrlC\nCould not compile netapp.cmds.CtrlC\n",
                     c.type("java netapp.cmds.Compile netapp.cmds.CtrlC", "filer> "));
        assertEquals(0, c.halt());
    }
}
