/*
 * Runs snapshot create, delete and restore commands for one session, and answers the listing and
 * lookup queries that go with them. Each of the three commands has its own active flag, lock,
 * worker thread and stats. setActiveFlag lets only one command of each kind be active at a time,
 * unsetActiveFlag releases it, and the status methods read live stats from the thread while it is
 * active and the stored stats otherwise. dirList pages through a directory across calls, keeping
 * its enumeration and path in fields between calls. Native calls fill SnapCmdReturnType results,
 * and cleanup nulls the locks, so calls that synchronize on them fail after it.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import netapp.io.waflFile;
import netapp.util.DirList;
import netapp.util.Registry;
import netapp.util.RegistryItem;

//
//		SnapCmdChain Manager
//

class SCManager {
	private int		sessionid;
	private SnapCmdIf		scif;
	private boolean		cActive;        // active flag for Creation of a snapshot
	private boolean		dActive;        // active flag for Deletion of a snapshot
	private boolean		rstActive;      // active flag for Recovery/Restore of a snapshot
	private SCThread	CThread;        // Creation Thread
	private SCThread	DThread;        // Deletion Thread
	private SCRecThread	RThread;	// Restore Recovery Chain Manager

	private Object		CLock = new Object();	// lock
	private Object		DLock = new Object();	// lock
	private Object		RstLock = new Object();	// lock

	/**
	 * Enumeration kept between dirList calls; null means no listing is in progress.
	 */
	private Enumeration	dl;		// For SnapshotDirList status
	private SnapCmdStats	cStats;		// For Snapshot Create status
	private SnapCmdStats	dStats;		// For Snapshot Delete status
	private SnapCmdStats	rStats;		// For Snapshot Recover status

	private String		dirPath;	// Path currently being listed

	// ndmpd data for source and dest data server
	private NdmpdData	ndmpdDataSrc = null;
	private NdmpdData	ndmpdDataDst = null;

	protected SCManager (int sessionid) throws Exception {
		this.sessionid = sessionid;
		scif = (SnapCmdIf) ExtIfFactory.getExtIf (sessionid, "SnapCmd");

		this.rstActive = false;
		this.dActive = false;
		this.cActive = false;

		this.DThread = null;
		this.CThread = null;
		this.RThread = null;

		this.dl = null;

		// One stats object starts out shared by all three commands, until a command or setStats
		// replaces one of them.
		SnapCmdStats stats = new SnapCmdStats ();
		this.rStats = stats;
		this.dStats = stats;
		this.cStats = stats;

		dirPath = "";
	}

	protected int snapCreate (short pathno, String volName, String snapName) throws Exception {
		// Claims the create slot and builds a new CThread; the slot is freed only through
		// unsetActiveFlag(0), and while it is held further calls get 19.
		boolean flag = this.setActiveFlag (0);
		if (flag) {
			// Replaces any earlier create result with empty stats before the new command runs.
			this.cStats = new SnapCmdStats ();
			return this.CThread.snapCreate (pathno, volName,
							snapName, scif);
		} else {
			return 19;
		}
	}

	protected int snapDelete (String volName, String snapName) throws Exception {
		// Same pattern as snapCreate, using type 3, DThread and dStats.
		boolean flag = this.setActiveFlag (3);
		if (flag) {
			this.dStats = new SnapCmdStats ();
			return this.DThread.snapDelete (volName, snapName, scif);
		} else {
			return 19;
		}
	}

	protected int snapRecover (
		SnapCmdStats stats,
		String volName,
		String snapName,
		String user,
		boolean force,
		String path,
		boolean tbackup,
		boolean emu
	) {
		// Only emulated or tbackup recoveries run on RThread; any other call is reported as
		// finished right away, with the caller's stats stored as the recover result.
		if (emu || tbackup) {
			boolean flag = this.setActiveFlag (2);
			if (flag) {
				// setActiveFlag(2) reuses an existing RThread, so initFields must reset it before
				// each restore starts.
				this.RThread.initFields (stats, emu, tbackup);

				int error = 0;
				error = this.RThread.startRestoreOp (volName,
							snapName,
							force,
							this.snapRestoreLicensed (),
							scif, path, user);
				return error;
			} else {
				return 19;
			}
		}

		int error = 0;

		int status = 0;
		// For example, 3 exception files give status 2 and 0 files give status 0.
		if (stats.exception_files > 0)
			status = 2;

		try {
			scif.finished (2, status, 0, null);
		} catch (Exception ex) {
			// A failed finished call changes only the returned code; the stats below are stored
			// either way.
			error = 542114054;
		}
		this.setStats (2, stats);
		return error;
	}

	//
	//  List a directory for the SnapshotDirList function
	//
	protected int dirList (
		String path,
		int flag,
		int limit,
		NdmpFhFile fileHandle[]
	) throws IOException {

		// Flag 1 only drops the listing state. Otherwise up to limit entries go into fileHandle,
		// which must hold at least limit slots, and the count is returned. Later calls with the
		// same path continue the same enumeration.
		int lcount = 0, isNew = 0;

		//
		// Clear Flag
		//
		if (1 == flag) {
			this.clearDirList ();
			return 0;
		}

		//
		// First call or status call with error indicated by dirListStatus
		// then must be first call
		//
		if (null != dl && 0 == dirListStatus ()) {
			// A listing with nothing left is discarded, so this call starts it again from the
			// beginning.
			this.clearDirList ();
		}

		// For example, "vol/v0/" becomes "/vol/v0".
		String fPath = formatPath (path);
		if (null == dl) {
			//
			// hack it for now 
			//
			this.dl = this.doHack (fPath);
			if (null == dl) {
				this.dl = new DirList (new waflFile (fPath));
				this.dirPath = fPath;
			}
			isNew = 1;
		} else if (!fPath.equals (dirPath)) {
			// While a listing is in progress it can only be continued with the same path; a
			// different path needs a flag-1 call first.
			throw new IOException ("Path is not the same as previous request");
		}

		if (0 < limit) {
			// The first page of a volume listing starts with a ".snapshot" entry that the
			// directory enumeration does not supply; if that entry fails it is skipped.
			if (pathIsVol (dirPath) && 1 == isNew) {
				// One more than expected
				try {
					fileHandle[lcount] =
					getFhFile (dirPath, ".snapshot");
					lcount++;
				} catch (Exception ex) { }
			}
		}

		// An entry whose handle cannot be built is consumed but not counted, so a page can return
		// fewer than limit entries while more remain.
		while (lcount < limit && dl.hasMoreElements ()) {
			String fName;
			fName = (String) dl.nextElement ();
			try {
				fileHandle[lcount] =
					getFhFile (dirPath, fName);
				lcount++;
			} catch (Exception ex) { }
		}
		return (lcount);
	}

	//
	// Clear the dirList
	//
	private void clearDirList () {
		dl = null;
		dirPath = "";
	}

	//
	// Format a Path for SnapshotDirList function
	//
	private String formatPath (String path) {
		// Both "" and "/" end up as "": the first becomes "/", and then the trailing slash is
		// removed.
		if (!path.startsWith ("/")) {
			path = new StringBuffer ().append ("/").append (path).toString ();
		}
		if (path.endsWith ("/")) {
			path = path.substring (0, path.length () - 1);
		}
		return path;
	}

	//
	// Determine if path is a Volume path
	//
	private boolean pathIsVol (String path) {
		// "/vol/v0" is true; "/vol/v0/q" and "/vol" are false.
		if (path.startsWith ("/vol/") && -1 ==
		    path.substring ("/vol/".length ()).indexOf ("/")) {
			return true;
		} else {
			return false;
		}
	}

	//
	// Determine if the Path is a snapshots directory
	//
	private boolean pathIsSnapShot (String path) {
		if (path.endsWith ("/.snapshot")) {
			return true;
		} else {
			return false;
		}
	}

	//
	// Determines all NODEs (bitmask) for a path
	//
	private int getNodeBitMask (String path,
				    String fName,
				    waflFile wf) {
		//
		// Check if a filer
		//
		if ((path.equals ("") || path.equals ("/")) && fName.equals ("vol")) {
			// The checks run in order and the first match wins: the "vol" entry at the root, then
			// a direct child of /vol, then any entry inside a .snapshot directory, then a qtree,
			// otherwise 0.
			return 1;
		}

		//
		// Check if volume
		//
		String cPath = new StringBuffer ().append (path).append ("/")
					.append (fName).toString ();
		// For example, path "/vol" and fName "v0" give "/vol/v0", which is a volume path.
		if (pathIsVol (cPath)) {
			return 0x10002;
		}

		//
		// If immediate parent snapshot
		//
		if (pathIsSnapShot (path)) {
			return 0x10;
		}

		// An exception from isQtree falls through to 0, as does a null wf for root entries.
		try {
			if (null != wf && wf.isQtree ()) {
				return 0x4;
			}
		} catch (Exception ex) { }

		return 0;
	}

	//
	// Create a new NdmpFhFile.
	//
	private NdmpFhFile getFhFile (String path,
				      String fName) throws Exception {
		NdmpFhFile fhFile = new NdmpFhFile ();
		waflFile wf = null;
		// The entry name is stored with a leading slash, so "v0" is added as "/v0".
		fhFile.addName (0, new StringBuffer ().append ("/")
			   .append (fName).toString (), "");

		if (path.equals ("") || path.equals ("/")) {
			// Root entries have no backing waflFile, so every stat field is zero.
			fhFile.addStat (0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		} else {
			wf = new waflFile (path, fName, false);

			// Times are converted from milliseconds to seconds: 1,500,000 ms becomes 1500.
			fhFile.addStat (0, 0,
					type (wf),
					(int) (wf.lastModified () / 1000L),
					(int) (wf.lastAccessed () / 1000L),
					(int) (wf.lastChanged () / 1000L),
					wf.owner (),
					wf.group (),
					wf.perm (),
					wf.size (), wf.links ());
		}
		fhFile.addNode (getNodeBitMask (path, fName, wf));
		return fhFile;
	}
	
	// 
	//	Whether SnapRestore is licensed
	//
	protected native boolean snapRestoreLicensed ();

	private native SnapCmdReturnType scgetqtreecontents (String arg);
		
	// 
	//	Fixed listings for the root ("vol") and for /vol (online
	//	volumes, root volume first); null for any other path.
	//
	protected Enumeration doHack (String path) {
		Vector list;
		list = null;

		// The root lists only "vol", and "/vol" lists volumes; dirPath is set here because dirList
		// only sets it for its own DirList.
		if (path.equals ("") || path.equals ("/")) {
			this.dirPath = path;
			list = new Vector ();
			list.add ("vol");
			return list.elements ();
		}

		if (path.equals ("/vol")) {
			String walkId;
			RegistryItem item = null;
			// Keys look like "status.vols.<volume>.<property>"; the part after the prefix is split
			// at its first dot.
			String search = "status.vols.";

			String rootVolumeName;
			rootVolumeName = getRootVol ();
			try {
				String volName = null;
				String propname = null, val;

				// The root volume goes first; online volumes are then added in walk order,
				// skipping the root volume.
				walkId = Registry.walkinit (search);
				list = new Vector ();
				list.add (rootVolumeName);
				for (;;) {
					item = Registry.walknextitem (walkId);
					if (null == item) {
						Registry.walkend (walkId);
						break;
					}

					val = item.key.substring 
						(search.length ());
					volName = val.substring (0, 
							val.indexOf ('.'));
					propname = val.substring (val.indexOf
							('.') + 1);
					// The volume name comes from the first key of a group; this loop moves on to
					// that group's "state" key. For example, "v1.size" then "v1.state" ends with
					// propname "state".
					while (!propname.equals ("state")) {
						item = Registry.walknextitem (
								walkId);
						if (null == item) {
							break;
						}
						val = item.key.substring (
							search.length ());
						propname = val.substring 
							(val.indexOf ('.') + 1);
					}
					// The walk has run out while a "state" key was being sought, so the listing
					// ends here.
					if (null == item) {
						Registry.walkend (walkId);
						break;
					}
					if (item.value.equals ("online")) {
						if (null == rootVolumeName
						    || !volName.equals (rootVolumeName)) {
							list.add (volName);
						}
					}
				}
			} catch (Exception ex) {
			}
			this.dirPath = path;
			return list.elements ();
		}
		return null;
	}

	//
	// Find the root volume name
	//
	protected String getRootVol () {

		// Returns the value of "status.wafl.rootvolume", or null if the walk does not find that
		// key.
		String propname = null;
		String rootVolumeName = null;

		String search = "status.wafl.";
		RegistryItem item = null;
		String walkId = Registry.walkinit (search);
		try {
			for (;;) {
				item = Registry.walknextitem (walkId);
				if (null == item) {
					break;
				}
				propname = item.key.substring (search.length ());
				if (propname.equals ("rootvolume")) {
					rootVolumeName = item.value; 
					break;
				}
			}
		} catch (Exception ex) {
		}
		// walkend runs after the loop even when the walk throws.
		Registry.walkend (walkId);
		return rootVolumeName;
	}

	//
	// Return status for SnapshotDirList
	//
	protected int dirListStatus () {
		// 1 means the current listing has more entries; 0 covers both an exhausted listing and no
		// listing.
		if (null != dl) {
			if (!dl.hasMoreElements ()) {
				return 0;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	//
	// NDMP file type of a waflFile
	//
	private int type (waflFile wf) {
		// The type tests run in order and the first true one decides the code; 8 is returned when
		// none match.
		return (wf.isFifo ()) ? 1 :
			   (wf.isCharDev ()) ? 2 :
		           (wf.isBlockDev ()) ? 3 :
			   (wf.isSymlink ()) ? 5 :
			   (wf.isSocket ()) ? 6 :
			   (wf.isDirectory ()) ? 0 :
			   (wf.isFile ()) ? 4 : 8;
	}

	//
	//  SnapshotCreateStatus
	//
	protected SnapCmdStats SnapCreateStatus () {
		// While a create is active, cStats is refreshed from the thread, so after the flag is
		// released the last value read is still returned. If getStats throws, the previous cStats
		// is kept.
		try {
			synchronized (this.CLock) {
				if (this.cActive) {
					this.cStats = this.CThread.getStats ();
				}
			}
		} catch (Exception ex) {
		}
		return this.cStats;
	}

	//
	//  SnapshotDeleteStatus
	//
	protected SnapCmdStats SnapDeleteStatus () {
		try {
			synchronized (this.DLock) {
				if (this.dActive) {
					this.dStats = this.DThread.getStats ();
				}
			}
		} catch (Exception ex) {
		}
		return this.dStats;
	}

	//
	//  SnapshotRecoverStatus
	//
	protected SnapCmdStats SnapRecoverStatus () {
		// Live restore stats are returned without being stored in rStats.
		try {
			synchronized (this.RstLock) {
				if (this.rstActive && this.RThread != null) {
					return this.RThread.getStats ();
				} else {
					return this.rStats;
				}
			}
		} catch (Exception ex) {
		}
		return this.rStats;
	}

	//
	//  setStats - set the initial stats for a chain function
	//
	protected void setStats (int fn, SnapCmdStats stats) {
		// The command codes match setActiveFlag: 0 create, 3 delete, 2 restore; other codes are
		// ignored.
		switch (fn) {
		case 0: this.cStats = stats;
			break;
		case 3: this.dStats = stats;
			break;
		case 2: this.rStats = stats;
			break;
		}
	}

	//
	//  cleanup - stop the restore thread and release threads, stats and locks
	//
	protected void cleanup () {
		// Only the restore thread is stopped; the create and delete threads are just dropped.
		if (null != this.RThread) { this.RThread.killThread (); this.RThread = null; }
		this.DThread = null;
		this.CThread = null;

		this.dl = null;

		this.rStats = null;
		this.dStats = null;
		this.cStats = null;

		this.scif = null;
		this.RstLock = null;
		this.DLock = null;
		this.CLock = null;

	}

	//
	//  setActiveFlag - set the flag for the active chain and create a new thread
	//
	private boolean setActiveFlag (int type) {
		// Check and set happen under the command's own lock, so two callers cannot both claim the
		// same slot. Create and delete always get a new thread; restore keeps an RThread that
		// openNlistMetaFile may already have made.
		switch (type) {
		case 0:
			synchronized (this.CLock) {
				if (!this.cActive) {
					this.CThread = new SCThread ("CThread", this.sessionid, this);
					this.cActive = true;
					return true;
				} else
					return false;
			}
		case 3:
			synchronized (this.DLock) {
				if (!this.dActive) {
					this.DThread = new SCThread ("DThread", this.sessionid, this);
					this.dActive = true;
					return true;
				} else
					return false;
			}
		case 2:
			synchronized (this.RstLock) {
				if (!this.rstActive) {
					if (null == this.RThread) {
						this.RThread = new SCRecThread ("RThread-", this.sessionid, this);
					}
					this.rstActive = true;
					return true;
				} else
					return false;
			}
		default:
			return false;
		}
	}

	//
	//  unsetActiveFlag - set the flag to false for the active chain and
	//  set the thread var to null
	//
	protected void unsetActiveFlag (int type) {
		// Clearing the thread as well means the next restore or metafile open builds a new
		// RThread.
		switch (type) {
		case 0:
			synchronized (this.CLock) {
				this.cActive = false;
				this.CThread = null;
			}
			break;
		case 3:
			synchronized (this.DLock) {
				this.dActive = false;
				this.DThread = null;
			}
			break;
		case 2:
			synchronized (this.RstLock) {
				this.rstActive = false;
				this.RThread = null;
			}
			break;
		}
	}

	//
	//  openNlistMetaFile - open the metafile for writing
	//
	protected void openNlistMetaFile (String nlistPath) throws NdmpInternalException {
		// The metafile can be opened before any restore starts, so the restore thread is created
		// here if needed. The open itself runs outside the lock.
		synchronized (this.RstLock) {
			if (null == this.RThread) {
				this.RThread = new SCRecThread ("RThread-", this.sessionid, this);
			}
		}
		this.RThread.openNlistMetaFile (nlistPath);
	}

	//
	//  closeNlistMetaFile - close the metafile for writing
	//
	protected void closeNlistMetaFile (String nlistPath) throws NdmpInternalException {
		// Close, delete, write and length calls need an existing RThread; they check for it under
		// the lock and then call it outside the lock.
		synchronized (this.RstLock) {
			if (null == this.RThread) {
				throw new NdmpInternalException ("Failed to close metafile.\n");
			}
		}
		this.RThread.closeNlistMetaFile (nlistPath);
	}

	//
	//  deleteNlistMetaFile - delete the metafile
	//
	protected void deleteNlistMetaFile (String nlistPath) throws NdmpInternalException {
		synchronized (this.RstLock) {
			if (null == this.RThread) {
				throw new NdmpInternalException ("Failed to delete metafile.\n");
			}
		}
		this.RThread.deleteNlistMetaFile (nlistPath);
	}

	//
	//  sendNlistToC - write the nlist to the metafile
	//
	protected void sendNlistToC (int cnt,
				 String nodes[],
				 String names[],
				 long sizes[],
				 long mdTimes[]) throws NdmpInternalException {
		synchronized (this.RstLock) {
			if (null == this.RThread) {
				throw new NdmpInternalException ("Failed to write to metafile.\n");
			}
		}
		this.RThread.sendNlistToC (cnt, nodes, names, sizes, mdTimes);
	}

	//
	//  writeNlistMetaFileLength - write the number of files in metafile nlist
	//
	protected void writeNlistMetaFileLength (int len) throws NdmpInternalException {
		synchronized (this.RstLock) {
			if (null == this.RThread) {
				throw new NdmpInternalException ("Failed to write length to metafile.\n");
			}
		}
		this.RThread.writeNlistMetaFileLength (len);
	}

	//
	//  SnapGetQtreeContents - build the snap list / snapshot / qtree info
	//  tree from the native iterators, then free the native handle.
	//
	protected SnapCmdReturnType SnapGetQtreeContents (
				String volName,
				String snapName,
				String path,
				boolean recursive
		) {
		// The native setup call fills in a count and handles. For each of count snap lists,
		// scsetupslq0 sets that list's info count, and for each info scsetupqi0 sets its qtree
		// count; scgetnextqi0 then fills one QtreeInfo at a time. For example, count 2 gives two
		// SnapListQ entries, each sized by its own count.
		SnapCmdReturnType snret = new SnapCmdReturnType ();
		try {
			scsetupqtreecnts1 (volName, snapName, path, recursive, snret);
			if (0 == snret.errcode && 0 < snret.count) {
				if (0 == snret.slqHandle || 0 == snret.iterHandle) {
					snret.errcode = 542114054;
					snret.logString = "Failed to get qtree contents.\n";
					snret.logtype = 2;
					return snret;
				}
				
				snret.slq = new SnapListQ [snret.count];
				for (int i=0; i<snret.count; i++) {
					// Each outer iteration sleeps 10 ms before filling the next snap list.
					java.lang.Thread.sleep(10);
					snret.slq[i] = new SnapListQ ();
					scsetupslq0 (snret, snret.slq[i]);
					snret.slq[i].info = new SnapInfo [snret.slq[i].count];
					for (int j=0; j<snret.slq[i].count; j++) {
						snret.slq[i].info[j] = new SnapInfo ();
						scsetupqi0 (snret.slq[i], snret.slq[i].info[j]);
						snret.slq[i].info[j].q_info = new QtreeInfo [snret.slq[i].info[j].count];
						for (int k=0; k<snret.slq[i].info[j].count; k++) {
							snret.slq[i].info[j].q_info[k] = new QtreeInfo ();
							scgetnextqi0 (snret.slq[i].info[j], snret.slq[i].info[j].q_info[k]);
						}
					}
				}
			}
		} catch (Exception ex) {
			snret.errcode = 542114054;
			snret.logString = "Failed to get qtree contents.\n";
			snret.logtype = 2;
		}

		// The native handle is freed whenever it is nonzero, including after an error or
		// exception.
		if (0 != snret.slqHandle) {
			sccleanupqtreecnts0 (snret.slqHandle);
		}

		return snret;
	}
	private native void scsetupqtreecnts0 (String volName, SnapCmdReturnType sret);

	private native void scsetupqtreecnts1 (
							String volName,
							String snapName,
							String path,
							boolean recursive,
							SnapCmdReturnType sret
						);

	private native void sccleanupqtreecnts0 (long sHandle);

	private native void scsetupslq0 (SnapCmdReturnType sret, SnapListQ slq);

	private native void scsetupqi0 (SnapListQ slq, SnapInfo si);
	
	private native void scgetnextqi0 (SnapInfo si, QtreeInfo qi);

	protected void fileIsSFSRable (String dir, String fName, SnapCmdReturnType snRet) {
		// The arguments are passed to the native call in the order fName, dir.
		scfilesfsrable0 (fName, dir, snRet);
	}
	private native void scfilesfsrable0 (String fName, String dir, SnapCmdReturnType snRet);


	protected SnapCmdReturnType snapIdToName (byte[] snapid) {
		SnapCmdReturnType snret = new SnapCmdReturnType ();
		// Any exception from the native lookup becomes an error code and log string in the
		// returned result, so callers always get a result object.
		try {
			scsnapidtoname0 (snapid, snret);
			
		} catch (Exception ex) {
			snret.errcode = 542114054;
			snret.logString = "Failed to get snapshot path.\n";
			snret.logtype = 2;
		}
		return snret;
	}
	private native void scsnapidtoname0 (byte[] snapid, SnapCmdReturnType snRet);


	protected SnapCmdReturnType snapNameToId (String name) {
		SnapCmdReturnType snret = new SnapCmdReturnType ();
		// Same pattern as snapIdToName: a native failure is reported in the result's errcode and
		// logString.
		try {
			scsnapnametoid0 (name, snret);
			
		} catch (Exception ex) {
			snret.errcode = 542114054;
			snret.logString = "Failed to get snap id.\n";
			snret.logtype = 2;
		}
		return snret;
	}
	private native void scsnapnametoid0 (String name, SnapCmdReturnType snRet);

}
