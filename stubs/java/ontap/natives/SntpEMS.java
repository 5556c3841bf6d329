/*
 * ONTAP stand-in: the bodies of netapp.daemons.sntp.SntpEMS's natives: EMS events, logged.
 */
package ontap.natives;

public class SntpEMS {
    public static void backwardClock0(String target) {
        ONTAP.ems("sntp.clock.backward", "clock ran backward talking to " + target);
    }

    public static void logDisplacements0(String target, String displacements) {
        ONTAP.ems("sntp.displacements", target + ": " + displacements);
    }

    public static void noUsefulUpdates0(String target) {
        ONTAP.ems("sntp.noUsefulUpdates", "no useful updates from " + target);
    }
}
