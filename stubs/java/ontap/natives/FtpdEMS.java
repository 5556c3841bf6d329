/*
 * ONTAP stand-in: the bodies of netapp.daemons.ftpd.FtpdEMS's natives: EMS events, logged.
 */
package ontap.natives;

public class FtpdEMS {
    public static void maxconn_notice0(int maxconn) {
        ONTAP.ems("ftpd.maxconn.notice", "max=" + maxconn);
    }

    public static void maxconn_threshold_notice0(int max_conn_threshold, int maxconn) {
        ONTAP.ems("ftpd.maxconn.threshold", "threshold=" + max_conn_threshold + " max=" + maxconn);
    }

    public static void error0(int error_code) {
        ONTAP.ems("ftpd.error", "service stopped, error " + error_code);
    }
}
