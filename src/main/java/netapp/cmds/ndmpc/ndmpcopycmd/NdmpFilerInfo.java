package netapp.cmds.ndmpc.ndmpcopycmd;

import netapp.cmds.ndmpc.debuglog.NdmpDebug;

/**
 * A filer of a copy, as the command line names it: filer, path, user and password (with
 * its authentication type), and the filer's address.
 */
public class NdmpFilerInfo {
    public String filerName;
    public String pathName;
    public String usrName;
    public String usrPasswd;
    public String authType;
    public String filerIP;
    public boolean authNeeded;

    public NdmpFilerInfo() {
    }

    public void printFilerInfo() {
        NdmpDebug.dbgPrintln("Filer: " + filerName + " (" + filerIP + ") path: " + pathName + " user: " + usrName
                             + " auth: " + authType + (authNeeded ? "" : " (none needed)"));
    }
}
