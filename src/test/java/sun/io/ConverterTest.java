package sun.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The filer's charset converters, both ways. */
class ConverterTest {
    static String decode(ByteToCharConverter c, byte[] in) throws Exception {
        char[] out = new char[in.length];
        int n = c.convert(in, 0, in.length, out, 0, out.length);
        return new String(out, 0, n);
    }

    static byte[] encode(CharToByteConverter c, String s) throws Exception {
        byte[] out = new byte[s.length() * c.getMaxBytesPerChar()];
        int n = c.convert(s.toCharArray(), 0, s.length(), out, 0, out.length);
        byte[] r = new byte[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }

    @Test
    void iso8859_2BothWays() throws Exception {
        byte[] latin2 = { 'Z', (byte) 0xB3, (byte) 0xF3, 'w' };
        assertEquals("Z\u0142\u00f3w", decode(new ByteToCharISO8859_2(), latin2));
        assertArrayEquals(latin2, encode(new CharToByteISO8859_2(), "Z\u0142\u00f3w"));
        assertArrayEquals(new byte[] { 'a', '?', 'b' }, encode(new CharToByteISO8859_2(), "a\u4e00b"));
    }

    @Test
    void sjisMultiByteAndUnmappableBytes() throws Exception {
        byte[] sjis = { (byte) 0x93, (byte) 0xFA, (byte) 0x96, (byte) 0x7B, 'x' };
        assertEquals("\u65e5\u672cx", decode(new ByteToCharSJIS(), sjis));
        assertArrayEquals(sjis, encode(new CharToByteSJIS(), "\u65e5\u672cx"));
        assertEquals("a\ufffdb", decode(new ByteToCharSJIS(), new byte[] { 'a', (byte) 0xA0, 'b' }));
    }

    @Test
    void aFullBufferOrAnUnmappedByteWithoutSubstitutionThrows() {
        ByteToCharConverter c = new ByteToCharSJIS();
        assertThrows(ConversionBufferFullException.class,
                     () -> c.convert(new byte[] { 'a', 'b' }, 0, 2, new char[1], 0, 1));
        ByteToCharConverter strict = new ByteToCharSJIS() {
            { subMode = false; }
        };
        assertThrows(UnknownCharacterException.class,
                     () -> strict.convert(new byte[] { (byte) 0xA0 }, 0, 1, new char[1], 0, 1));
    }
}
