package netapp.util;

/**
 * Timer class for committing changes later (without user intervention).
 * When run, it waits for a delay and then calls a change committing
 * method on its callback.
 * 
 * @see #_callback
 * @see #_delay
 */ 
public class DelayedChangeCommitter implements Runnable {
    
	private ChangeCommitterCallback _callback=null;
	private int _delay=0;
	
	/** default delay time in ms */
	public static int DEFAULT_DELAY = 5000;

	private DelayedChangeCommitter() {
		// prevent.
	}
	/** Creates a new committer with a default timeout period.
	 *  
	 * @see #DEFAULT_DELAY
	 * @param callback instance to call for the changecommitting
	 */
	public DelayedChangeCommitter(ChangeCommitterCallback callback) {
		// DEFAULT_DELAY is public and not final. Changing it affects only committers constructed
		// afterwards.
		this(callback, DEFAULT_DELAY);
	}
	
    /**
     * Creates a new committer
     * @param callback instance to call for the changecommitting
     * @param msDelay delay time in milliseconds; negative values are treated as 0
     */
	public DelayedChangeCommitter(ChangeCommitterCallback callback, int msDelay) {
		_callback = callback;
		if (msDelay>=0){
			_delay = msDelay;
		} else {
			_delay=0;
		}
	}
	
	/**
	 * Waits for the delay, then commits the changes through the callback.
	 * The callback is used only once; later runs do nothing.
	 */
	public synchronized void run() {
		// run is synchronized, so a concurrent second run waits, then finds _callback null and
		// returns without committing.
		if (_callback==null) return;
		
		try { 
			// An interrupt cuts the wait short, but the changes are still committed.
			Thread.currentThread().sleep(_delay);
		} catch (InterruptedException ie) {
			
		}
		_callback.commitChanges();
		
		// the callback is invoked only once
		_callback = null;
	}
}
