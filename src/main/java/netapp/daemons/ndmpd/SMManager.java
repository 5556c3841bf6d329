/*
 * Wraps the SnapMirror native calls and two worker threads for one NDMP session. Long-running
 * operations such as initialize, update, resync, quiesce and migrate go through an SMThread that
 * checkThread creates on first use. AbortTransfer goes through a separate SMAbortThread. Listing
 * calls (status, relationships, connections, destinations) follow a setup, next-record, cleanup
 * handle protocol and put any failure into the returned SMReturnType's errcode, logString and
 * logtype. cleanup stops and drops both threads, so any later thread-based call starts new ones.
 */
package netapp.daemons.ndmpd;

import java.util.Enumeration;
import java.util.Properties;

class SMManager {
    /**
     * Null until checkThread creates it, and null again after cleanup; SMabort and SMstatus treat
     * null as "no thread" and report an error instead of creating one.
     */
    private SMThread smThread = null;
    /**
     * Created only by checkAbortThread, from AbortTransfer or from cleanup, and independent of
     * smThread.
     */
    private SMAbortThread abortThread = null;
    private int sessionid;
    private int retval;
    /**
     * Defaults merged by checkEnv into each environment passed to initialize, update and resync;
     * the constructor sets only SM_RESTART=Y.
     */
    private Properties default_env;
    private Object qLock = new Object();

    protected SMManager(int sessionid) {
	this.sessionid = sessionid;
	default_env = new Properties();
	default_env.put("SM_RESTART", "Y");
    }

    /**
     * Copies each default key that the caller's envProps lacks into envProps, so caller values
     * win: an envProps holding SM_RESTART=N keeps N, and one without the key gets Y. The caller's
     * Properties object is changed in place.
     */
    private void checkEnv(Properties envProps) {
	Enumeration e = default_env.keys();
	while (e.hasMoreElements()) {
	    String key_value = (String) e.nextElement();
	    if (envProps.getProperty(key_value) == null)
		envProps.put(key_value, default_env.getProperty(key_value));
	}
    }

    /**
     * SRCPATH and DSTPATH are overwritten with src and dest before the defaults are merged;
     * NdmpInternalException comes from checkThread when the SMThread cannot be created.
     */
    protected int SMinitialize(String src, String dest, 
			       Properties envProps) throws NdmpInternalException {

	if (smThread == null)
	    checkThread();
	envProps.put("SRCPATH", src);
	envProps.put("DSTPATH", dest);
	checkEnv(envProps);
	return smThread.initialize(envProps);
    }

    /**
     * Same sequence as SMinitialize, except the host argument is stored under DSTPATH.
     */
    protected int SMupdate(String path, String host, 
			   Properties envProps) throws NdmpInternalException {

	if (smThread == null)
	    checkThread();
	envProps.put("SRCPATH", path);
	envProps.put("DSTPATH", host);
	checkEnv(envProps);
	return smThread.update(envProps);
    }

    protected int SMresync(String src, String host, 
			   Properties envProps) throws NdmpInternalException {

	if (smThread == null)
	    checkThread();
	envProps.put("SRCPATH", src);
	envProps.put("DSTPATH", host);
	checkEnv(envProps);
	return smThread.resync(envProps);
    }

    protected int SMabort() {
	/*
	 * Return an error code if no SnapMirror thread has been created.
	 */
	if (smThread == null) {
	    // Rechecks under the same lock that checkThread holds, so a thread being created
	    // concurrently is seen before 19 is returned.
	    synchronized(this) {
		if (smThread == null)
		    return 19;
	    }
	}
	return smThread.abort();
    }

    protected SMReturnType SMbreak(String volume, int flags) {
	return smbreak(volume, flags);
    }

    protected SMReturnType SMrelease(String sidenm, String volume, String snap,
				   int flags) {
	// Volume and snapshot are joined with a colon, so "vol1" and "snap2" are passed as
	// "vol1:snap2".
	return smrelease(sidenm, volume + ":" + snap, flags);
    }

    protected SMReturnType SMresume( String volume, int flags) {
        return smresume( volume, flags);
    } 

