/*
 * Connects one NDMP session to native SnapVault calls. Query and schedule methods call private
 * native functions directly. The list readers use a three-step native sequence: a setup call fills
 * the count and error fields of a result object and returns a handle, each next call fills one
 * element and returns the handle for the following call, and a cleanup call releases whatever
 * handle remains. Relationship, snapshot and transfer operations go through one SVSThread, created
 * on first use for this session id, and cleanup() stops that thread and any queue thread.
 */
package netapp.daemons.ndmpd;

import java.util.Enumeration;
import java.util.Properties;

class SVSManager {
	private int sessionid;
	private int retval;
	/**
	 * Defaults that checkEnv merges into request properties; the constructor seeds SV_RESTART with
	 * Y.
	 */
	private Properties default_env;

	private Object qLock = new Object();

//	All the methods which create a native thread
	private SVSThread svsThread = null;

	/**
	 * Stopped and cleared by cleanup() when non-null.
	 */
	private QThread qthread = null;

	/**
	 * The session id is used only when checkThread builds the SVSThread for this session.
	 */
	protected SVSManager(int sid){
		sessionid = sid;
		default_env = new Properties();
		default_env.put("SV_RESTART","Y");
	}

	private native SVReturnType svsmodifyrelationship(String srcsys, String srcpath,
			String dstpath, int kbs, int tries);

	private native SVSnapInfoItem svsgetsnapsched(String vol_name, String snap_name);

	private native SVReturnType svssetsnapsched(String vol_name, String snap_name,
			String sched, int count);

	private native SVReturnType svsdelsnapsched(String vol_name, String snap_name);

	private native SVStatus svsgetstatus(String dstpath);

	// Returns long type, which is the handle to SVStatus list
	private native long svssetupgetstatus(String dstpath,SVReturnType rv);

	// gets next SVStatus object and returns value at index
	private native long svsgetnextstatus(SVStatus status, long index);

	/**
	 * Releases the native status list behind a handle returned by svssetupgetstatus or
	 * svsgetnextstatus.
	 */
	private native void svscleanupgetstatus(long index);

	private native SVSnapInfoItem svsgetsnapstatus(String volname, String snapname);

	private native SVClientInfoItem svsgetclntstatus(String volname);

	private native SVReturnType svsgetinfo();

	private native int svsexpirebackup(String dstpath,byte[] env);

	// Returns long type, which is the handle to SVBackupInfoList 
	private native long svssetupgetbackupinfo(String dstpath,byte[] env,SVBackupInfoList svbi);

	// Returns long type, which is the handle to SVBackupInfoList 
	private native long svssetupgetbackupsnaplist(String volpath,SVBackupInfoList svbi);

	// Returns long type, which is the handle to SVBackupInfoList 
	private native long svssetupgetbackupsnapinfo(String volpath,byte[] env,SVBackupInfoList svbi);

	/**
	 * Fills svbi's error and count for the most recent backup and returns a list handle;
	 * SVSgetlastbackup reads at most one entry from it.
	 */
	private native long svssetupgetlastbackup(String dstpath,SVBackupInfoList svbi);

	// gets next SVBackupInfo object and returns value at index
	private native long svsgetnextbackupinfo(SVBackupInfo status,long index);

	/**
	 * Releases the native backup list behind a non-zero handle; each list reader calls it once,
	 * after its loop.
	 */
	private native void svscleanupbackupinfo(long index);


	private native int checkPerm(boolean read, boolean write);

	protected int SVSexpirebackup(String dstpath, byte[] env) {
		return svsexpirebackup(dstpath,env);
	}

	/**
	 * Reads the whole backup list. Setup fills svbi.errcode and svbi.count, then each
	 * svsgetnextbackupinfo call copies one entry into a fresh SVBackupInfo and returns the handle
	 * for the next call. For example, a count of 3 gives three next calls, each passed the handle
	 * the previous one returned. svb stays unset when setup reports an error or a count of zero.
	 */
	protected SVBackupInfoList SVSgetbackupinfo(String dstpath,byte[] env){
		SVBackupInfoList svbi = new SVBackupInfoList();
		int i=0;
		long index=0L;
		index=svssetupgetbackupinfo(dstpath,env,svbi);
		if(svbi.errcode == 0 && svbi.count > 0){
			// Check index value now
			if(index == 0L){
				// A positive count with no handle leaves no list to walk, so the error is recorded
				// and there is nothing to release.
				svbi.errcode = 542114563;
				svbi.logString = "Failed to get backup info.\n";
				svbi.logtype = 2;
				return svbi;
			}
			// Allocate new array object
			svbi.setBackupInfoList(new SVBackupInfo[svbi.count]);
			// populate all SVBackupInfo objects
			for(i=0;i<svbi.count;i++){
				svbi.svb[i]= new SVBackupInfo();
				// Overwriting index chains the calls; the last value returned is the one released
				// below.
				index=svsgetnextbackupinfo(svbi.svb[i],index);
			}
		}
//		clean up this array
		if(index != 0L)
			svscleanupbackupinfo(index);
		return svbi;
	}

