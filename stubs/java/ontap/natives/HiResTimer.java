/*
 * ONTAP stand-in: the bodies of netapp.util.HiResTimer's natives: this machine's clocks; the filer's
 * wall clock is offset by what ONTAP.adjustTimeMicros0 adjusted.
 */
package ontap.natives;

public class HiResTimer {
    public static long getCurrentNanoSeconds0() {
        return System.nanoTime();
    }

    public static long currentTimeMicros0() {
        java.time.Instant now = java.time.Instant.now();
        return now.getEpochSecond() * 1000000L + now.getNano() / 1000 + ONTAP.clockOffsetMicros;
    }
}
