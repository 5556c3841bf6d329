package netapp.daemons.ndmpd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ontap.Console;

/** DATA_START_BACKUP and DATA_START_RECOVER through the stand-in's dump engine, to the mover's tape and to a TCP peer. */
class DumpTest {
    static final Path SRC = Path.of("/vol/vol0/dumptest/src"), DST = Path.of("/vol/vol0/dumptest/dst");

    @BeforeAll
    static void on() throws Exception {
        NdmpdTest.on();
        if (Files.exists(SRC.getParent()))
            try (java.util.stream.Stream<Path> old = Files.walk(SRC.getParent())) {
                for (Path p : (Iterable<Path>) old.sorted(java.util.Comparator.reverseOrder())::iterator)
                    Files.delete(p);
            }
        Files.createDirectories(SRC.resolve("sub"));
        Files.writeString(SRC.resolve("a.txt"), "hello\n");
        byte[] big = new byte[100000];
        new java.util.Random(3).nextBytes(big);
        Files.write(SRC.resolve("sub/b.bin"), big);
        Files.createSymbolicLink(SRC.resolve("l"), Path.of("a.txt"));
        Thread.sleep(1100);   // older than any backup's date
    }

    @AfterAll
    static void off() throws Exception {
        Console.run("ndmpd off");
    }

    /** An env (or any name/value list) as NDMP sends it: its count, then the pairs. */
    static Object[] pairs(String... kv) {
        Object[] a = new Object[kv.length + 1];
        a[0] = kv.length / 2;
        System.arraycopy(kv, 0, a, 1, kv.length);
        return a;
    }

    static Object[] concat(Object[]... parts) {
        return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray();
    }

    static Map<String, String> env(NdmpdTest.Client c) throws Exception {
        assertEquals(0, c.call(0x404));                        // DATA_GET_ENV
        assertEquals(0, c.body.readInt());
        Map<String, String> env = new HashMap<>();
        for (int n = c.body.readInt(); n > 0; n--)
            env.put(c.string(), c.string());
        return env;
    }

    /** The halt reason NOTIFY_DATA_HALTED gives, and the names of the file history's directory entries seen before it. */
    static int halted(NdmpdTest.Client c, StringBuilder names) throws Exception {
        while (true) {
            c.read();
            if (c.method == 0x704)                              // FH_ADD_DIR
                for (int n = c.body.readInt(); n > 0; n--) {
                    for (int m = c.body.readInt(); m > 0; m--) {
                        c.body.readInt();
                        names.append(c.string()).append(' ');
                    }
                    c.body.skipBytes(16);
                }
            if (c.method == 542115456) {                        // NOTIFY_BACKUP_SNAP_TAKEN
                c.body.readInt();
                assertEquals(0, c.body.readInt());
                c.body.skipBytes(64);
                names.append("snapshot:").append(c.string()).append(' ');
            }
            if (c.method == 0x501)                              // NOTIFY_DATA_HALTED
                return c.body.readInt();
        }
    }

    static void tree(Path a, Path b) throws Exception {
        assertEquals(Files.readString(a.resolve("a.txt")), Files.readString(b.resolve("a.txt")));
        assertArrayEquals(Files.readAllBytes(a.resolve("sub/b.bin")), Files.readAllBytes(b.resolve("sub/b.bin")));
        assertEquals(Path.of("a.txt"), Files.readSymbolicLink(b.resolve("l")));
    }

