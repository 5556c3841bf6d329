/*
 * Adds SVS backup queries and a WORM info query on top of Class2050V4; the constructor creates the
 * managers these replies need, per session. Its fsumanager is a separate private instance from the
 * one in Class2050V3, so the WORM info reply and the inherited FS utility replies use two
 * different FSUManager objects for the same session. cleanup releases the superclass chain first
 * and then svsmanager and svpmanager.
 */
package netapp.daemons.ndmpd;

class Class2050V5
    extends Class2050V4
{
    private int session_id;
    private SVSManager    svsmanager;
    private SVPManager    svpmanager;
    private FSUManager    fsumanager;

    public Class2050V5(NdmpdData iData,
		       NdmpdMover iMover,
		       NdmpdInput iInput,
		       NdmpdOutput iOutput,
		       int sessionid)
	throws Exception
    {
	super (iData, iMover, iInput, iOutput, sessionid);

	session_id = sessionid;

	// These managers take the same session id as the ones the superclass constructors created.
	svsmanager = new SVSManager(sessionid);
	svpmanager = new SVPManager(sessionid);
	fsumanager = new FSUManager(sessionid);
    }

    protected void cleanup ()
    {
	// Runs the whole superclass chain first, so the SM and SAN managers are released before the
	// SVS and SVP managers.
	super.cleanup ();
	svsmanager.cleanup ();
	svpmanager.cleanup ();
	svsmanager = null;
	svpmanager = null;
	fsumanager = null;
    }

    /**
     * Each SVS factory hands the one svsmanager to a fresh reply; no reply is kept between calls.
     */
    protected NdmpdMessage newNMSVSInitiateBackupReply(int sequence) {
        return new NdmpdMessageSVSInitiateBackupReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSVSExpireBackupReply(int sequence) {
        return new NdmpdMessageSVSExpireBackupReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSVSGetBackupInfoReply(int sequence) {
        return new NdmpdMessageSVSGetBackupInfoReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSVSGetBackupSnapListReply(int sequence) {
        return new NdmpdMessageSVSGetBackupSnapListReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSVSGetBackupSnapInfoReply(int sequence) {
        return new NdmpdMessageSVSGetBackupSnapInfoReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
 
    protected NdmpdMessage newNMSVSGetLastBackupReply(int sequence) {
        return new NdmpdMessageSVSGetLastBackupReply(sequence, svsmanager, 
                                                this.input, this.output);
    }
    /**
     * Uses this class's own fsumanager, not the instance Class2050V3 passes to its FS utility
     * replies.
     */
    protected NdmpdMessage newNMFSUtilGetWormInfoReply(int sequence) {
        return new NdmpdMessageFSUtilGetWormInfoReply(sequence,
                                                fsumanager,
                                                this.input,
                                                this.output);
    }
}
