/*
 * ONTAP stand-in: the body of sun.io.OntapByteToChar.convert0, the filer's
 * table-driven conversion of one character, handed on to java.nio.charset.
 */
package ontap.natives;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class OntapByteToChar {
    private static final int XLATE_CONVERSION_ERROR = 0x0080;

    /** The Java charset of a filer encoding name. */
    static Charset charset(String enc) {
        switch (enc) {
        case "Cp932":
        case "SJIS932":
            return Charset.forName("windows-31j");
        case "SJIS_V2":
            return Charset.forName("Shift_JIS");
        case "EUC_JP_V1":
            return Charset.forName("EUC-JP");
        default:
            return Charset.forName(enc);
        }
    }

    /**
     * Converts the character at input[off..end) into output[outStartOffset];
     * returns the number of bytes used, with XLATE_CONVERSION_ERROR set when they don't map.
     */
    public static int convert0(sun.io.OntapByteToChar self, byte[] input, int off, int end, char[] output, int outStartOffset) {
        CharsetDecoder dec = charset(self.getCharacterEncoding()).newDecoder();
        ByteBuffer in = ByteBuffer.wrap(input, off, end - off);
        CharBuffer out = CharBuffer.allocate(1);
        CoderResult r = dec.decode(in, out, true);
        if (out.position() == 1) {
            output[outStartOffset] = out.get(0);
            return in.position() - off;
        }
        int len = r.isError() ? r.length() : end - off;
        return Math.max(len, 1) | XLATE_CONVERSION_ERROR;
    }
}
