package netapp.daemons.ndmpd;

/** This class holds the result of a SnapVault native call.
  */
class SVReturnType {
    /**
     * A null logString means SVPThread logs nothing before reporting errcode. svs stays null
     * unless the array constructor is used.
     */
    int errcode = 0;
    int count = 0;
    String logString = null;
    int logtype = 0;
    SVStatus[] svs = null;

    protected boolean snapvault_licensed, snapvault_enabled;
    protected int major_version, minor_version;


    /* default constructor */
    public SVReturnType () {
    }

    /* store an error code */
    public SVReturnType (int errcode) {
        this.errcode = errcode;
    }

    /* store an error code and a log string */
    public SVReturnType (int errcode, String logString) {
        this.errcode = errcode;
        this.logString = logString;
    }

    /* store an error code, a log type and a log string */
    public SVReturnType (int errcode, int logtype, String logString) {
        this.errcode = errcode;
        this.logString = logString;
        this.logtype = logtype;
    }

    /* if passed array of svstatus's, store it as well */
    public SVReturnType (int errcode, int logtype, String logString, SVStatus[] svs) {
        this.errcode = errcode;
        this.logString = logString;
        this.logtype = logtype;
        this.svs = svs;
    }

    /* fill in status information */
    protected void SVSetInfo (int errcode,
        boolean is_licensed, boolean is_enabled,
        int major_version, int minor_version) {

        // This overwrites any error code stored by a constructor, together with the license,
        // enabled and version fields.
        this.errcode = errcode;
        this.snapvault_licensed = is_licensed;
        this.snapvault_enabled = is_enabled;
        this.major_version = major_version;
        this.minor_version = minor_version;
    }

}
