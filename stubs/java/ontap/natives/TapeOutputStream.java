/*
 * ONTAP stand-in: netapp.device.TapeOutputStream.tapeWrite0, a write to a drive of the virtual tape library (Tape).
 */
package ontap.natives;

import java.io.IOException;

public class TapeOutputStream {
    public static int tapeWrite0(Object self, byte[] data, int offset, int length, Object fd) throws IOException {
        return Tape.write(self, data, offset, length, fd);
    }
}