	/**
	 * Same setup, walk and release sequence as SVSgetbackupinfo, over the snapshot list of a
	 * volume path and with no environment.
	 */
	protected SVBackupInfoList SVSgetbackupsnaplist(String volpath){
		SVBackupInfoList svbi = new SVBackupInfoList();
		int i=0;
		long index=0L;
		index=svssetupgetbackupsnaplist(volpath,svbi);
		if(svbi.errcode == 0 && svbi.count > 0){
			// Check index value now
			if(index == 0L){
				svbi.errcode = 542114563;
				svbi.logString = "Failed to get backup snap list.\n";
				svbi.logtype = 2;
				return svbi;
			}
			// Allocate new array object
			svbi.setBackupInfoList(new SVBackupInfo[svbi.count]);
			// populate all SVBackupInfo objects
			for(i=0;i<svbi.count;i++){
				svbi.svb[i]= new SVBackupInfo();
				index=svsgetnextbackupinfo(svbi.svb[i],index);
			}
		}
		// clean up this array
		if(index != 0L)
			svscleanupbackupinfo(index);
		return svbi;
	}

	/**
	 * Same sequence again, with the environment byte array passed to the setup call.
	 */
	protected SVBackupInfoList SVSgetbackupsnapinfo(String volpath,byte[] env){
		SVBackupInfoList svbi = new SVBackupInfoList();
		int i=0;
		long index=0L;
		index=svssetupgetbackupsnapinfo(volpath,env,svbi);
		if(svbi.errcode == 0 && svbi.count > 0){
			// Check index value now
			if(index == 0L){
				svbi.errcode = 542114563;
				svbi.logString = "Failed to get backup snap info.\n";
				svbi.logtype = 2;
				return svbi;
			}
			// Allocate new array object
			svbi.setBackupInfoList(new SVBackupInfo[svbi.count]);
			// populate all SVBackupInfo objects
			for(i=0;i<svbi.count;i++){
				svbi.svb[i]= new SVBackupInfo();
				index=svsgetnextbackupinfo(svbi.svb[i],index);
			}
		}
		// clean up this array
		if(index != 0L)
			svscleanupbackupinfo(index);
		return svbi;
	}

	protected SVBackupInfoList SVSgetlastbackup(String dstpath){
		SVBackupInfoList svbi = new SVBackupInfoList();
		int i=0;
		long index=0L;
		index=svssetupgetlastbackup(dstpath,svbi);
		// Only a count of exactly one is read; any other count, zero or several, returns svbi
		// without svb but still releases a non-zero handle.
		if(svbi.errcode == 0 && svbi.count == 1){
			// Check index value now
			if(index == 0L){
				svbi.errcode = 542114563;
				svbi.logString = "Failed to get last backup.\n";
				svbi.logtype = 2;
				return svbi;
			}
			// Allocate new array object
			svbi.setBackupInfoList(new SVBackupInfo[1]);
			// populate all SVBackupInfo objects
			svbi.svb[0]= new SVBackupInfo();
			index=svsgetnextbackupinfo(svbi.svb[0],index);
		}
		// clean up this array
		if(index != 0L)
			svscleanupbackupinfo(index);
		return svbi;
	}

	protected SVReturnType SVSmodifyrelationship(String srcsys, String srcpath,
			String dstpath, int kbs, int tries){
		return svsmodifyrelationship(srcsys, srcpath, dstpath, kbs, tries);
	}

	protected SVReturnType SVSsetsnapsched(String vol_name, String snap_name,
			String sched, int count){
		return svssetsnapsched(vol_name, snap_name, sched, count);
	}

	protected SVSnapInfoItem SVSgetsnapsched(String vol_name, String snap_name){
		return svsgetsnapsched(vol_name, snap_name);
	}

	protected SVReturnType SVSdelsnapsched(String vol_name, String snap_name){
		return svsdelsnapsched(vol_name, snap_name);
	}

