/*
 * Handles one NDMP request to restore a virtual filer replica from a remote filer. readBody
 * decodes, in wire order, the remote names and credentials, then three counted lists: interface
 * triples, DNS entries and NIS entries. execute hands all of it to the VFManager and replies with
 * a single error code. writeLog prints the request with the password masked. Values pass between
 * these calls only through fields, so readBody must run before execute and writeLog.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageVFReplicaRestoreReply extends NdmpdMessage
{
    // Server Objects and related data
    private VFManager   vfmanager;

    // NDMP Message Components
    //
    // Request
    private String  remoteVFName;
    private String  remoteFiler;
    private String  authId;
    private String  authPasswd;
    private int     vfIfInfoCnt;
    /**
     * These three arrays run in parallel: index i of each one describes the same interface.
     */
    private String[] vfIfInterface = null;
    private String[] vfIfIpaddress = null;
    private String[] vfIfNetmask = null;
    private int     vfDNSInfoCnt;
    private String[] vfDNSInfo = null;
    private int     vfNISInfoCnt;
    private String[] vfNISInfo = null;
    // Reply
    private int errcode=0;

    // Objects and data for Virtual Filers
    private VFReturnType rettype;
    private String      logString=null;
    private int         logtype=0;

    // **********
    // Constructor
    // **********
    protected 
        NdmpdMessageVFReplicaRestoreReply(int ver, VFManager vfmgr,
                                            NdmpdInput in, NdmpdOutput out)
    {
        super(ver);
        method = 542115589;
        name = "NDMP_VFILER_REPLICA_RESTORE";
        vfmanager = vfmgr;
        input = in;
        output = out;
    }
    // ***************************
    // readBody() - Parse the request through the NDMP protocol
    // ***************************
    protected void readBody() throws IOException {
        int i;

        remoteVFName = input.getString();
        remoteFiler = input.getString();
        authId = input.getString();
        authPasswd = input.getString();
        vfIfInfoCnt = input.getLong();
        // Arrays are created only for a positive count. With zero or less they stay null, the loop
        // below reads nothing, and the manager gets null instead of an empty array.
        if (vfIfInfoCnt > 0) {
	    vfIfInterface = new String[vfIfInfoCnt];
	    vfIfIpaddress = new String[vfIfInfoCnt];
	    vfIfNetmask = new String[vfIfInfoCnt];
	}
	// Each interface takes three strings in a fixed order. For a count of 2 the reads are
	// interface, ipaddress, netmask, interface, ipaddress, netmask.
	for (i = 0; i < vfIfInfoCnt; i++) {
	    vfIfInterface[i] = input.getString();
	    vfIfIpaddress[i] = input.getString();
	    vfIfNetmask[i] = input.getString();
	}
	// The DNS count comes right after the last interface triple, so any change to the read order
	// above shifts every later field.
	vfDNSInfoCnt = input.getLong();
	if (vfDNSInfoCnt > 0) {
	    vfDNSInfo = new String[vfDNSInfoCnt];
	}
	for (i = 0; i < vfDNSInfoCnt; i++) {
	    vfDNSInfo[i] = input.getString();
	}
	vfNISInfoCnt = input.getLong();
	if (vfNISInfoCnt > 0) {
	    vfNISInfo = new String[vfNISInfoCnt];
	}
	for (i = 0; i < vfNISInfoCnt; i++) {
	    vfNISInfo[i] = input.getString();
	}
    }

    // ****************************************
    // getLogString()/getLogType()
    // ****************************************
    protected String getLogString()
    {
	return logString;
    }

    protected int getLogType()
    {
	return logtype;
    }

    // ***************************
    // execute()
    // ***************************
    protected void execute() throws IOException {
	// Any of the five arrays may be null here when its count was not positive.
	rettype = vfmanager.VFreplicarestore(
        remoteVFName, remoteFiler, authId, authPasswd,
        vfIfInterface, vfIfIpaddress, vfIfNetmask, 
        vfDNSInfo, vfNISInfo);

	// A null result is answered with the fixed error constant, and the log fields keep their null
	// and 0 defaults.
	if (rettype == null) {
	    errcode = 542115590;
	} else {
	    errcode = rettype.errcode;
	    logString = rettype.logString;
	    logtype = rettype.logtype;
	}

        // Send reply back to client.
	synchronized(output) {
	    // The lock on output keeps this reply's markers, header and code together, as long as
	    // other writers lock the same output.
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    output.markEndRec();
	}
    }

    // ***************************
    // writeLog()
    // ***************************
    protected void writeLog(NdmpDebug debug) {
        int i;

        debug.println(30,
                      "Remote Vfiler Name: " + remoteVFName);
        debug.println(30,
                      "Remote Filer: " + remoteFiler);
	debug.println(30,
		      "Auth ID: " + authId);
	// The password itself is never printed; only a fixed mask is logged.
	debug.println(30,
		      "Auth Password: ********");
	debug.println(30,
		      "Number of Interfaces: " + vfIfInfoCnt);
        // The loops are bounded by the counts from the request, which match the array lengths set
        // in readBody. A count of zero prints only the heading line.
        for (i=0; i<vfIfInfoCnt; i++) {
	    debug.println(30,
		      "vf_interface_info for interface " + i + ":");
	    debug.println(30,
		      "interface: " + vfIfInterface[i]);
	    debug.println(30,
		      "ipaddress: " + vfIfIpaddress[i]);
	    debug.println(30,
		      "netmask: " + vfIfNetmask[i]);
	}
	debug.println(30,
		      "Number of DNS Server IP Addresses: " + vfDNSInfoCnt);
        for (i=0; i<vfDNSInfoCnt; i++) {
	    debug.println(30,
		      "vf_dns_info: " + vfDNSInfo[i]);
	}
	debug.println(30,
		      "Number of NIS Server IP Addresses: " + vfNISInfoCnt);
        for (i=0; i<vfNISInfoCnt; i++) {
	    debug.println(30,
		      "vf_nis_info: " + vfNISInfo[i]);
	}
        // Before execute runs, errcode still holds its initial 0.
        debug.println(30,
                      "Error code: " +
                      VFilerExtCons.ErrStrings(errcode));
    }
}
