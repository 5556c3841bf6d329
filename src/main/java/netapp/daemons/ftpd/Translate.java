package netapp.daemons.ftpd;

import java.nio.charset.Charset;

/**
 * ASCII to EBCDIC (code page 037) and back, for TYPE E transfers.
 */
class Translate {
    private static final int[] toEbcdic = new int[256];
    private static final int[] toAscii = new int[256];

    static {
	byte[] all = new byte[256];
	for (int i = 0; i < 256; i++)
	    all[i] = (byte) i;
	String ebcdic = new String(all, Charset.forName("IBM037"));
	for (int i = 0; i < 256; i++) {
	    int c = ebcdic.charAt(i);
	    toAscii[i] = c;
	    toEbcdic[c & 0xff] = i;
	}
    }

    static int ASCII_to_EBCDIC(int c) {
	return toEbcdic[c & 0xff];
    }

    static int EBCDIC_to_ASCII(int c) {
	return toAscii[c & 0xff];
    }
}