	/**
	 * Each threaded operation creates the helper on demand; the null test here only skips the
	 * synchronized checkThread once the thread exists.
	 */
	protected int SVScreaterelationship(String srcsys, String srcpath, String dstpath, int kbs, int tries, int flags)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svscreaterelationship(srcsys, srcpath, dstpath, kbs, tries, flags);
	}

	protected int SVScreatesnap(String vol_name, String snap_name, int flags, int tries)
								throws NdmpInternalException {	
		if(svsThread == null)checkThread();
		return svsThread.svscreatesnap(vol_name, snap_name, flags, tries);
	}

	protected int SVSinitiatebackup(String srcsys, String srcpath, String dstpath, String label,
			int kbs, int tries, int flags) throws NdmpInternalException{
		if(svsThread==null)checkThread();
		return svsThread.svsinitiatebackup(srcsys, srcpath, dstpath, label, kbs, tries, flags);
	}

	protected int SVSreleaserel(String srcsys, String srcpath, String dstpath, int kbs)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svsreleaserel(srcsys, srcpath, dstpath, kbs);
	}

	protected int SVSabortsnap(String vol_name, String snap_name, int retry)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svsabortsnap(vol_name, snap_name, retry);
	}

	protected int SVSrestartrelationship(String dstpath, int kbs)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svsrestartrelationship(dstpath, kbs);
	}

	protected int SVSdeleterelationship(String dstpath, int kbs)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svsdeleterelationship(dstpath, kbs);
	}

	protected int SVSaborttransfer(String dstpath, String label, boolean force, int kbs)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svsaborttransfer(dstpath, label, force, kbs);
	}

	protected int SVStransferbackup(String dstpath, int kbs, String label, int flags)
								throws NdmpInternalException {
		if(svsThread==null)checkThread();
		return svsThread.svstransferbackup(dstpath, kbs, label, flags);
	}

	/**
	 * Status list reader with the same handle sequence as the backup readers, except that
	 * svsgetnextstatus returns -1 on failure. The loop then records an error and stops, so the
	 * slot that failed holds an empty SVStatus and later slots stay null.
	 */
	protected SVReturnType SVSgetstatus(String dstpath){
		SVReturnType ret=new SVReturnType();
		int i=0;
		long index=0L;
		index=svssetupgetstatus(dstpath,ret);
		if(ret.errcode == 0 && ret.count > 0){
			// Check index value now
			if(index == 0L){
				ret.errcode = 542114563;
				ret.logString = "Failed to get status info.\n";
				ret.logtype = 2;
				return ret;
			}
			// Allocate new array object
			ret.svs = new SVStatus[ret.count];
			// populate all SVStatus objects
			for(i=0;i<ret.count;i++){
				ret.svs[i]= new SVStatus();
				index=svsgetnextstatus(ret.svs[i],index);
				if(index == -1L){
					ret.errcode = 542114563;
					ret.logString = "Failed to get next status info.\n";
					ret.logtype = 2;
					break;
				}
			}
		}
		// clean up this array
		if(0L != index)
			svscleanupgetstatus(index);
		return ret;
	}

	protected SVSnapInfoItem SVSgetsnapstatus(String volname, String snapname){
		return svsgetsnapstatus(volname,snapname);
	}

	protected SVClientInfoItem SVSgetclntstatus(String clntname,Properties env){
		return svsgetclntstatus(clntname);
	}

	protected SVReturnType SVSgetinfo(){
		return svsgetinfo();
	}

	protected int SVScheckPerm(boolean write, boolean spool){
		return checkPerm(write,spool);
	}

	/**
	 * Synchronized, and it tests for null again, so concurrent first calls build only one
	 * SVSThread. Any exception from the constructor becomes NdmpInternalException with svsThread
	 * left null, so the next threaded call tries again.
	 */
	private synchronized void checkThread() throws NdmpInternalException{
		if(svsThread == null){
		   try{
			   svsThread = new SVSThread(sessionid);
		   }catch(Exception e){
			   svsThread = null;
			   throw new NdmpInternalException("Failed to initialize SVSThread");
			}
		}
	}

	/**
	 * Stops the queue thread before the SVSThread and nulls both fields, so a later threaded call
	 * starts a fresh SVSThread through checkThread.
	 */
	protected void cleanup(){
		if(qthread!=null){
			qthread.killThread();
			qthread = null;
		}

		if(svsThread!=null){
			svsThread.killThread();
			svsThread = null;
		}

	}

	/**
	 * Copies each default key the request lacks and leaves existing values untouched: a request
	 * with no SV_RESTART gains Y, while one holding N keeps N.
	 */
	private void checkEnv(Properties request){
		Enumeration evlist = default_env.keys();
		String key;

		while(evlist.hasMoreElements()){
			key = (String)evlist.nextElement();
			if(request.getProperty(key) == null){
				request.put(key,default_env.getProperty(key));
			}
		}
	}
}
