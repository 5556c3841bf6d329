/*
 * Runs a SnapMirror quiesce for one session on its own thread, which the constructor starts.
 * startQuiesce records the volume, sets active and wakes run, which waits while inactive, calls
 * the native quiesce, logs any message, reports finished(54, error, 0) and clears active.
 * killThread aborts a running quiesce and interrupts the thread; an interrupt during the wait ends
 * run.
 */
package netapp.daemons.ndmpd;

//***************************************************************************
//		
//	class QThread
//
//***************************************************************************
class QThread extends Thread {
	private SnapMirrorIf smif;
	private int sessionid;
	private String volname;
	private boolean active;
	private SMReturnType retval;
	
	public QThread(int sessionid) throws Exception {
		super("QThread-"+sessionid);
		this.sessionid = sessionid;
		smif = (SnapMirrorIf)ExtIfFactory.getExtIf(this.sessionid,
				"SnapMirror");
		active = false;
		start();
	}

	public String getVolname() {
		return volname;
	}

	/**
	 * Returns 19 without changing anything while a quiesce is active, else 0.
	 */
	public int startQuiesce(String volname) {

		synchronized(this) {
			if (active) {
				return 19;
			}

			active = true;
			this.volname = volname;
			notify();
		}
		return 0;	
	}

	/**
	 * Only reports state, 0 while active and 19 otherwise; nothing is stopped.
	 */
	public int stopQuiesce() {

		if (!active)
			return 19;
		else
			return 0;
	}

	public int killThread() {

		if (active) {
			smabortQuiesce(volname);
		}

		synchronized(this) {
			interrupt();
		}
		return 0;
	}
		
	public void run() 
    {
	   	try
		{	
		 	for (;;) 
		 	{
				boolean interrupted = isInterrupted();
				if (interrupted)
				break;

		 		synchronized(this) 
		 		{
					while (!active) {
			    		wait();
					}  
		    	}
				try 
				{
					retval = smquiesce(volname);
							
					if (retval.logString != null) 
					{
						smif.logMessage(0, 0,
										retval.logString);	
					} 		 			
					smif.finished(54,
											retval.getNDMPError(), 0);			    	 	
		 		} 
		 		catch(Exception e)
		 		{	
					smif.debugLog(10,
								"QThread Exception: ", e);																					
		 		}  
				active = false;
		 	}       
		}
		catch (InterruptedException e)
		{	
		}
		finally
		{
			smif = null;
		}
    }

    private native SMReturnType smquiesce(String volname);
    private native void smabortQuiesce(String volname);
}