    protected SMStatus SMstatus() {
	/*
	 * Return an error status if no SnapMirror thread has been created.
	 */
	if (smThread == null) {
	    // Same double check as SMabort; the error status is built from -19, which SMStatus maps
	    // through SnapMirrorExtCons.
	    synchronized(this) {
		if (smThread == null)
		    return new SMStatus(-19);
	    }
	}
	return smThread.status();
    }

    protected SMStatus SMrelstatus(String volume, String dir, String host,
				 String dstdir) throws NdmpInternalException {

	if (smThread == null)
		checkThread();

	return  smThread.relstatus(volume, dir, host, dstdir);
    }

    protected SMStatus SMQstatus() {
	return qstatus();
    }

    /**
     * Synchronized so concurrent callers create at most one SMThread; any constructor exception
     * leaves the field null and is rethrown as NdmpInternalException, so the next call tries
     * again.
     */
    private synchronized void checkThread() throws NdmpInternalException {
	if (smThread == null) {
	    try {
		smThread = new SMThread(sessionid);
	    } catch (Exception e) {
		smThread = null;
		throw new NdmpInternalException("Failed to initialize SMThread");
	    }
	}
    }

    private synchronized void checkAbortThread() throws NdmpInternalException {
	if (abortThread == null) {
	    try {
		abortThread = new SMAbortThread(sessionid);
	    } catch (Exception e) {
		abortThread = null;
		throw new NdmpInternalException("Failed to initialize AbortThread");
	    }
	}
    }

    /**
     * The SMThread is stopped first and is handed the abort thread, which is created here if
     * absent; if that creation fails the exception is dropped and killThread gets null. The abort
     * thread is stopped afterwards, whether or not an SMThread existed.
     */
    protected void cleanup() {
	if (smThread != null) {
	    if (abortThread == null) { // try one more time
		try {
		    checkAbortThread();
		} catch (Exception e) {} // ignore the exception
	    }
	    smThread.killThread(abortThread);
	    // set this thread to null, indicating SMManager is not going
	    // to use it anymore.
	    smThread = null;
	}
	if (abortThread != null) {
	    abortThread.killThread();
	    abortThread = null;
	}
    }

    /**
     * smsetupgetstatus sets smr.errcode and smr.count and returns a handle; each smgetnextstatus
     * call fills one record and returns the handle for the next. If count is 3 and the second
     * fetch returns -1, nss[0] and nss[1] are filled, nss[2] stays null, and errcode becomes
     * 542114307.
     */
    protected SMReturnType  SMgetstatus(String src, int flags) {
	SMReturnType smr = new SMReturnType();
	long handle  =  smsetupgetstatus(src, flags, smr);
	if (0 == smr.errcode && smr.count > 0) {
	    // With no setup error and at least one record, a zero handle is reported as a failure;
	    // nothing is cleaned up because no handle exists.
	    if (0 == handle) { 
		smr.errcode = 542114307;
		smr.logString = "Failed to get status info.\n";
		smr.logtype = 2;
		return smr;
	    }
	    smr.nss = new NdmpSmStatus[smr.count];
	    for (int i = 0; i < smr.count; i++) {
		smr.nss[i] = new NdmpSmStatus();
		handle = smgetnextstatus(smr.nss[i], handle);
				if (-1 == handle) {
		    smr.errcode = 542114307;
		    smr.logString = "Failed to get next status info.\n";
		    smr.logtype = 2;
		    break;
		}
	    }
	}
	// Cleanup runs for any nonzero handle, including when count was zero or the setup reported an
	// error.
	if (0 != handle) 
	    smcleanupgetstatus(handle);
	return smr;
    }

    protected SMReturnType SMgetinfo() {
	return smgetinfo();
    }

