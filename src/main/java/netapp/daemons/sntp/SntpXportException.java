package netapp.daemons.sntp;

/**
 * An SNTP transport error.
 */

public class SntpXportException extends Exception {
	public SntpXportException(String msg) {
		super(msg);
	}
}