    @Test
    void aBackupToTapeIsRecoveredIntoAnotherPath() throws Exception {
        NdmpdTest.Client c = TapeTest.st0();
        assertEquals(0, c.call(0x20500600));                    // BACKUP_SNAP_TAKEN_ENABLE
        assertEquals(0, c.call(0xA08, 65536));                  // MOVER_SET_RECORD_SIZE
        TapeTest.window(c, 0, -1);
        assertEquals(0, c.call(0xA01, 0, 0));                   // MOVER_LISTEN, tape <- data, local
        assertEquals(0, c.call(0x40A, 0));                      // DATA_CONNECT, local
        assertEquals(0, c.call(0x401, concat(new Object[] { "dump" }, pairs("FILESYSTEM", SRC.toString(), "HIST", "y"))));
        assertEquals(0, c.body.readInt());
        StringBuilder names = new StringBuilder();
        assertEquals(1, halted(c, names));                      // successful
        assertTrue(names.toString().contains("a.txt") && names.toString().contains("b.bin")
                   && names.toString().contains("snapshot:snapshot_for_backup."), names.toString());
        assertFalse(Files.list(Path.of("/vol/vol0/.snapshot")).anyMatch(p -> p.getFileName().toString().startsWith("snapshot_for_backup")));
        assertEquals(0, c.call(0x400));                         // DATA_GET_STATE
        assertEquals(0, c.body.readInt());
        c.body.readInt();
        assertEquals(1, c.body.readInt());                      // a backup
        assertEquals(2, c.body.readInt());                      // halted
        assertEquals(1, c.body.readInt());                      // successfully
        assertEquals(0L, Long.parseLong(env(c).get("DUMP_DATE")) >> 32);
        assertEquals(0, c.call(0x407));                         // DATA_STOP
        do                                                      // the mover halts with the data connection
            c.call(0xA00);                                      // MOVER_GET_STATE
        while (c.body.readInt() == 0 && c.body.readInt() >= 0 && c.body.readInt() != 4);
        assertEquals(0, c.call(0xA04));                         // MOVER_STOP
        assertEquals(0, c.body.readInt());

        assertEquals(0, TapeTest.mtio(c, 4, 0));                // rewind
        TapeTest.window(c, 0, -1);
        assertEquals(0, c.call(0xA01, 1, 0));                   // MOVER_LISTEN, tape -> data
        assertEquals(0, c.call(0x40A, 0));
        assertEquals(0, c.call(0x402, concat(pairs("FILESYSTEM", SRC.toString()),
            new Object[] { 1, "/", DST + "/", "", "", 0, 0, 0, 0, "dump" })));   // DATA_START_RECOVER: nlist "/" -> DST
        assertEquals(0, c.body.readInt());
        assertEquals(1, halted(c, new StringBuilder()));
        tree(SRC, DST);
        assertEquals(0, c.call(0x407));
        c.so.close();
    }

    /** DATA_CONNECT to a peer listening here; the image it is sent. */
    static byte[] backupToPeer(NdmpdTest.Client c, String... env) throws Exception {
        try (ServerSocket peer = new ServerSocket(0)) {
            assertEquals(0, c.call(0x40A, 1, 1, 0x7f000001, peer.getLocalPort(), 0));   // DATA_CONNECT, TCP
            assertEquals(0, c.call(0x401, concat(new Object[] { "dump" }, pairs(env))));
            try (Socket so = peer.accept()) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                so.getInputStream().transferTo(image);
                assertEquals(1, halted(c, new StringBuilder()));
                return image.toByteArray();
            }
        }
    }

    @Test
    void aLevelOneToAPeerHoldsOnlyWhatChangedAndAnAbortHalts() throws Exception {
        NdmpdTest.Client c = NdmpdTest.authenticated(4);
        byte[] full = backupToPeer(c, "FILESYSTEM", SRC.toString());
        String date = env(c).get("DUMP_DATE");
        assertEquals(0, c.call(0x407));
        Thread.sleep(1100);
        Files.writeString(SRC.resolve("a.txt"), "changed\n");
        byte[] incremental = backupToPeer(c, "FILESYSTEM", SRC.toString(), "LEVEL", "1", "BASE_DATE", date);
        assertEquals(1L, Long.parseLong(env(c).get("DUMP_DATE")) >> 32);
        assertEquals(0, c.call(0x407));
        assertTrue(full.length > 100000 && incremental.length < 1000, full.length + " " + incremental.length);
        assertTrue(new String(incremental).contains("changed\n"));

        try (ServerSocket peer = new ServerSocket(0)) {
            assertEquals(0, c.call(0x40A, 1, 1, 0x7f000001, peer.getLocalPort(), 0));
            assertEquals(0, c.call(0x402, concat(pairs("FILESYSTEM", SRC.toString()),
                new Object[] { 1, "/", DST + "2/", "", "", 0, 0, 0, 0, "dump" })));
            try (Socket so = peer.accept()) {
                so.getOutputStream().write(full, 0, 100);      // a part of the image, then the DMA aborts
                c.send(0x403);                                  // DATA_ABORT
                Thread.sleep(500);
            }
            assertEquals(2, halted(c, new StringBuilder()));    // aborted
        }
        assertFalse(Files.exists(DST.resolve("2/sub/b.bin")));
        c.so.close();
    }
}
