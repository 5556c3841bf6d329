/*
 * Handles one NDMP request to activate a virtual filer replica. readBody reads the local virtual
 * filer name. execute passes that name to the VFManager, keeps the returned error code and log
 * data, and writes a reply made of the header and that code. writeLog prints the name and the
 * decoded error. The fields carry state between these calls, so readBody must run before execute,
 * and the log getters and writeLog only report real results after execute.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageVFReplicaActivateReply extends NdmpdMessage
{
    // Server Objects and related data
    private VFManager   vfmanager;

    // NDMP Message Components
    //
    // Request
    private String  localVFName;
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
        NdmpdMessageVFReplicaActivateReply(int ver, VFManager vfmgr,
                                            NdmpdInput in, NdmpdOutput out)
    {
        super(ver);
        method = 542115588;
        name = "NDMP_VFILER_REPLICA_ACTIVATE";
        vfmanager = vfmgr;
        input = in;
        output = out;
    }
    // ***************************
    // readBody() - Parse the request through the NDMP protocol
    // ***************************
    protected void readBody() throws IOException {
        localVFName = input.getString();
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
	// The name comes from readBody; it is still null if readBody was never called.
	rettype = vfmanager.VFreplicaactivate(
        localVFName);

	// A null result is reported with the fixed error constant below, and logString and logtype
	// keep their defaults of null and 0.
	if (rettype == null) {
	    errcode = 542115590;
	} else {
	    errcode = rettype.errcode;
	    logString = rettype.logString;
	    logtype = rettype.logtype;
	}

        // Send reply back to client.
	synchronized(output) {
	    // The lock on output keeps the start marker, header, error code and end marker together as
	    // one record, as long as other writers lock the same output.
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
        debug.println(30,
                      "Local Vfiler Name: " + localVFName);
        debug.println(30,
                      "Error code: " +
                      VFilerExtCons.ErrStrings(errcode));
    }
}
