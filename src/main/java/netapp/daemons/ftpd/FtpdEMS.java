/*
 * Forwards FTP server events to native EMS hooks: reaching the connection limit, crossing the
 * connection threshold, and the service stopping, which is sent as an error code.
 */
package netapp.daemons.ftpd;

public class FtpdEMS {

    // error codes passed to error0
    public static final int SERVICE_STOPPED = 0;

    // native EMS event hooks
    private static native void maxconn_notice0(int maxconn);
    /**
     * The threshold goes out as the percentage alongside the limit, for example 75 and 400, not as
     * the computed count.
     */
    private static native void maxconn_threshold_notice0(int max_conn_threshold, int maxconn);
    private static native void error0(int error_code);

    public static void EMS_maxconn_notice(int maxconn_val) {
        maxconn_notice0(maxconn_val);
    }

    public static void EMS_maxconn_threshold_notice(int maxconn_threshold, int maxconn_val) {
        maxconn_threshold_notice0(maxconn_threshold, maxconn_val);
    }

    public static void EMS_service_stopped() {
        error0(SERVICE_STOPPED);
    }

}
