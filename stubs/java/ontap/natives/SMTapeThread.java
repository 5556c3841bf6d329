/* ONTAP stand-in: the bodies of netapp.daemons.ndmpd.SMTapeThread's natives: smtape's store and retrieve of a volume's image, by the dump engine (ontap.Dump). */
package ontap.natives;

import ontap.Dump;

public class SMTapeThread {
    public static int ndmpStartSessionStore(Object self, Object stream) {
        return Dump.start(self, stream, true);
    }

    public static int ndmpStartSessionRetrieve(Object self, Object stream) {
        return Dump.start(self, stream, false);
    }

    public static void ndmpRestartSession(Object self, java.io.InputStream in, java.io.OutputStream out, int session, int op) {
    }

    public static int ndmpAbortSession(Object self, int done, int session, int generation) {
        return Dump.abort(session);
    }

    public static Object ndmpGetStatusSession(Object self, int session) throws ReflectiveOperationException {
        return Dump.status(self, session);
    }
}
