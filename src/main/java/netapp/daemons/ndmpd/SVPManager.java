/*
 * Per-session front end for SnapVault protocol requests. Snapshot creation, transfer abort, backup
 * recovery and relationship release need a worker thread: checkThread creates an SVPThread on
 * first use and these calls forward to it. The schedule, status, info and permission calls go
 * straight to native methods. SVPgetstatus walks a native handle in three steps: setup reports a
 * count, each next call fills one SVStatus, and cleanup frees the handle. cleanup kills the thread
 * and drops it, so a later request creates a new one.
 */
package netapp.daemons.ndmpd;

import java.util.Enumeration;
import java.util.Properties;

/**
 * <tt>SVPManager</tt> defines snap vault protocol specific methods
 * 
 */

class SVPManager {

    private SVPThread svpThread = null;

    private Object svmLock = new Object();

    private int sessionid;

    private int retval;

    private Properties default_env; // default environment settings

    protected SVPManager(int sesid) {
        sessionid = sesid;
        default_env = new Properties();
        // checkEnv copies every default key that a caller's property set lacks, so SV_RESTART
        // becomes Y unless the caller set it.
        default_env.put("SV_RESTART", "Y");
    }

    /**
     * Fills in only keys whose value is absent, so caller settings win; env is changed in place.
     */
    private void checkEnv(Properties env) {
        Enumeration vars = default_env.keys();
        while (vars.hasMoreElements()) {
            String key = (String) vars.nextElement();
            if (env.getProperty(key) == null)
                env.put(key, default_env.getProperty(key));
        }

    }

    protected int SVPcreatesnap(String volname, String snapname, int snaptype,
            int interval) throws NdmpInternalException {
        // checkThread repeats the null test under the object lock before creating the thread; the
        // same pattern starts each of the four thread-backed calls.
        if (svpThread == null)
            checkThread();
        return svpThread.svpcreatesnap(volname, snapname, snaptype, interval);
    }

    protected int SVPaborttransfer(String dstvolname, String dstid,
            boolean verbose, int seq) throws NdmpInternalException {
        if (svpThread == null)
            checkThread();
        return svpThread.svpaborttransfer(dstvolname, dstid, verbose, seq);
    }

    protected int SVPrecoverbackup(String directory, String srcvol,
            String srcfiler, String dstfiler, int snaptyp, int cpcnt,
            int timev1, int timev2) throws NdmpInternalException {
        if (svpThread == null)
            checkThread();
        return svpThread.svprecoverbackup(directory, srcvol, srcfiler, dstfiler, snaptyp,
                cpcnt, timev1, timev2);
    }

    protected int SVPreleaserel(String dstfiler, String dstvol,
            String srcvol, int relid) throws NdmpInternalException {
        if (svpThread == null)
            checkThread();
        return svpThread.svpreleaserel(dstfiler, dstvol, srcvol, relid);
    }

    protected SVReturnType SVPsetsnapsched(String filer, String vol,
            String srcfiler) {
        return svpsetsnapsched(filer, vol, srcfiler);
    }

    protected SVSnapInfoItem SVPgetsnapsched(String directory, String dstfiler) {
        return svpgetsnapsched(directory, dstfiler);
    }

    protected SVSnapInfoItem SVPgetsnapstatus(String filer, String vol) {
        return svpgetsnapstatus(filer, vol);

    }

    /**
     * svpsetupgetstatus fills x.errcode and x.count and returns a handle. With no error and a
     * positive count, a zero handle is reported as failure; otherwise one SVStatus is allocated
     * per entry and svpgetnextstatus fills it and returns the next handle. Example: with count 3
     * and a failure on the second next call, svs[2] stays null and errcode is 542114563.
     */
    protected SVReturnType SVPgetstatus(String dstfiler) {
        SVReturnType x = new SVReturnType();
        long handle = svpsetupgetstatus(dstfiler, x);

        if (0 == x.errcode && x.count > 0) {
            if (0 == handle) {
                x.errcode = 542114563;
                x.logString = "Failed to get status info.\n";
                x.logtype = 2;
                return x;
            }
            x.svs = new SVStatus[x.count];
            for (int i = 0; i < x.count; i++) {
                x.svs[i] = new SVStatus();
                if (-1 == (handle = svpgetnextstatus(x.svs[i], handle))) {
                    x.errcode = 542114563;
                    x.logString = "Failed to get next status info.\n";
                    x.logtype = 2;
                    break;
                }
            }
        }
        // Cleanup runs for any non-zero handle, including after a failed next call, but not on the
        // early return taken when the handle is 0.
        if(0 != handle){
            svpcleanupgetstatus(handle);
        }
        return x;
    }

    protected SVReturnType SVPdelsnapsched(String filer, String vol) {
        return svpdelsnapsched(filer, vol);
    }

    protected SVInfo SVPgetinfo() {
        return svpgetinfo();
    }

    /**
     * Passes the create and modify flags to the native permission check and returns its int
     * unchanged.
     */
    protected int SVPcheckPerm(boolean create, boolean modify) {
        return checkPerm(create, modify);
    }

    /**
     * Synchronized, so concurrent first calls create a single SVPThread. A constructor failure
     * leaves svpThread null and surfaces as NdmpInternalException, so the next call tries again.
     */
    private synchronized void checkThread() throws NdmpInternalException {
        if (svpThread == null) {
            try {
                svpThread = new SVPThread(sessionid);
            } catch (Exception e) {
                svpThread = null;
                throw new NdmpInternalException(
                        "Failed to initialize SVPThread");
            }
        }
    }

    /**
     * After this, the next thread-backed request creates a fresh SVPThread through checkThread.
     */
    protected void cleanup() {
        if (svpThread != null) {
            svpThread.killThread();
            svpThread = null;

        }
    }

    // Snap Vault protocol operations
    private native SVSnapInfoItem svpgetsnapsched(java.lang.String volname,
            java.lang.String srcfiler);

    private native SVReturnType svpsetsnapsched(java.lang.String srcfiler,
            java.lang.String volname, java.lang.String schedule);

    private native SVSnapInfoItem svpgetsnapstatus(java.lang.String srcvol,
            java.lang.String dstvol);

    private native SVStatus svpgetstatus(java.lang.String srcfiler);

    /**
     * In SVPgetstatus a setup handle of 0 means no walk was set up, and -1 from svpgetnextstatus
     * means the walk failed.
     */
    private native long svpsetupgetstatus(java.lang.String srcfiler, SVReturnType x);

    private native long svpgetnextstatus(SVStatus svstatus, long handle);

    private native void svpcleanupgetstatus(long handle);

    private native SVReturnType svpdelsnapsched(java.lang.String dstvolname,
            java.lang.String dstfiler);

    private native SVInfo svpgetinfo();

    private native int checkPerm(boolean create, boolean modify);

}
