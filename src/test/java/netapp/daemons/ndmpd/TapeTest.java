package netapp.daemons.ndmpd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import netapp.util.Registry;
import ontap.Console;

/** A DMA's tape, SCSI and mover requests on the stand-in's virtual tape library. */
class TapeTest {
    @BeforeAll
    static void on() throws Exception {
        NdmpdTest.on();
    }

    @AfterAll
    static void off() throws Exception {
        Console.run("ndmpd off");
    }

    /** A session with drive st0 open for writing, its cartridge erased. */
    static NdmpdTest.Client st0() throws Exception {
        NdmpdTest.Client c = NdmpdTest.authenticated(4);
        assertEquals(0, c.call(0x300, "nrst0a", 1));      // TAPE_OPEN, read/write
        assertEquals(0, c.body.readInt());
        assertEquals(0, mtio(c, 4, 0));                    // rewind
        return c;
    }

    /** TAPE_MTIO: the error; the residual count is next in the body. */
    static int mtio(NdmpdTest.Client c, int op, int count) throws Exception {
        c.call(0x303, op, count);
        return c.body.readInt();
    }

    static int write(NdmpdTest.Client c, String record) throws Exception {
        c.call(0x304, record);
        return c.body.readInt();
    }

    static String read(NdmpdTest.Client c) throws Exception {
        c.call(0x305, 1024);
        int error = c.body.readInt();
        return error != 0 ? "error " + error : c.string();
    }

    @Test
    void tapeOpenWriteMtioReadStateAndClose() throws Exception {
        Registry.set("status.tape.st0.medium", "T00001");
        NdmpdTest.Client c = st0();
        assertEquals(0, write(c, "first"));
        assertEquals(0, mtio(c, 5, 1));                    // filemark
        assertEquals(0, write(c, "second"));
        assertEquals(0, write(c, "third"));
        assertEquals(0, mtio(c, 5, 1));

        NdmpdTest.Client other = NdmpdTest.authenticated(4);
        other.call(0x300, "rst0a", 0);
        assertEquals(2, other.body.readInt());             // DEVICE_BUSY
        other.call(0x300, "nrst7a", 0);
        assertEquals(16, other.body.readInt());            // NO_DEVICE
        other.so.close();

        assertEquals(0, mtio(c, 4, 0));                    // rewind
        assertEquals("first", read(c));
        assertEquals("error 12", read(c));                 // the filemark: EOF, and the head stays before it
        assertEquals("error 12", read(c));
        assertEquals(0, mtio(c, 0, 1));                    // fsf over it
        assertEquals(0, c.body.readInt());
        assertEquals("second", read(c));
        assertEquals(0, mtio(c, 1, 1));                    // bsf: back before the filemark
        assertEquals(0, c.body.readInt());
        assertEquals(0, mtio(c, 0, 1));                    // fsf over it
        assertEquals("second", read(c));
        assertEquals(0, mtio(c, 0, 5));                    // fsf past the recorded data: the residual
        assertEquals(4, c.body.readInt());
        c.call(0x302);                                     // TAPE_GET_STATE
        c.body.readInt();
        assertEquals(0, c.body.readInt());
        c.body.readInt();
        assertEquals(2, c.body.readInt());                 // file number
        assertEquals(0, mtio(c, 4, 0));
        assertEquals(0, mtio(c, 2, 1));                    // fsr over "first"
        assertEquals("error 12", read(c));
        assertEquals(0, c.call(0x301));                    // TAPE_CLOSE
        assertEquals(0, c.body.readInt());
        c.call(0x302);
        c.body.readInt();
        assertEquals(6, c.body.readInt());                 // DEV_NOT_OPEN
        c.so.close();

        Registry.set("status.tapes.T00001.write_protected", "true");
        c = NdmpdTest.authenticated(4);
        c.call(0x300, "nrst0a", 1);
        assertEquals(11, c.body.readInt());                // WRITE_PROTECT_ERR
        Registry.set("status.tapes.T00001.write_protected", "false");
        c.so.close();
    }

