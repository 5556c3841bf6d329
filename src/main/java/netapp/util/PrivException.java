package netapp.util;

/**
 * Currently, only one type of exception, for anything that goes wrong
 * when using priv.
 */
public class PrivException extends Exception {
	/**
	 * One type for every priv failure; callers can only tell failures apart by the message.
	 */
	public PrivException(String msg) {
		super(msg);
	}
}