    /**
     * Unlike the other listings, the native setup stores its handles in smr.destHandle and
     * smr.iterHandle, and smgetnextdest0 advances them through smr. Any exception in the block
     * replaces the result with the same error fields, and destHandle is still released afterwards.
     */
    protected SMReturnType SMdestinations(String src, int flags) {
	SMReturnType smr = new SMReturnType();
	try {
		smsetupdest0(src, flags, smr);
	if (0 == smr.errcode && smr.count > 0) {
		if (0 == smr.destHandle  ||  0 == smr.iterHandle) {
			smr.errcode = 542114307;
			smr.logString = "Failed to get snapmirror destinations.\n";
			smr.logtype = 2;
			return smr;
		}
		smr.nss = new NdmpSmStatus[smr.count];
		for (int i = 0; i < smr.count; i++) {
			// Pauses 10 ms before each record; an interrupt during the pause ends the loop through
			// the catch below.
			Thread.sleep(10);
			smr.nss[i] = new NdmpSmStatus();
			smgetnextdest0(smr, smr.nss[i]);
		}
	}
    } catch (Exception e) {
	smr.errcode =  542114307;
	smr.logString = "Failed to get snapmirror destinations.\n";
	smr.logtype =  2;
    }
	// Only destHandle is passed to the native cleanup.
	if (0 != smr.destHandle) 
	    smcleanupdest0(smr.destHandle);
	return smr;
    }

    protected SMReturnType SMdefinerel(String src, String dst, String dstIP,
                        String user, int port, int flags, int type, int mode,
                        int limit, boolean glob, 
			NdmpSmSchedItem nssi, NdmpSmSyncItem syncItem) {

        return smdefinerel(src, dst, dstIP, user, port, flags, type, mode, 
			limit, glob, nssi, syncItem);
    }

    /*
     * Modifying a relationship goes through the same native call as
     * defining one.
     */
    protected SMReturnType SMmodifyrel(String src, String dst, String dstIP, 
			String user, int port,  int flags, int type, int mode,
			int limit, boolean glob,
			 NdmpSmSchedItem nssi, NdmpSmSyncItem syncItem) {

        return smdefinerel(src, dst, dstIP, user, port, flags, type, mode,
                           limit, glob, nssi, syncItem);
    }

    protected SMReturnType SMdeleterel(String fs, int mode ) {

	return smdeleterel(fs, mode);
    } 

    /**
     * Same handle protocol as SMgetstatus; each record is created with empty NdmpSmSchedItem and
     * NdmpSmSyncItem objects before smgetnextrel fills it.
     */
    protected SMReturnType SMgetrel(String src, int flags) {
        SMReturnType smr = new SMReturnType();
        long handle  =  smsetupgetrel(src, flags, smr);
        if (0 == smr.errcode && smr.count > 0) {
	    if (0 == handle) { 
		smr.errcode = 542114307;
		smr.logString = "Failed to get relationship info.\n";
		smr.logtype = 2;
		return smr;
	    }
	    smr.schedinfo = new NdmpSmSchedInfo[smr.count];
	    for (int i = 0; i < smr.count; i++) {
		smr.schedinfo[i] = new NdmpSmSchedInfo();
		smr.schedinfo[i].nssi = new NdmpSmSchedItem();
		smr.schedinfo[i].syncitem = new NdmpSmSyncItem();
		handle = smgetnextrel(smr.schedinfo[i], handle);

		if (-1 == handle) { 
		    smr.errcode = 542114307;
		    smr.logString = "Failed to get next relationship info.\n";
		    smr.logtype = 2;
		    break;
		}
	    }
        }
	if (0 != handle) 
	    smcleanupgetrel(handle);
        return smr;
    }

    protected SMReturnType SMdefineconn(String name, int mode, 
				    SmTcpAddr ipaddr[]) {
	return smdefineconn(name, mode, ipaddr);
    }

    protected int SMcheckPerm() {
	return checkPerm();
    }

    protected SMReturnType SMdeleteconn(String hostname) {
	return smdeleteconn(hostname);
    }

    /**
     * Same handle protocol as SMgetstatus, with no flags argument and records stored in conninfo.
     */
    protected SMReturnType SMgetconn(String src) {
	SMReturnType smr = new SMReturnType();
	long handle  =  smsetupgetconn(src, smr);
	if (0 == smr.errcode && smr.count > 0) {
	    if (0 == handle) { 
		smr.errcode = 542114307;
		smr.logString = "Failed to get connection info.\n";
		smr.logtype = 2;
		return smr;
	    }
	    smr.conninfo = new NdmpSmConnInfo[smr.count];
	    for (int i = 0; i < smr.count; i++) {
		smr.conninfo[i] = new NdmpSmConnInfo();
		handle = smgetnextconn(smr.conninfo[i], handle);
				if (-1 == handle) {
		    smr.errcode = 542114307;
		    smr.logString = "Failed to get next connection info.\n";
		    smr.logtype = 2;
		    break;
		}
	    }
	}
	if (0 != handle) 
	    smcleanupgetconn(handle);
	return smr;
    }

