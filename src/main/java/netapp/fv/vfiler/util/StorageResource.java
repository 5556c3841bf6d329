package netapp.fv.vfiler.util;

import netapp.util.Utilities;

/**
 * Holds a path, a STATUS_* code and a root flag for one storage resource of a vfiler.
 */
public class StorageResource {

    /**
     * These are the codes returned by getStatus. setStatus and the int constructor do not check
     * that a value is one of them.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_INCONSISTENT = 3;

    private static final String ONLINE = "ONLINE";
    private static final String OFFLINE = "OFFLINE";
    private static final String INCONSISTENT = "INCONSISTENT";

    /**
     * Path to storage resource.
     */
    private String _path;

    /**
     * Whether or not the storage resource is the root for the vfiler.
     */
    private boolean _isRoot;

    /**
     * Status of the storage resource.
     */
    private int _status;

    /**
     * Maps a status string to one of the STATUS_* constants; unrecognized or
     * blank strings give STATUS_UNKNOWN.
     */
    private static int getStatusFromString(String statusString) {
        // Matching is exact and case-sensitive, so "online" or " ONLINE" map to STATUS_UNKNOWN, as
        // do null and blank strings.
        int status = STATUS_UNKNOWN;
        if (!Utilities.isNullOrBlank(statusString)) {
            if (statusString.equals(ONLINE)) {
                status = STATUS_ONLINE;
            } else if (statusString.equals(OFFLINE)) {
                status = STATUS_OFFLINE;
            } else if (statusString.equals(INCONSISTENT)) {
                status = STATUS_INCONSISTENT;
            }
        }
        return status;
    }

    /**
     * Constructor that builds a storage resource object from a series of
     * strings.
     *
     * @param path The path to the storage resource
     * @param statusString The status of the volume
     * @param isRootString Whether or not the volume is the root for the vfiler
     */
    StorageResource(String path, String statusString, String isRootString) {
        _path = path;
        _status = getStatusFromString(statusString);
        // Only "true", in any letter case, sets the root flag; null, blank, "yes" or "1" give
        // false. The blank check also keeps equalsIgnoreCase from being called on null.
        _isRoot = !Utilities.isNullOrBlank(isRootString) && isRootString.
                equalsIgnoreCase("true");
    }

    /**
     * Takes the status code as is, unlike the string constructor, which maps text to a code.
     */
    public StorageResource(String path, int status, boolean isRoot) {
        _path = path;
        _status = status;
        _isRoot = isRoot;
    }

    /**
     * Gets the path of this storage resource
     *
     * @return The path of this storage resource
     */
    public String getPath() {
        return _path;
    }

    /**
     * Sets the path of this storage resource
     *
     * @param path The path of this storage resource
     */
    public void setPath(String path) {
        _path = path;
    }

    /**
     * Gets the status of this storage resource, one of the STATUS_* values.
     *
     * @return The status of this storage resource
     */
    public int getStatus() {
        return _status;
    }

    /**
     * Sets the status of this storage resource.
     *
     * @param status The status of the resource, should be one of the
     * STATUS_* values
     */
    public void setStatus(int status) {
        _status = status;
    }

    /**
     * Gets whether or not this storage resource is the root for the vfiler
     * that contains it.
     *
     * @return True if the storage resource is the root for the vfiler that
     * contains it, otherwise false
     */
    public boolean isRoot() {
        return _isRoot;
    }

    /**
     * Sets whether or not this storage resource is the root for the vfiler
     * that contains it.
     *
     * @param value True if this storage resource is the root for the vfiler
     * that contains it, otherwise false is stored
     */
    public void setIsRoot(boolean value) {
        _isRoot = value;
    }

}