    @Test
    void theChangerMovesACartridgeIntoADriveAndAReservationIsBroken() throws Exception {
        Registry.set("status.tape.st1.medium", "");
        Registry.set("status.tape.mc0.slot.2", "T00002");
        NdmpdTest.Client c = NdmpdTest.authenticated(4);
        assertEquals(0, c.call(0x200, "mc0"));              // SCSI_OPEN
        assertEquals(0, c.body.readInt());
        c.call(0x202);                                     // SCSI_GET_STATE
        assertEquals(0, c.body.readInt());
        byte[] inquiry = cdb(c, new byte[] { 0x12, 0, 0, 0, 36, 0 }, 36);
        assertEquals(8, inquiry[0]);                       // a medium changer
        assertEquals("NETAPP  VTL L40", new String(inquiry, 8, 15));
        byte[] status = cdb(c, new byte[] { (byte) 0xb8, 2, 0x10, 0, 0, 4, 0, 0, 1, 0, 0, 0 }, 256);
        assertEquals(4, status[3]);                        // four slots
        assertEquals(1, status[16 + 12 + 2] & 1);          // slot 2 is full
        byte[] move = { (byte) 0xa5, 0, 0, 0, 0x10, 1, 1, 1, 0, 0, 0, 0 };   // slot 2 to drive st1
        cdb(c, move, 0);
        assertEquals("T00002", Registry.get("status.tape.st1.medium"));
        c.call(0x206, 0, 0, 0, move.length, move, 0);
        c.body.readInt();
        assertEquals(2, c.body.readInt());                 // CHECK CONDITION: the source is empty now
        c.body.readInt();
        assertEquals(0, c.body.readInt());
        byte[] sense = new byte[c.body.readInt()];
        c.body.readFully(sense);
        assertEquals(0x3b0e, (sense[12] & 0xff) << 8 | sense[13]);
        c.call(0x206, 0, 0, 0, 6, new byte[] { 0x55, 0, 0, 0, 0, 0, 0, 0 }, 0);
        c.body.readInt();
        assertEquals(2, c.body.readInt());                 // unknown CDB
        c.call(0x206, 1, 0, -1, 6, new byte[] { 0x12, 0, 0, 0, 36, 0, 0, 0 }, 0);
        assertEquals(9, c.body.readInt());                 // a data-in length past 2^31: ILLEGAL_ARGS
        assertEquals(0, c.call(0x204));                    // SCSI_RESET_DEVICE
        assertEquals(0, c.call(0x201));                    // SCSI_CLOSE
        assertEquals(0, c.body.readInt());

        Registry.set("status.tape.st1.reserved", "otherfiler");
        c.call(0x300, "rst1a", 0);
        assertEquals(2, c.body.readInt());                 // reserved by another host
        c.call(0x2050FD01, "rst1a");                       // TAPE_BREAK_RESERVE
        assertEquals(0, c.body.readInt());
        c.call(0x300, "rst1a", 0);
        assertEquals(0, c.body.readInt());
        byte[] tur = cdb(c, 0x307, new byte[6], 0);          // TEST UNIT READY on the drive
        assertArrayEquals(new byte[0], tur);
        assertEquals(0, c.call(0x301));
        c.so.close();
    }

    /** Reads messages until the notification m; its body is next. */
    static void until(NdmpdTest.Client c, int m) throws Exception {
        do
            c.read();
        while (c.method != m);
    }

    /** MOVER_LISTEN over TCP: the port to connect to. */
    static int listen(NdmpdTest.Client c, int mode) throws Exception {
        assertEquals(0, c.call(0xA01, mode, 1));
        assertEquals(0, c.body.readInt());
        assertEquals(1, c.body.readInt());
        assertTrue(c.body.readInt() >= 1);
        assertEquals(0x7f000001, c.body.readInt());
        return c.body.readInt();
    }

