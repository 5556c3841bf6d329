/*
 * Holds one SNTP packet as public fields, together with the numeric codes and display names for
 * the leap indicator, version and mode. The no-argument constructor fills in a client request,
 * which SntpClient sends unchanged; the full constructor copies every field from its arguments.
 * print writes a three-line dump through the small print helpers, and SntpClient calls it for
 * incoming replies when debugLevel_ is 2.
 */
package netapp.daemons.sntp;

import java.io.PrintStream;

/**
 * SntpMessage 1) Serves as a means of passing and storing messages.
 * 2) Serves as documentation of the SNTP protocol.
 * For some of the fields we have specified a set of constants to be used.
 */

public class SntpMessage {
	/** Minimum length of a message */
	public static final int MIN_LENGTH = 48;

	/** Leap indicator */
	/** No warning */
	public static final byte LI_NO_WARNING = 0;
	/** Last minute has 61 seconds */
	public static final byte LI_LAST_MIN_HAS_61 = 1;
	/** Last minute has 59 seconds */
	public static final byte LI_LAST_MIN_HAS_59 = 2;
	/** Unknown (clock not synchronized) */
	public static final byte LI_ALARM = 3;
	/** String description of the Leap indicators */
	public static final String[] LI_STRING = {
		"NO_WARNING",
		"LAST_MIN_HAS_61",
		"LAST_MIN_HAS_59",
		"ALARM"
	};

	/** Version */
	public static final byte NTP_V1 = 1;
	public static final byte NTP_V2 = 2;
	public static final byte NTP_V3 = 3;
	public static final byte NTP_V4 = 4;

	/**
	 * Indexed directly by the version number, so index 0 holds a name for version 0, and printEnum
	 * is called with base 0; version 4 maps to "NTP_V4".
	 */
	public static final String[] VERSION_STRING = {
		"NTP_V0",
		"NTP_V1",
		"NTP_V2",
		"NTP_V3",
		"NTP_V4"};

	/** Mode */
	public static final byte MODE_RESERVED = 0;
	/**
	 * Values 0 to 7 equal their indices in MODE_STRING, so printEnum can look up a mode's name by
	 * its value.
	 */
	public static final byte MODE_SYMMETRIC_ACTIVE = 1;
	public static final byte MODE_SYMMETRIC_PASSIVE = 2;
	public static final byte MODE_CLIENT = 3;
	public static final byte MODE_SERVER = 4;
	public static final byte MODE_BROADCAST = 5;
	public static final byte MODE_RESERVED_NTP = 6;
	public static final byte MODE_RESERVED_PRIVATE = 7;
	/** String description of the Modes */
	public static final String MODE_STRING[] = {
		"RESERVED",
		"SYMMETRIC_ACTIVE",
		"SYMMETRIC_PASSIVE",
		"CLIENT",
		"SERVER",
		"BROADCAST",
		"RESERVED_NTP",
		"RESERVED_PRIVATE"
	};

	/** Stratum */
	public static final byte STRATUM_DEFAULT = 15;

	public byte leapIndicator, version, mode;
	public byte stratum, poll, precision;
	public int rootDelay, rootDispersion;
	public int referenceId;
	/**
	 * Each timestamp is kept as one 64-bit value; printTime splits it into high and low 32-bit
	 * halves.
	 */
	public long referenceTimestamp, originateTimestamp, receiveTimestamp, transmitTimestamp;
	public int keyIdentifier;
	public byte[] messageDigest;

	public SntpMessage() {
		// With originateTimestamp left at 0, SntpClientInfo uses the locally recorded send time
		// instead of a value from the reply.
		leapIndicator = LI_ALARM;
		version = NTP_V3;
		mode = MODE_CLIENT;
		stratum = STRATUM_DEFAULT;
		poll = 0;
		precision = 0;
		rootDelay = 0;
		rootDispersion = 0;
		referenceId = 0;
		referenceTimestamp = 0;
		originateTimestamp = 0;
		receiveTimestamp = 0;
		transmitTimestamp = 0;
		keyIdentifier = 0;
		messageDigest = null;
	}

	/**
	 * Nothing is range-checked here, and messageDigest stores the passed array reference.
	 */
	public SntpMessage(byte leapIndicator, byte version, byte mode, byte stratum, byte poll, byte precision, int rootDelay, int rootDispersion, int referenceId, long referenceTimestamp, long originateTimestamp, long receiveTimestamp, long transmitTimestamp, int keyIdentifier, byte[] messageDigest) {
		this.leapIndicator = leapIndicator;
		this.version = version;
		this.mode = mode;
		this.stratum = stratum;
		this.poll = poll;
		this.precision = precision;
		this.rootDelay = rootDelay;
		this.rootDispersion = rootDispersion;
		this.referenceId = referenceId;
		this.referenceTimestamp = referenceTimestamp;
		this.originateTimestamp = originateTimestamp;
		this.receiveTimestamp = receiveTimestamp;
		this.transmitTimestamp = transmitTimestamp;
		this.keyIdentifier = keyIdentifier;
		this.messageDigest = messageDigest;
	}

	public void print(PrintStream str) {
		printEnum(str, "leapIndicator", leapIndicator, LI_STRING, 0); str.print(" ");
		printEnum(str, "version", version, VERSION_STRING, 0); str.print(" ");
		printEnum(str, "mode", mode, MODE_STRING, 0); str.println();

		printByte(str, "stratum", stratum); str.print(" ");
		printByte(str, "poll", poll); str.print(" ");
		// precision is a byte widened to int, so a negative precision prints with its sign, for
		// example -6.
		printInt(str, "precision", precision); str.print(" ");
		printInt(str, "referenceId", referenceId); str.println();

		printTime(str, "referenceTimestamp", referenceTimestamp); str.print(" ");
		printTime(str, "originateTimestamp", originateTimestamp); str.print(" ");
		printTime(str, "receiveTimestamp", receiveTimestamp); str.print(" ");
		printTime(str, "transmitTimestamp", transmitTimestamp); str.println();
	}

	public void printEnum(PrintStream str, String title, int value, String[] description, int base) {
		// Accepts only values from base up to base plus the table length minus one; mode 9 with
		// eight names prints "mode: ??? (9)", and a negative byte also falls to that branch.
		if (value >= base && value < description.length + base) {
			str.print(title + ": " + description[value-base]);
		} else {
			str.print(title + ": ???" + " (" + value + ")");
		}
	}

	public void printByte(PrintStream str, String title, byte b) {
		str.print(title + ": " + b);
	}

	public void printInt(PrintStream str, String title, int i) {
		str.print(title + ": " + i);
	}

	public void printTime(PrintStream str, String title, long l) {
		// Each (int) cast keeps 32 bits and prints them signed, so a low half of 0x80000000 shows
		// as -2147483648; the next line then prints the whole 64-bit value.
		str.print(title + ": " + ((int)((l >> 32) & 0xFFFFFFFF)) + "." + ((int)(l & 0xFFFFFFFF)) + " ");
		str.print(title + ": " + l);
	}
}
