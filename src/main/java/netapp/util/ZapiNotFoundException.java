package netapp.util;

/**
 * An exception indicating an object was not found.
 * <p>This is a subclass of {@link Exception}, so you should declare it in
 * the list of exception thrown by your methods.</p>
 */
public class ZapiNotFoundException extends Exception
{
    /**
     * The errnos that isNotFoundErrno treats as "not found". The search is linear, so order does
     * not matter; adding a code here widens both overloads.
     */
    static int _notFoundErrnos[] = {
	ZapiErrno.EAPINOTFOUND,
	ZapiErrno.ESNAPSHOTDOESNOTEXIST,
	ZapiErrno.EVOLUMEDOESNOTEXIST
    };

    /**
     * Create an exception from a message.
     * @param message the error message
     */
    public ZapiNotFoundException(String message) {
        super(message);
    }

    /**
     * Is the errno a not found errno?
     */
    public static boolean isNotFoundErrno(int errno)
    {
        for (int n = 0; n < _notFoundErrnos.length; ++n) {
            if (_notFoundErrnos[n] == errno) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the errno a not found errno?
     */
    public static boolean isNotFoundErrno(String errnoString)
    {
        // A missing errno is not treated as "not found", rather than raising an exception.
        if (errnoString == null) {
            return false;
        }
        try {
            // Integer.parseInt does not trim, so an empty string, surrounding spaces or a
            // non-numeric value all yield false.
            return isNotFoundErrno(Integer.parseInt(errnoString));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
