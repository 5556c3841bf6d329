/*
 * ONTAP stand-in: the bodies of the dump engine's natives of netapp.daemons.ndmpd.DumpThread: the
 * sessions of ontap.Dump (the engine). It runs no kernel threads: it has none to list or kill.
 */
package ontap.natives;

import ontap.Dump;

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

    public static int ndmpStartSessionBackup(Object self, Object stream) {
        return Dump.start(self, stream, true);
    }

    public static int ndmpStartSessionRestore(Object self, Object stream) {
        return Dump.start(self, stream, false);
    }

    /** The engine writes within the mover's window it started with and asks for no tape change: nothing to restart. */
    public static void ndmpRestartSession(Object self, java.io.InputStream in, java.io.OutputStream out, int session, int op) {
    }

    public static int ndmpAbortSession(Object self, int finished, int session, int generation) {
        return Dump.abort(session);
    }

    public static Object ndmpGetStatusSession(Object self, int session) throws ReflectiveOperationException {
        return Dump.status(self, session);
    }

    public static int commitWindow0(Object self, int session, long offset, long length) {
        return 0;
    }
}
