/*
 * Answers a define-relationship request. readBody reads the destination and source system and
 * path, and splits each path into a type segment and a path segment. It then reads throttle,
 * restart, checksum, window size, sync mode, a schedule and sync settings. Every failed check sets
 * errcode 9 with logtype 2, and a later failure replaces an earlier message. execute passes
 * everything to SMManager.SMdefinerel only when no check failed, then replies with the resulting
 * error code and the request sequence number.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageSMDefineRelationshipReply extends NdmpdMessage {
	private int errcode = 0;
	private SMManager smmanager;
	private String dstsys;
	private String dstpath;
	private String srcsys;
	private String srcpath;
	private int reltype;
	private int sreltype;
	private int throttle;
	private int rseq; // Request sequence number
	private int restart;
	private int cksum;
	private int wsize;
	private boolean syncmode;
	private NdmpSmSchedItem nssi;
	private NdmpSmSyncItem syncspec;
	private String logString = null;
	private int logtype = 0;

	protected NdmpdMessageSMDefineRelationshipReply(int rseq, SMManager sm,
			NdmpdInput in, NdmpdOutput out) {
		super(rseq);

		method=542114304;
		name = "NDMP_SM_DEFINE_RELATIONSHIP";
		input=in;
		output=out; 
		smmanager=sm;
		this.rseq = rseq;
	}

	protected void readBody() throws IOException {
		String vorq = null;

		// Field 1
		dstsys = input.getString();

		// Field 2
		dstpath = input.getString();

		// Field 3
		srcsys = input.getString();

		// Field 4
		srcpath = input.getString();

		// The path is returned from getString() in vol:/path/name or
		// qtree:/vol/vol/qtree format.  Separate it out into type and path
		try {
			// Segment 0 gives the type and segment 1 the path. Only the destination's type sets
			// reltype, so if this block throws first, reltype stays 0.
			vorq = NdmpExtUtil.SMGetSeg2(dstpath, 0);
			dstpath = NdmpExtUtil.SMGetSeg2(dstpath, 1);
			reltype = NdmpExtUtil.SMGetDataType(vorq);

                        if (vorq.equals("qtree")) {
                            // Rebuild complete path with device name
                            dstpath = "/vol/" + dstpath;
                            // Individual parts of qtree path are valid
                            // Now check to see if qtree path is accurate
                            NdmpExtUtil.checkQtreeFormat(dstpath);
                        }
		}
		catch (NdmpInternalException e) {
			// After a failure dstpath may still hold the unsplit string; execute does not pass it
			// on because errcode is now nonzero.
			errcode = 9;
			logString = e.getMessage();
			logtype = 2;
		}

		// Same treatment as previous block
		try {
			vorq = NdmpExtUtil.SMGetSeg2(srcpath, 0);
			srcpath = NdmpExtUtil.SMGetSeg2(srcpath, 1);
			// The source type is checked but not kept; the call matters only through any
			// NdmpInternalException it raises.
			NdmpExtUtil.SMGetDataType(vorq);

                        if (vorq.equals("qtree")) {
                            srcpath = "/vol/" + srcpath;
                            NdmpExtUtil.checkQtreeFormat(srcpath);
                        }
		}
		catch (NdmpInternalException e) {
			errcode = 9;
			logString = e.getMessage();
			logtype = 2;            
		}

		// Disallow empty fields
		if (dstsys.equals("") ||
				dstpath.equals("") ||
				srcsys.equals("") ||
				srcpath.equals("")) {
			// The empty checks run on the split paths, so a path whose path segment is empty after
			// the type is removed fails here.
			logString = "Invalid src/dst systems or paths specified.\n";
			logtype = 2;
			errcode = 9;
		}

		// Field 5
		throttle = input.getLong();

		// Field 6
		restart = input.getLong();
		// field 7
		cksum = input.getLong();

		// Field 8
		wsize = input.getLong();

		// Field 9
		syncmode = (input.getLong() == 1);

		// Field 10
		nssi = new NdmpSmSchedItem();
		// Every field is read whether or not an earlier check failed. syncmode is true only for
		// the value 1, so any other value requires all four schedule strings to be non-empty.
		nssi.monthdays = input.getString();
		nssi.weekdays = input.getString();
		nssi.hours = input.getString();
		nssi.minutes = input.getString();

		// A synchronous relationship skips this check, so its schedule strings may be empty.
		if (!syncmode &&
				((nssi.monthdays.equals("")) ||
						nssi.weekdays.equals("") ||
						nssi.hours.equals("") ||
						nssi.minutes.equals(""))) {
			logString = "Invalid schedule specified.\n";
			logtype = 2;
			errcode = 9;
		}

		// Field 11
		syncspec = new NdmpSmSyncItem();
		// Sync settings are read for every request and passed to the manager even when syncmode is
		// false.
		syncspec.outstanding = input.getLong();
		syncspec.type = input.getLong();
		syncspec.vis_interval = input.getLong();
	}

	protected String getLogString() {
		return logString;
	}

	protected int getLogType() {
		return logtype;
	}

	protected void execute() throws IOException {
            SMReturnType ret = null;
            
            if (0 == errcode)  {
                ret = smmanager.SMdefinerel(dstsys, dstpath, srcsys, srcpath,
                        reltype, throttle, restart, cksum, wsize,
                        syncmode, nssi, syncspec);
                // A null manager result becomes error 542114307 with logtype 2.
                if (ret == null) {
                    errcode = 542114307;
                    logtype = 2;                    
                }
                else {
                    errcode = ret.errcode;
                    logString = ret.logString;
                    logtype = ret.logtype;
                }
            }

            synchronized(output) {
		output.markStartRec();
		writeHeader();
		output.putLong(errcode);
		output.putLong(rseq);
		output.markEndRec();
		}
	}

	protected void writeLog(NdmpDebug debug) {
		debug.println(30, "Error code: " + errcode);
	}

}
