package netapp.fv.util;

/**
 * Checks of the host names a user types into FilerView's forms.
 */
public class Host {
    private static final String validChars =
        "-_.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * A host name or a dotted IP address.
     * @throws IllegalArgumentException with the message to show
     */
    public static void checkName(String name) throws IllegalArgumentException {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Host name can't be empty.");
        for (int i = 0; i < name.length(); i++) {
            if (validChars.indexOf(name.charAt(i)) < 0)
                throw new IllegalArgumentException("Host name " + name
                    + " must contain only alphanumeric characters, dots, dashes, and underscores.");
        }
    }

    /**
     * A host of an NFS export rule: a host name or IP address, an @netgroup or
     * an address/prefix length, each of them negated by a leading '-'.
     * @throws IllegalArgumentException with the message to show
     */
    public static void checkNFSName(String name) throws IllegalArgumentException {
        if (name != null && name.startsWith("-"))
            name = name.substring(1);
        if (name != null && name.startsWith("@") && name.length() > 1)
            return;
        int slash = name == null ? -1 : name.indexOf('/');
        if (slash > 0) {
            try {
                int len = Integer.parseInt(name.substring(slash + 1));
                if (len < 0 || len > 32)
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad prefix length in " + name + ".");
            }
            name = name.substring(0, slash);
        }
        checkName(name);
    }
}
