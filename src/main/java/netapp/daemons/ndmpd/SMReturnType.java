package netapp.daemons.ndmpd;

/*
 * The class that is returned by the SnapMirror native wrapper methods.
 */
class SMReturnType {
    /**
     * errcode holds the full JNI code. getNDMPError extracts the SnapMirror part.
     */
    int	errcode;
    /**
     * The list calls use this to size nss, schedinfo or conninfo.
     */
    int	count;		// Number of "records"
    String logString;
    NdmpSmStatus []nss; // If non NULL indicates the status request.
    SMInfo	si;		// If non NULL then the info request.
    NdmpSmSchedInfo []schedinfo;
    NdmpSmConnInfo []conninfo;
    int	logtype;
    /**
     * Native handles used only by the destination listing. 0 means unset, and the cleanup call is
     * skipped.
     */
    long	destHandle;
    long 	iterHandle;

    public SMReturnType() {
	errcode = count = logtype = 0;
	destHandle = iterHandle = 0;
	nss = null;
	logString = null;
	si = null;
	schedinfo = null;
	conninfo = null;
    }
    public SMReturnType(int err) {
	errcode = err;
	logString = null;
	nss = null;
	count = 0;
	si = null;
	logtype = 0;
	schedinfo = null;
	conninfo = null;
    }
    public SMReturnType(int err, int type, String str) {
	errcode = err;
	logString = str;
	nss = null;
	count = 0;
	si = null;
	logtype = type;
	schedinfo = null;
	conninfo = null;
    }
    /**
     * count stays 0 even when an nss array is supplied.
     */
    public SMReturnType(int err, int type, String str, NdmpSmStatus[] nss) {
	errcode = err;
	logString = str;
	this.nss = nss;
	count = 0;
	si = null;
	logtype = type;
	schedinfo = null;
	conninfo = null;
    }
    public SMReturnType(int err, int type, String str, SMInfo si) {
	errcode = err;
	logString = str;
	nss = null;
	count = 0;
	this.si = si;
	logtype = type;
	schedinfo = null;
	conninfo = null;
    }
    /*
     * Extract the SnapMirror specific part of the error return codes
     * from the error code got from JNI.
     */
    public int getNDMPError() {
	return SnapMirrorExtCons.getErrcode(errcode);
    }
}
