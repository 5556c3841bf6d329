package netapp.daemons.ftpd;

/**
 * One keyword of /etc/ftpaccess.
 */
class AccessTab {
    String name;	// keyword
    int token;		// parser token
    boolean implemented;

    AccessTab(String name, int token, boolean implemented) {
	this.name = name;
	this.token = token;
	this.implemented = implemented;
    }
}
