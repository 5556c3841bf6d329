/*
 * Handles the version 1 request to start a recover. readBody parses, in order from the input
 * stream, the environment variable pairs, the nlist of restore paths and the recovery format.
 * Accepted nlist entries are passed on in batches of 10240 and counted in a metafile named for the
 * session, and the first failure is recorded in errcode and logMessage. execute then checks the
 * record size, requires the data and mover states to both be 0, loads the dumplet for butype and
 * starts recovery on the mover's input stream. It always ends by writing a reply that carries
 * errcode, so readBody must run before execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

class NdmpdMessageDataStartRecoverV1Reply extends NdmpdMessage {
    protected NdmpdData ndmpdData;
    protected NdmpdMover ndmpdMover;
    protected String butype;
    protected int len;
    protected int errcode;
    protected Properties pval;
    protected int envVarCount;
    protected Throwable throwable;
    protected String logMessage = null;
    protected int sessionid;
    protected String nlistID;
    /**
     * Returns 19 for dump when the mover record size exceeds 262144 bytes, for example 524288.
     * Returns 19 for smtape when the size is not 0x3C000 (245760) and the data connection type is
     * not 1. Otherwise returns NDMP_NO_ERR, and logMessage is set only on failure.
     */
    protected int checkRecordSize(){
	int recordSize = ndmpdMover.getRecordSize();
	if(butype.equals("dump") && recordSize > 256 * 1024){
	    logMessage = "Record size of "+recordSize+" is invalid for " +
		"butype of "+butype+".\n";
	    return 19;
	}
	if(butype.equals("smtape") && recordSize != 0x3C000 &&
	   ndmpdData.getDataConnectionType() != 1){
	    logMessage = "Record size of "+recordSize+" is invalid for " +
		"butype of "+butype+".\n";
	    return 19;
	}
	return NdmpCons.NDMP_NO_ERR;
    }
    /*
     * A null or empty nlist entry is replaced by the root path "/".
     */
    protected void checkNlist(int i, String[] nlist) {
	if(nlist[i] == null || nlist[i].equals("")){
	    nlist[i] = new String("/");
	}
    }
    /**
     * smtape needs exactly one nlist entry, so len of 2 returns 9.
     */
    protected int checkSMTape(){
	if(butype.equals("smtape") && len != 1){
	    logMessage = "smtape allows only one nlist entry.\n";
	    return 9;
	}
	return NdmpCons.NDMP_NO_ERR;
    }
    /**
     * Normalises only slots 0 to len-1, so slots left over from an earlier, fuller batch are not
     * touched.
     */
    protected void formatNlist(String[] nlist, int len) throws NdmpInternalException {
	int i;
	for( i = 0; i < len; i++)
	    checkNlist(i, nlist);
    }
    /**
     * The result is whatever checkSMTape returns, so only smtape is validated here.
     */
    protected int checkButype(){
	int ret = NdmpCons.NDMP_NO_ERR;
	ret = checkSMTape();
	return ret;
    }

    protected boolean isItDAR(String moiString) {
	// if string is null then definitely not a DAR application
	if (null == moiString) {
	    return false;
	}
	// Matching ignores case, so "YES" or "True" count as DAR, while "n", "1" or an empty value do
	// not.
	if (!(moiString.equalsIgnoreCase("y")       ||
	      moiString.equalsIgnoreCase("t")       ||
	      moiString.equalsIgnoreCase("yes")     ||
	      moiString.equalsIgnoreCase("true"))) {
	    return false;
	}
	return true;
    }

    protected boolean isOffsetGood(String offsetString) {
	// if string is null, then definitely not a good offset for Enhanced DAR
	if (null == offsetString) {
	    return false;
	}
	// Accepts the same four words, ignoring case, as isItDAR.
	if (!(offsetString.equalsIgnoreCase("y")       ||
	      offsetString.equalsIgnoreCase("t")       ||
	      offsetString.equalsIgnoreCase("yes")     ||
	      offsetString.equalsIgnoreCase("true"))) {
	    return false;
	}
	return true;
    }

    protected  NdmpdMessageDataStartRecoverV1Reply(int seq, NdmpdData d,
						   NdmpdMover m,
						   NdmpdInput in,
						   NdmpdOutput out){
	// method 1026 and name identify this message to the base class's writeHeader.
	super(seq);
	method = 1026;
	name = "NDMP_DATA_START_RECOVER_V1";
	ndmpdData = d;
	ndmpdMover = m;
	input = in;
	output = out;
	// The cast fails with ClassCastException unless the constructor runs on an Ndmpd thread. The
	// session ID gives each session its own metafile name, for example session 7 gives
	// "corendmp-7".
	Ndmpd currentThread = (Ndmpd)Thread.currentThread();
	int ses = currentThread.getSessionID();
	nlistID = "corendmp-"+ses;
    }

    protected void readBody() throws IOException {
	// The wire count is a long narrowed to int.
	envVarCount = (int)input.getLong(); // get # env var pairs
	pval = new Properties();
	for(int i = 0; i < envVarCount; i++) { // setup 'table'
	    // Each pair is a name then a value, and a repeated name keeps the later value because
	    // Properties.put replaces it.
	    pval.put(input.getString(), input.getString());
	}

	len = (int)input.getLong(); // get # nlist entries

        boolean isItDAR = isItDAR((String)pval.get("DIRECT"));
        boolean offsetIsGood = isOffsetGood((String)pval.get("ENHANCED_DAR_ENABLED"));
	// Only a message is set here and errcode is untouched, so the restore still goes ahead.
	if (!offsetIsGood && isItDAR) {
	    logMessage = "Directories and files with NT streams cannot be restored.\n";
	}

	// With zero entries nothing follows on the stream before butype, so no draining is needed.
	if(0 == len){
	    errcode = 9;
	    logMessage = "Nlist of 0 entries.  No restore to perform.\n";
	} else if(len > 100000) {
	    // Entries are still drained so that butype is read from the right position in the stream.
	    discardNlist(0);
	    errcode = 9;
	    logMessage = "Maximum of 100000 nlist entries supported.\n";
	} else {
	    int c10kQueue = 0;
	    int nlistEntriesReceived = 0;
	    int nlistEntriesReadFromSocket = 0;
	    try {
		ndmpdData.ndmpOpenNlistMetaFile(nlistID);

		String origins[] = new String[10*1024];
		String destins[] = new String[10*1024];
		String nlistOrigins[] = new String[10*1024];
		String nlistDestins[] = new String[10 * 1024];
		long fhinfo[] = new long[10*1024];
		long inode[] = new long[10 * 1024];

		for(nlistEntriesReadFromSocket = 0; nlistEntriesReadFromSocket < len;
		    nlistEntriesReadFromSocket++) {
		    // Each entry is an origin string, a destination string, one short and two longs that
		    // are combined into the inode.
		    origins[c10kQueue] = input.getString();
		    destins[c10kQueue] = input.getString();
		    input.getShort(); // unsupported
		    inode[c10kQueue] = NdmpCons.toLong(input.getLong(), input.getLong());

		    // In DAR mode without ENHANCED_DAR_ENABLED, an entry with inode 0 does not advance
		    // c10kQueue. The next entry then overwrites its slot, so that entry is dropped.
		    if (!isItDAR || offsetIsGood || 0 != inode[c10kQueue]) {
			c10kQueue++;
		    }

		    // When a batch reaches 10240 entries, it is normalised and counted, checked against
		    // the DAR limit, sent, and the queue is reset so the arrays are reused.
		    if(c10kQueue == 10*1024){
			formatNlist(origins, c10kQueue);
			nlistEntriesReceived += c10kQueue;
			if(isItDAR && nlistEntriesReceived > 100000) {
			    errcode = 9;
			    throw new NdmpInternalException("Any nlist entries with inode of value 0 " +
							    "limits the max nlist entry to 100000 entries");
			}
			ndmpdData.ndmpSendNlistToC(c10kQueue, origins, destins, fhinfo, inode);
			c10kQueue = 0;
		    }
		}
		// Flushes the last partial batch, for example 2000 entries left after one full batch of a
		// 12240 list.
		if(c10kQueue != 0){
		    nlistEntriesReceived += c10kQueue;
		    formatNlist(origins, c10kQueue);
		    if(isItDAR && nlistEntriesReceived > 100000) {
			errcode = 9;
			throw new NdmpInternalException("Any nlist entries with inode of value 0 " +
							"limits the max nlist entry to 100000 entries");
		    }
		    ndmpdData.ndmpSendNlistToC(c10kQueue, origins, destins, fhinfo, inode);
		}

		// Every entry was filtered out, for example all inodes were 0 under DAR. The metafile is
		// closed and removed, and the result is error 9.
		if(0 == nlistEntriesReceived) {
		    errcode = 9;
		    logMessage = "Nlist of 0 entries.  No restore to perform.\n";
		    ndmpdData.ndmpCloseNlistMetaFile(nlistID);
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} else {
		    // The entry count is written into the metafile before it is closed.
		    ndmpdData.ndmpWriteNlistMetaFileLength(nlistEntriesReceived, true);
		    ndmpdData.ndmpCloseNlistMetaFile(nlistID);
		}
	    } catch(NdmpInternalException e) {
		logMessage = e.getMessage();
		// A code already set, such as 9 from the DAR limit, is kept, and 7 is used only when none
		// was set.
		if (0 == errcode) {
		    errcode = 7;
		}
		// Draining from the number already read keeps the stream aligned for the butype read that
		// follows.
		discardNlist(nlistEntriesReadFromSocket);
		try {
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} catch (Exception e1) {
		    String a = "Deletion of nlist file failed.\n";
		    logMessage = a;
		}
	    } catch(Exception e){
		String a = "Storing of nlist entries failed.\n";
		logMessage = a;
		if (0 == errcode) {
		    errcode = 7;
		}
		discardNlist(nlistEntriesReadFromSocket);
		try {
		    ndmpdData.ndmpDeleteNlistMetaFile(nlistID);
		} catch (Exception e1) {
		    logMessage = "Deletion of nlist file failed.\n";
		}
	    }
	}
	/*
	 * All nlist entries have been read off the stream at this point,
	 * either stored or discarded, so the recovery format can be read.
	 */
	butype = input.getString(); // get recovery format
	
	/*
	 * Errcode is needed in the execute method.
	 * It is important to read all the nlist entries off
	 * the socket before setting the errcode.
	 */
	if (NdmpCons.NDMP_NO_ERR != errcode) {
	    return;
	}
	// if no problems yet, check the recovery format
	if (NdmpCons.NDMP_NO_ERR == errcode) {
	    // Reached only when the nlist stage succeeded.
	    errcode = checkButype(); // check recovery format
	}

    }

    /**
     * Reads and drops the entries from the given index up to len, using the same layout that
     * readBody reads.
     */
    protected void discardNlist(int nlistEntriesReadFromSocket) throws IOException {
	for(; nlistEntriesReadFromSocket < len; nlistEntriesReadFromSocket++) {
	    input.getString();
	    input.getString();
	    input.getShort();
	    // inode high
	    input.getLong();
	    // inode low
	    input.getLong();
	}
    }

    protected void execute() throws IOException {
	// A nonzero errcode from readBody skips all checks, but a reply is still sent.
	if(errcode == NdmpCons.NDMP_NO_ERR){
	    errcode = checkRecordSize();
	}
	if(errcode == NdmpCons.NDMP_NO_ERR){
	    // A recover starts only when the data and mover states are both 0. Both connection types
	    // and the mover mode are then set to 0.
	    if(ndmpdData.getState() == 0 &&
	       ndmpdMover.getState() == 0){
		ndmpdData.setDataConnectionType(0);
		ndmpdMover.setMode(0);
		ndmpdMover.setDataConnectionType(0);
	    } else {
		errcode = 19;
	    }

	    if(errcode == NdmpCons.NDMP_NO_ERR) {
		try{
		    ndmpdData.loadDumplet(butype);

		    InputStream dataInputStream = ndmpdMover.getMoveletInputStream();

		    // A null mover stream makes the reply error 6.
		    if(dataInputStream != null){
			ndmpdData.setState(1);
			if(ndmpdData.getDataConnectionType() == 0) {
			    // The mover goes through state 1 before state 2, only on connection type 0.
			    ndmpdMover.setState(1);
			    ndmpdMover.setState(2);
			}
			ndmpdData.setOperation(2);
			ndmpdData.startRecoverDumplet(pval, dataInputStream, nlistID);
			errcode = NdmpCons.NDMP_NO_ERR;
		    } else {
			errcode = 6;
		    }
		} catch(Exception e) {
		    throwable = e;
		    errcode = 9;
		} catch(LinkageError e) {
		    throwable = e;
		    errcode = 9;
		}
	    }
	}
	// Locking on output keeps this record's header and body from interleaving with other writers
	// on the same stream.
	synchronized(output){
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}
    }
    protected String getLogString() {
	// Returns the last message set, or null if none was set.
	return logMessage;
    }

    protected void writeLog(NdmpDebug d) {
	d.println(30, "Restore type: " + butype);
	d.println(30, "Number of environment variables: " + envVarCount);
	// errcode is used as an index into ErrStrings.
	d.println(30, "Error code: " + NdmpCons.ErrStrings[errcode]);
	if (null != throwable) {
	    d.println(50, throwable,  "Exception: ");
	}

	for (Enumeration e = pval.keys(); e.hasMoreElements();) {
	    String key = (String) e.nextElement();
	    d.println(50, "Key: " + key + ", Value: " + (String)pval.get(key));
	}
    }


}
