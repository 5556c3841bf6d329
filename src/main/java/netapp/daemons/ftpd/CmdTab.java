package netapp.daemons.ftpd;

/**
 * One row of the FTP command table.
 */
class CmdTab {
    String name;	// command name
    int token;		// parser token
    int argc;		// arguments wanted
    boolean implemented;
    String help;	// syntax help

    CmdTab(String name, int token, int argc, boolean implemented, String help) {
	this.name = name;
	this.token = token;
	this.argc = argc;
	this.implemented = implemented;
	this.help = help;
    }
}
