package netapp.util;

/**
 * The ChangeCommitterCallback interface is simply
 * a callback interface and extension point for the 
 * DelayedChangeCommitter class.  It is implemented by objects
 * which do the actual work to save and commit changes.
 * 
 * @see netapp.util.DelayedChangeCommitter
 */
public interface ChangeCommitterCallback {
	/**
	 * Applies staged/unsaved/uncommitted changes to the
	 * object which implements this class.
	 * <p>
	 * The DelayedChangeCommitter will call this method at the end of
	 * its timed wait.
	 */
	public void commitChanges();

}
