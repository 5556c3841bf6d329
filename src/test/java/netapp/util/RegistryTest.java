package netapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The registry's rules that the jobs rest on. */
class RegistryTest {
    static List<String> walk(String cookie) throws IOException {
        List<String> l = new ArrayList<>();
        for (String k; (k = Registry.walknext(cookie)) != null;)
            l.add(k);
        return l;
    }

    @Test
    void walksInOrderDeepOrShallowAndDeletesOnlyWhatIsThere() throws Exception {
        Registry.deleteTree("state.tmp.walk.");
        Registry.set("state.tmp.walk.b.y", "2");
        Registry.set("state.tmp.walk.a", "1");
        Registry.set("state.tmp.walk.b.x", "with = and\nnewline");
        assertEquals(List.of("state.tmp.walk.a", "state.tmp.walk.b.x", "state.tmp.walk.b.y"),
                     walk(Registry.walkinit("state.tmp.walk.")));
        assertEquals(List.of("state.tmp.walk.a", "state.tmp.walk.b"),
                     walk(Registry.walkinit("state.tmp.walk.", Registry.WALK_ALL | Registry.WALK_SHALLOW)));

        Registry.load(System.getProperty("ontap.registry"));
        assertEquals("with = and\nnewline", Registry.get("state.tmp.walk.b.x"));

        Registry.delete("state.tmp.walk.a");
        assertNull(Registry.get("state.tmp.walk.a"));
        assertThrows(IOException.class, () -> Registry.delete("state.tmp.walk.a"));
        assertThrows(IOException.class, () -> Registry.walknext("no-such-cookie"));
    }
}
