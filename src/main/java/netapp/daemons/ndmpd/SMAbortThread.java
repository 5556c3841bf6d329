/*
 * Runs a background worker that performs one SnapMirror transfer abort at a time for a session.
 * aborttransfer stores a request and wakes the worker, which calls the native abort, logs and
 * reports the result, then goes idle again; killThread interrupts it to end the loop.
 */
package netapp.daemons.ndmpd;

class SMAbortThread extends Thread {
    private SnapMirrorIf smif;
    private String dstpath;
    private String dstsys;
    private int rsequence;
    private int reltype;
    private boolean no_restart;
    private boolean active;
    private SMReturnType retval;
    private int sessionid;

    public SMAbortThread(int sessionid) throws Exception{ 
        super("SMAbortThread-"+sessionid);
	this.sessionid = sessionid;

	// Look up the SnapMirror extension interface.
	smif = (SnapMirrorIf)ExtIfFactory.getExtIf(
                                             this.sessionid,"SnapMirror");
	active = false;
	start();
    }

    public String getDstPath() {
	return dstpath;
    }

    public int aborttransfer(String dstsys, String dstpath,
                             int  reltype, boolean no_restart,
                             int rsequence) {

	// A request that arrives while another is still active is refused with 19 and leaves the
	// stored fields untouched; otherwise the fields are set before notify so the worker reads a
	// complete request.
	synchronized(this) {
	    if (active) {
		return 19;
	    }
	    active = true;
	    
	    this.dstsys    = dstsys;
	    this.dstpath   = dstpath;
	    this.no_restart= no_restart;
	    this.reltype   = reltype;
	    this.rsequence = rsequence;

	    notify();
        }

	return 0;
    }

    public int killThread() {

	if (active == true)
	    active = false;

	synchronized(this) {
	    interrupt();
	}

	return 0;
    }
    
    public void run() {

        try {
	    for (;;) {

	        if (isInterrupted())
		    break;

	        synchronized (this) {
		    while (active != true) {
			// wait releases the lock until notify; the loop rechecks active, and an interrupt here
			// throws InterruptedException, which ends run.
			wait();
		    }
		}

		try {
		    retval = smaborttransfer(dstsys, dstpath,reltype,
                                             no_restart, rsequence);

		    if (retval.logString != null)
			smif.logMessage(0, 3, retval.logString);
	        
		    smif.finished(53,
				  retval.errcode, rsequence);
		} catch (Exception error) {
		    smif.debugLog(10,"SMAbortThread Exception: ", 
				  error);
		}

		// Clearing active after success or failure lets the next aborttransfer be accepted.
		active = false;
	    }
	} catch (InterruptedException e){ 
	    // This can happen if a thread gets interrupted while it is 
	    // waiting on a mutex.
            smif = null;
            return;
	} catch (Throwable e) {
	    // Release the interface and rethrow
            smif = null;
	    throw e;
	}
        smif = null;
    }

    public native SMReturnType smaborttransfer(String dstsys,
                                               String dstpath, int reltype,
                                               boolean no_restart,
                                               int rsequence);
}
