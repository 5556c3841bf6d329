package netapp.fv.volumes.quotas;

/**
 * A quota limit that is not a number of its units, or that does not
 * fit with the other limits of its rule.
 */
public class BadLimitException extends Exception {
    public BadLimitException(String msg) {
	super(msg);
    }
}
