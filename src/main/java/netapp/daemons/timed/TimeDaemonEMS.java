/*
 * Reports daemon events through native code: each public static method passes its arguments
 * unchanged to a private static native counterpart and returns nothing. The class keeps no state,
 * so the methods may be called in any order. No library is loaded here, so the natives must
 * already be linked when a method first runs, or the JVM throws UnsatisfiedLinkError.
 */
package netapp.daemons.timed;

public class TimeDaemonEMS {

    private static native void portInitException0(String port);
    private static native void clientInitException0(String port);
    private static native void illegalTransportOption0(String opt);
    private static native void illegalPortOption0(String opt);
    private static native void setupError0(String type, String port);
    private static native void unknownSetupError0(String type, String port);
    /**
     * Takes two raw integers rather than strings, and badInfoState forwards them exactly as given.
     */
    private static native void badInfoState0(int flag, int code);
    /**
     * Takes a time string, unlike the neighbouring methods, which take a port.
     */
    private static native void targetNotResponding0(String time);
    private static native void targetsNotResponding0(String port);
    private static native void cannotConnect0(String port);
    private static native void uknownException0(String port);
    /**
     * The two-argument forms carry a message string alongside the port.
     */
    private static native void encodingException0(String port, String msg);
    private static native void unknownException0(String port, String msg);
    private static native void shutdownReason0(String why);
    private static native void trace0(String str);

    static public void portInitException(String port) {
        portInitException0(port);
    }

    static public void clientInitException(String port) {
         clientInitException0(port);
    }

    static public void illegalTransportOption(String opt) {
        illegalTransportOption0(opt);
    }

    static public void illegalPortOption(String opt) {
        illegalPortOption0(opt);
    }

    static public void setupError(String type, String port) {
        setupError0(type,port);
    }

    static public void unknownSetupError(String type, String port) {
        unknownSetupError0(type, port);
    }

    static public void badInfoState(int flag, int code) {
        badInfoState0(flag, code);
    }

    static public void targetNotResponding(String time) {
        targetNotResponding0(time);
    }

    static public void targetsNotResponding(String port) {
        targetsNotResponding0(port);
    }

    static public void cannotConnect(String port) {
        cannotConnect0(port);
    }

    static public void encodingException(String port, String msg) {
        encodingException0(port, msg);
    }

    static public void unknownException(String port, String msg) {
        unknownException0(port, msg);
    }

    static public void shutdownReason(String why) {
        shutdownReason0(why);
    }

    static public void trace(String str) {
        trace0(str);
    }

}
