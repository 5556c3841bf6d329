package ontap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The stand-in filer started as a user starts it, answering console lines. */
class FilerTest {
    static String console(File registry, String lines) throws Exception {
        Process p = Console.start(registry);
        try (OutputStream in = p.getOutputStream()) {
            in.write((lines + "halt\n").getBytes());
        }
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void answersConsoleLinesAndKeepsTheRegistryOverARestart() throws Exception {
        File reg = new File(Files.createTempDirectory("filer").toFile(), "registry");
        String out = console(reg, "version\nhostname\noptions\noptions system.hostname newname\n"
                             + "options system.hostname\njava netapp.util.Registry basic\nbogus\n");
        assertTrue(out.contains(" Release 7.0.1: "), out);
        assertTrue(out.contains("filer> filer\n"), out);
        assertTrue(out.matches("(?s).*timezone +GMT\n.*"), out);
        assertTrue(out.matches("(?s).*system.hostname +newname\n.*"), out);
        assertTrue(out.contains("xyzzy.them=two\nxyzzy.this=one\nShallow walking \"xyzzy\"\nxyzzy.that\n"), out);
        assertTrue(out.matches("(?s).*Registry after deleting\ncookie=walk\\d+\nxyzzy=that\nRegistry test main - End\n.*"), out);
        assertTrue(out.contains("bogus not found."), out);

        out = console(reg, "hostname\noptions xyzzy x\nresult -l\n");
        assertTrue(out.contains("newname> newname\n"), out);
        assertTrue(out.contains("No such option xyzzy"), out);
        assertTrue(out.contains("result=3\n"), out);
        assertTrue(Files.readString(reg.toPath()).contains("xyzzy=that\n"));
    }
}
