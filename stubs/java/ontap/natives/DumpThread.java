/*
 * ONTAP stand-in: the bodies of the dump engine's natives of netapp.daemons.ndmpd.DumpThread that the
 * service reaches. There is no kernel dump engine here: it has no threads to list or kill.
 */
package ontap.natives;

public class DumpThread {
    public static void ndmpOnOff0(int onOff) {
        ONTAP.ems("ndmpd.status", onOff != 0 ? "ndmpd on" : "ndmpd off");
    }

    /** The state of dump thread tindx: -1, there is none. */
    public static int listThread0(int tindx) {
        return -1;
    }

    public static void killThread0(int tindx) {
    }
}
