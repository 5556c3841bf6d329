/*
 * ONTAP stand-in: the bodies of netapp.daemons.timed.TimeDaemonEMS's natives: EMS events, logged.
 */
package ontap.natives;

public class TimeDaemonEMS {
    public static void portInitException0(String port) {
        ONTAP.ems("timed.portInitException", port);
    }

    public static void clientInitException0(String port) {
        ONTAP.ems("timed.clientInitException", port);
    }

    public static void illegalTransportOption0(String opt) {
        ONTAP.ems("timed.illegalTransportOption", opt);
    }

    public static void illegalPortOption0(String opt) {
        ONTAP.ems("timed.illegalPortOption", opt);
    }

    public static void setupError0(String type, String port) {
        ONTAP.ems("timed.setupError", type + " " + port);
    }

    public static void unknownSetupError0(String type, String port) {
        ONTAP.ems("timed.unknownSetupError", type + " " + port);
    }

    public static void badInfoState0(int flag, int code) {
        ONTAP.ems("timed.badInfoState", flag + " " + code);
    }

    public static void targetNotResponding0(String time) {
        ONTAP.ems("timed.targetNotResponding", time);
    }

    public static void targetsNotResponding0(String port) {
        ONTAP.ems("timed.targetsNotResponding", port);
    }

    public static void cannotConnect0(String port) {
        ONTAP.ems("timed.cannotConnect", port);
    }

    public static void encodingException0(String port, String msg) {
        ONTAP.ems("timed.encodingException", port + " " + msg);
    }

    public static void unknownException0(String port, String msg) {
        ONTAP.ems("timed.unknownException", port + " " + msg);
    }

    public static void shutdownReason0(String why) {
        ONTAP.ems("timed.shutdownReason", why);
    }

    public static void trace0(String str) {
        ONTAP.ems("timed.trace", str);
    }
}
