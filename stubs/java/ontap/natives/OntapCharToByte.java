/*
 * ONTAP stand-in: the body of sun.io.OntapCharToByte.convert0, the filer's
 * table-driven conversion of one character, handed on to java.nio.charset.
 * A character the encoding can't hold becomes '?'.
 */
package ontap.natives;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class OntapCharToByte {
    /** Converts c into output from outStartOffset; returns the number of bytes written. */
    public static int convert0(sun.io.OntapCharToByte self, char c, byte[] output, int outStartOffset) {
        CharsetEncoder enc = OntapByteToChar.charset(self.getCharacterEncoding()).newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer out = ByteBuffer.wrap(output, outStartOffset, output.length - outStartOffset);
        enc.encode(CharBuffer.wrap(new char[] { c }), out, true);
        enc.flush(out);
        return out.position() - outStartOffset;
    }
}
