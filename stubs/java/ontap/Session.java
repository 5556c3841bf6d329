/*
 * ONTAP stand-in: one console session (the console, an rsh connection).
 * Commands, and the threads they start, run in the session that started them.
 */
package ontap;

import java.io.InputStream;
import java.io.PrintStream;

public class Session {
    private static final InheritableThreadLocal<Session> current = new InheritableThreadLocal<>();

    public final InputStream in;
    public final PrintStream out;
    public final PrintStream err;
    public int priv = netapp.util.ONTAP.SH_PRIV_ADMIN;
    int lastResult = -1;
    private boolean interrupted;

    public Session(InputStream in, PrintStream out, PrintStream err) {
        this.in = in;
        this.out = out;
        this.err = err;
    }

    public static Session current() {
        return current.get();
    }

    static void enter(Session s) {
        current.set(s);
    }

    /** Ctrl-C from the session's peer. */
    public synchronized void interrupt() {
        interrupted = true;
        notifyAll();
    }

    /** Waits up to ms for a Ctrl-C; true if there was one (and clears it). */
    public synchronized boolean waitForInterrupt(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!interrupted && ms > 0) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
                break;
            }
            ms = end - System.currentTimeMillis();
        }
        boolean was = interrupted;
        interrupted = false;
        return was;
    }
}
