package netapp.daemons.sntp;

import java.io.PrintStream;

/**
 * DumpBytes.java - a ucode-style byte dumper
 */

public class DumpBytes {

    public final static int LINE_LENGTH = 16;
    public final static int INT_LENGTH = 8;
    public final static int BYTE_LENGTH = 2;

    /**
     * dump - hex dump any given byte array.
     *
     * @param str Stream to which to print to.
     * @param bytes Given set of bytes
     * @param offset Beginning offset from which to dump data
     * @param length Number of bytes to dump
     * @param disp Beginning displacement for the counter.
     */
    public static void dump(PrintStream str, byte [] bytes, int offset, int length,
			    int disp) {

	// The range is checked before anything is printed, so a bad range yields one message and no
	// partial dump.
	if (offset + length > bytes.length) {
	    str.println("Illegal length: " + bytes.length + ", " + offset + ", " + length);
	    return;
	}

	str.println("Dumping " + length + "/" + bytes.length + " bytes, offset " + offset);

	int maxLen = length;
	// Each output line covers up to 16 bytes. The counter is i + disp, so disp shifts the printed
	// addresses without moving the read position: with disp 0x100 the second line starts
	// "00000110".
	for (int i = 0; i < maxLen; i += LINE_LENGTH) {
	    int limit = maxLen - i;
	    if (limit > LINE_LENGTH) {
		limit = LINE_LENGTH;
	    }
	    String prefix = "";
	    String temp = fillHexValue(i + disp, INT_LENGTH);
	    prefix = prefix + temp + "  ";
	    str.print(prefix);
	    int j = 0;
	    for (; j < limit; ++j) {
		// The byte is sign-extended to int, but only two nibbles are printed, so -1 shows as "FF".
		String fix = fillHexValue(bytes[i + j + offset], BYTE_LENGTH);
		str.print(fix + " ");
		// extra space after every group of four bytes
		if (((j + 1) % 4) == 0) {
		    str.print(" ");
		}
	    }
	    // Pads a short last line out to 16 columns, 3 characters per byte plus one extra after
	    // every fourth, so the ASCII column lines up.
	    for (; j < LINE_LENGTH; ++j) {
		if (((j + 1) % 4) == 0) {
		    str.print("    ");
		} else {
		    str.print("   ");
		}
	    }

	    for (j = 0; j < limit; ++j) {
		// Bytes are signed, so values 0x80 and above are negative, fail this test and print as
		// '.'.
		if ((bytes[i + j + offset] >= 040) && (bytes[i + j + offset] <= 0177)) {
		    str.print((char)bytes[i + j + offset]);
		} else {
		    str.print(".");
		}
	    }
	    str.println();
	}
    }

    /**
     * dump - hex dump any given byte array to stdout.
     *
     * @param bytes The byte array whose contents are to be dumped.
     */
    public static void dump(byte [] bytes, int offset, int length, int disp) {
	dump(System.out, bytes, offset, length, disp);
    }

    /**
     * Writes the lowest `places` nibbles, uppercase and zero-padded, and drops any higher bits:
     * fillHexValue(0x1234, 2) gives "34". A places of 0 gives an empty string.
     */
    public static String fillHexValue(int val, int places) {
	char [] chars = new char[places];
	int count = chars.length;
	int index = chars.length - 1;
	for (int i = 0; i < count; ++i) {
	    char temp = (char)(val & 0x0f);
	    char place = 0;

	    if (temp >= 10) {
		temp -= 10;
		place = 'A';
	    } else {
		place = '0';
	    }

	    chars[index] = (char)(place + temp);
	    --index;
	    val >>= 4;
	}

	String ret = new String(chars);
	return ret;
    }

    /**
     * Long version with the same rules; 16 places are needed to show a full 64-bit value.
     */
    public static String fillHexValue(long val, int places) {
	char [] chars = new char[places];
	int count = chars.length;
	int index = chars.length - 1;
	for (int i = 0; i < count; ++i) {
	    char temp = (char)(val & 0x0f);
	    char place = 0;

	    if (temp >= 10) {
		temp -= 10;
		place = 'A';
	    } else {
		place = '0';
	    }

	    chars[index] = (char)(place + temp);
	    --index;
	    val >>= 4;
	}

	String ret = new String(chars);
	return ret;
    }
}