    /**
     * Creates the SMThread if needed, so this works before any initialize call.
     */
    protected int StartRelationship(String srcSys, String srcVol, String dstSys, 
		String dstVol, int flags, int delay, String vFmt, String dstFmt, int protocol)
		throws NdmpInternalException {

	if (smThread == null)
		checkThread();
	return smThread.startrelationship(srcSys, srcVol, dstSys, dstVol, flags, 
						delay, vFmt, dstFmt, protocol);
    }

    protected int TransferUpdate(String volume, String dstFsys, 
			String srcIP, int dstPort, int maxKB, String srcFmt,
			String dstFmt, int protocol) throws NdmpInternalException {
	if (smThread == null)
		checkThread();
	return smThread.updatetransfer(volume, dstFsys, srcIP, dstPort, maxKB,
							srcFmt, dstFmt, protocol);
    }

    /**
     * Uses the abort thread rather than smThread, so an abort can be issued while smThread is busy
     * with another operation.
     */
    protected int AbortTransfer(String srcFsys, String dstFsys, int flags, 
			boolean force, int delay) throws NdmpInternalException {
	if (abortThread == null)
		checkAbortThread();
	return abortThread.aborttransfer(srcFsys, dstFsys, flags, 
							force, delay);
    }

    protected int SMQuiesce(String volume, int quiesce, int errdelay) 
						throws NdmpInternalException {
	if (smThread == null)
                checkThread();
        return smThread.quiesce(volume, quiesce, errdelay);
    }

    protected int RestartRelationship(String srcSys, String srcVol, 
    String dstVol, int maxKB, int protocol, int delay) throws NdmpInternalException {
	if (smThread == null)
                checkThread();      
        return smThread.restartrelationship(srcSys, srcVol, dstVol, maxKB,
						protocol, delay);
    }

    protected int SMMigrate(String srcFsys, String srcSys, String dstVol, 
		String dstSys, int flags, int delay, boolean force, int protocol) 
					throws NdmpInternalException {
        if (smThread == null)
                checkThread();
        return smThread.migrate(srcFsys, srcSys, dstVol, dstSys, flags, 
				delay, force, protocol);
    }

    // NATIVE METHOD DECLARATIONS
    private native SMReturnType smbreak(String volume, int phase);
    private native SMReturnType smrelease(String sidenm, String volume,  int phase);
    private native SMReturnType smresume(String volume, int phase);
    private native SMStatus qstatus();
    /**
     * The smsetup, smgetnext and smcleanup declarations form the three-step handle protocol used
     * by SMgetstatus, SMgetrel, SMgetconn and SMdestinations.
     */
    private native long smsetupgetstatus(String volume, int flags, 
					    SMReturnType smr);
    private native long smgetnextstatus(NdmpSmStatus nss, long handle);
    private native void smcleanupgetstatus(long handle);
    private native SMReturnType smdest(String volume, int flags);
    private native void smsetupdest0(String volume, int flags, 
					    SMReturnType smr);
    private native void smgetnextdest0(SMReturnType smr, NdmpSmStatus nss);
    private native void smcleanupdest0(long handle);
    private native SMReturnType smdefinerel(String src, String dst,
            String dstIP, String user, int port, int flags,
            int type, int mode, int limit, boolean glob,
            NdmpSmSchedItem schedItem, NdmpSmSyncItem syncItem);
    private native SMReturnType smdeleterel(String src, int flags); 
    private native long smsetupgetrel(String src, int flags, SMReturnType smr); 
    private native long smgetnextrel(NdmpSmSchedInfo smsi, long handle);
    private native void smcleanupgetrel(long handle);
    private native long smsetupgetconn(String src, SMReturnType smr); 
    private native long smgetnextconn(NdmpSmConnInfo nssc, long handle);
    private native void smcleanupgetconn(long handle);
    private native SMReturnType smgetinfo();
    private native SMReturnType smdefineconn(String hostname, int mode, 
							SmTcpAddr ipaddr[] );
    private native SMReturnType smdeleteconn(String hostname);
    private native int checkPerm();
}
