package netapp.daemons.sntp;

/**
 * Converts between NTP timestamps (seconds since 1900 in the high 32 bits,
 * the fraction of a second in the low 32 bits) and microseconds since 1970.
 */

public class SntpDate {
	/** Seconds from 1900 to 1970 */
	public static final long SECS_1900_TO_1970 = 2208988800L;

	/** An NTP timestamp in microseconds since 1970; 0 stays 0 (no timestamp). */
	public static long convertToUsecs(long ntpTs) {
		if (ntpTs == 0) {
			return 0;
		}
		long secs = (ntpTs >>> 32) - SECS_1900_TO_1970;
		long frac = ntpTs & 0xFFFFFFFFL;
		return secs * 1000000L + ((frac * 1000000L) >>> 32);
	}

	/** Microseconds since 1970 as an NTP timestamp. */
	public static long convertToTimestamp(long usecs) {
		long secs = Math.floorDiv(usecs, 1000000L);
		long micros = Math.floorMod(usecs, 1000000L);
		return ((secs + SECS_1900_TO_1970) << 32) | ((micros << 32) / 1000000L);
	}
}
