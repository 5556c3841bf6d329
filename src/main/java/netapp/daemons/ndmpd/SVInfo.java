/*
 * Extends SVReturnType with SnapVault license and enabled flags and a major and minor version, all
 * set in one call by SVSetInfo.
 */
package netapp.daemons.ndmpd;

/**
 * <tt>SVInfo</tt> defines support snap vault info methods
 */

class SVInfo extends SVReturnType {

    /**
     * SVSetInfo writes this class's errcode, which hides the SVReturnType errcode when accessed
     * through an SVInfo reference.
     */
    int errcode = 0;

    String logString = null;

    protected boolean svp_licensed;

    protected boolean svp_enabled;

    protected int major_version;

    protected int minor_version;

    public SVInfo(int i) {

        super(i);
    }

    public SVInfo(int errcod, String errstr) {

        super(errcod, errstr);
    }

    protected void SVSetInfo(int errcod, boolean license, boolean enabled,
            int major, int minor) {
        errcode = errcod;
        svp_licensed = license;
        svp_enabled = enabled;
        major_version = major;
        minor_version = minor;
    }

}
