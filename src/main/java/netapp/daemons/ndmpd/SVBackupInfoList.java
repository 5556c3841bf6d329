/*
 * Extends SVReturnType with an array of SVBackupInfo entries, which stays null until one is
 * stored.
 */
package netapp.daemons.ndmpd;

/**
 * <tt>SVBackupInfoList</tt> describes snap vault info
 */

class SVBackupInfoList extends SVReturnType {
    public SVBackupInfo[] svb = null;

    /**
     * The void return type makes these ordinary methods, not constructors.
     */
    protected void SVBackupInfoList() {
    }

    protected void SVBackupInfoList(SVBackupInfo[] svb) {
        this.svb = svb;
    }

    protected void setBackupInfoList(SVBackupInfo[] svb) {
        this.svb = svb;
    }

}
