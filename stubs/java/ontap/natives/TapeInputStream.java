/*
 * ONTAP stand-in: netapp.device.TapeInputStream.tapeRead0, a read from a drive of the virtual tape library (Tape).
 */
package ontap.natives;

import java.io.IOException;

public class TapeInputStream {
    public static int tapeRead0(Object self, byte[] data, int offset, int length, Object fd) throws IOException {
        return Tape.read(self, data, offset, length, fd);
    }
}