    static void window(NdmpdTest.Client c, long offset, long length) throws Exception {
        assertEquals(0, c.call(0xA05, (int) (offset >> 32), (int) offset, (int) (length >> 32), (int) length));
        assertEquals(0, c.body.readInt());
    }

    @Test
    void theMoverCopiesAPeersStreamOntoTapeAndBack() throws Exception {
        Registry.set("status.tape.st0.medium", "T00001");
        NdmpdTest.Client c = st0();
        byte[] data = new byte[6000];
        new java.util.Random(7).nextBytes(data);
        assertEquals(0, c.call(0xA08, 1024));              // MOVER_SET_RECORD_SIZE
        window(c, 0, 4096);
        int port = listen(c, 0);                           // mover mode READ: from the connection to tape
        try (java.net.Socket peer = new java.net.Socket("127.0.0.1", port)) {
            peer.getOutputStream().write(data);
            until(c, 0x504);                               // NOTIFY_MOVER_PAUSED
            assertEquals(5, c.body.readInt());             // at the end of the window
            window(c, 4096, 1 << 20);
            assertEquals(0, c.call(0xA02));                // MOVER_CONTINUE
        }
        until(c, 0x503);                                   // NOTIFY_MOVER_HALTED
        assertEquals(1, c.body.readInt());                 // the connection closed
        c.call(0xA00);                                     // MOVER_GET_STATE
        assertEquals(0, c.body.readInt());
        c.body.readInt();
        assertEquals(4, c.body.readInt());                 // HALTED
        assertEquals(0, c.call(0xA04));                    // MOVER_STOP

        assertEquals(0, mtio(c, 4, 0));
        window(c, 0, 6000);
        port = listen(c, 1);                               // mover mode WRITE: from tape to the connection
        try (java.net.Socket peer = new java.net.Socket("127.0.0.1", port)) {
            assertEquals(0, c.call(0xA06, 0, 0, 0, 6000)); // MOVER_READ
            byte[] back = new byte[6000];
            new java.io.DataInputStream(peer.getInputStream()).readFully(back);
            assertArrayEquals(data, back);
            assertEquals(0, c.call(0xA03));                // MOVER_ABORT
            c.call(0xA00);
            assertEquals(0, c.body.readInt());
            c.body.readInt();
            assertEquals(4, c.body.readInt());             // HALTED
            c.body.readInt();
            assertEquals(2, c.body.readInt());             // aborted
        }
        assertEquals(0, c.call(0xA04));

        Registry.set("status.tapes.T00001.capacity", "3000");
        assertEquals(0, mtio(c, 4, 0));
        window(c, 0, 1 << 20);
        port = listen(c, 0);
        try (java.net.Socket peer = new java.net.Socket("127.0.0.1", port)) {
            peer.getOutputStream().write(data);
            until(c, 0x504);
            assertEquals(1, c.body.readInt());             // end of media
            assertEquals(0, c.call(0xA03));
        }
        assertEquals(0, c.call(0xA04));
        Registry.set("status.tapes.T00001.capacity", "67108864");
        c.so.close();
    }

    static byte[] cdb(NdmpdTest.Client c, byte[] cdb, int in) throws Exception {
        return cdb(c, 0x206, cdb, in);
    }

    /** SCSI or TAPE EXECUTE_CDB that must end GOOD; the data in. */
    static byte[] cdb(NdmpdTest.Client c, int method, byte[] cdb, int in) throws Exception {
        byte[] padded = java.util.Arrays.copyOf(cdb, (cdb.length + 3) / 4 * 4);
        assertEquals(0, c.call(method, in > 0 ? 1 : 0, 0, in, cdb.length, padded, 0));
        assertEquals(0, c.body.readInt());
        assertEquals(0, c.body.readInt());                 // status GOOD
        c.body.readInt();
        byte[] data = new byte[c.body.readInt()];
        c.body.readFully(data);
        return data;
    }
}
