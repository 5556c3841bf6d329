/* ONTAP stand-in: the body of netapp.netcache.ComE's native. The host keeps nothing per COM-E peer: it logs the end. */
package ontap.natives;

public class ComE {
    public static void teardown0(String peer) {
        netapp.util.ONTAP.syslog(netapp.util.ONTAP.LOG_INFO, "COM-E: " + peer + " disconnected");
    }
}
