/*
 * Extends Class2050V2 with factories that build reply messages for three request families, each
 * bound to its own per-session manager: SM requests use smmanager, FS utility requests use
 * fsumanager, and VF requests use vfmanager. One more factory, for snapshot directory listing,
 * uses the inherited scmanager. The constructor creates all three managers from the same session
 * id once the superclass is built. Each factory hands the caller's sequence number and the shared
 * input and output streams to a new reply object. Because the managers live as long as the
 * handler, every reply of one family in a session works against the same manager instance.
 */
package netapp.daemons.ndmpd;

class Class2050V3
    extends Class2050V2
{
    /**
     * Single SM manager shared by every SM reply this object creates; cleanup sets it to null.
     */
    private SMManager       smmanager;
    /**
     * Shared by the three FS utility factories below. Because this field is private, a subclass
     * that declares its own fsumanager holds a separate instance.
     */
    private FSUManager      fsumanager;
    /**
     * Shared by all six VF factories, so each VF reply in a session works on this one manager.
     */
    private VFManager       vfmanager;
    /**
     * Private copy of the constructor's session id; subclasses cannot reach it and keep their own
     * copies.
     */
    private int session_id;

    public Class2050V3(NdmpdData   iData,
                       NdmpdMover  iMover,
                       NdmpdInput  iInput,
                       NdmpdOutput iOutput,
                       int sessionid)
    throws Exception
    {
        // The superclass is constructed first; if it throws, none of the managers below is
        // created.
        super(iData, iMover, iInput, iOutput, sessionid);

        session_id = sessionid;

        // All three managers get the same session id, and each lives until cleanup.
        smmanager = new SMManager   (sessionid);
        fsumanager = new FSUManager (sessionid);
        vfmanager = new VFManager   (sessionid);
    }

    /**
     * Subclasses call this first in their own cleanup, so release runs from the base outward: the
     * superclass chain, then smmanager, then the subclass's managers. Because smmanager is
     * cleared, any SM factory called after this passes null to its reply.
     */
    protected void cleanup () {
	super.cleanup ();
	smmanager.cleanup ();
	smmanager = null;
    }

    /**
     * Every SM factory follows this shape: a fresh reply for each call, carrying the caller's
     * sequence number unchanged, the shared smmanager and both streams. Nothing is cached between
     * calls.
     */
    protected NdmpdMessage newNMSMDefineRelationshipReply(int sequence) {
        return new NdmpdMessageSMDefineRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMStartRelationshipReply(int sequence) {
        return new NdmpdMessageSMStartRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMModifyRelationshipReply(int sequence) {
        return new NdmpdMessageSMModifyRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMTransferUpdateReply(int sequence) {
        return new NdmpdMessageSMTransferUpdateReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMAbortTransferReply(int sequence) {
        return new NdmpdMessageSMAbortTransferReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMQuiesceRelationshipReply(int sequence) {
        return new NdmpdMessageSMQuiesceRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMResumeRelationshipReply(int sequence) {
        return new NdmpdMessageSMResumeRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMBreakRelationshipReply(int sequence) {
        return new NdmpdMessageSMBreakRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMDeleteRelationshipReply(int sequence) {
        return new NdmpdMessageSMDeleteRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMRestartRelationshipReply(int sequence) {
        return new NdmpdMessageSMRestartRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMReleaseRelationshipReply(int sequence) {
        return new NdmpdMessageSMReleaseRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMMigrateRelationshipReply(int sequence) {
        return new NdmpdMessageSMMigrateRelationshipReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMDestinationsReply(int sequence) {
        return new NdmpdMessageSMDestinationsReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    /**
     * Store and continue-store get separate reply objects, so anything linking the two requests is
     * not held in the replies themselves; both receive the same smmanager.
     */
    protected NdmpdMessage newNMSMStoreReply(int sequence) {
        return new NdmpdMessageSMStoreReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }


    protected NdmpdMessage newNMSMContinueStoreReply(int sequence) {
        return new NdmpdMessageSMContinueStoreReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    /**
     * As with store, the retrieve, continue-retrieve and retrieve-header replies are separate
     * objects linked only through the shared smmanager and streams.
     */
    protected NdmpdMessage newNMSMRetrieveReply(int sequence) {
        return new NdmpdMessageSMRetrieveReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMContinueRetrieveReply(int sequence) {
        return new NdmpdMessageSMContinueRetrieveReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMRetrieveHeaderReply(int sequence) {
        return new NdmpdMessageSMRetrieveHeaderReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetVolumeMetadataReply(int sequence) {
        return new NdmpdMessageSMGetVolumeMetadataReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetStatusReply(int sequence) {
        return new NdmpdMessageSMGetStatusReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetRelationshipStatusReply(int sequence) {
        return new NdmpdMessageSMGetRelationshipStatusReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetAccessInfoReply(int sequence) {
        return new NdmpdMessageSMGetAccessInfoReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMSetAccessInfoReply(int sequence) {
        return new NdmpdMessageSMSetAccessInfoReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetInfoReply(int sequence) {
        return new NdmpdMessageSMGetInfoReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetDataAddrReply(int sequence) {
        return new NdmpdMessageSMGetDataAddrReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }
        
    /**
     * The connection factories use the same smmanager as the relationship factories, so connection
     * and relationship replies in a session see one manager.
     */
    protected NdmpdMessage newNMSMDefineConnectionReply(int sequence) {
        return new NdmpdMessageSMDefineConnectionReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMModifyConnectionReply(int sequence) {
        return new NdmpdMessageSMModifyConnectionReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMDeleteConnectionReply(int sequence) {
        return new NdmpdMessageSMDeleteConnectionReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMSMGetConnectionStatusReply(int sequence) {
        return new NdmpdMessageSMGetConnectionStatusReply (
                                    sequence,
                                    smmanager,
                                    this.input,
                                    this.output);
    }

    /**
     * The FS utility factories pass fsumanager in the same argument position that the SM factories
     * use for smmanager.
     */
    protected NdmpdMessage newNMFSUtilGetNfsMountPointPathReply(int sequence) {
        return new NdmpdMessageFSUtilGetNfsMountPointPathReply (
                                    sequence,
                                    fsumanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMFSUtilGetCifsSharePathReply(int sequence) {
        return new NdmpdMessageFSUtilGetCifsSharePathReply (
                                    sequence,
                                    fsumanager,
                                    this.input,
                                    this.output);
    }

    protected NdmpdMessage newNMFSUtilGetLicenseInfoReply(int sequence) {
        return new NdmpdMessageFSUtilGetLicenseInfoReply (
                                    sequence,
                                    fsumanager,
                                    this.input,
                                    this.output); 
    }
    
    /**
     * Uses scmanager from the superclass chain instead of a manager created here. The leading 2
     * goes to the reply constructor as given, which puts the sequence number second, unlike every
     * other factory in this class.
     */
    protected NdmpdMessage newNMFSUtilSnapDirListReply(int sequence) {
        return new NdmpdMessageSnapDirListReply(2, sequence, 
                                    this.scmanager,
                                    this.input,
                                    this.output);
    }

    /**
     * Each VF factory builds a new reply on every call and shares nothing with it except vfmanager
     * and the two streams.
     */
    protected NdmpdMessage newNMVFGetVFilerInfoReply(int sequence) {
        return new NdmpdMessageVFGetVFilerInfoReply(sequence, vfmanager, this.input, this.output);
    }

    protected NdmpdMessage newNMVFGetResourceInfoReply(int sequence) {
        return new NdmpdMessageVFGetResourceInfoReply(sequence, vfmanager, this.input, this.output);
    }

    protected NdmpdMessage newNMVFSetReplicaConfigReply(int sequence) {
        return new NdmpdMessageVFSetReplicaConfigReply(sequence, vfmanager, this.input, this.output);
    }

    protected NdmpdMessage newNMVFDeleteReplicaConfigReply(int sequence) {
        return new NdmpdMessageVFDeleteReplicaConfigReply(sequence, vfmanager, this.input, this.output);
    }

    protected NdmpdMessage newNMVFReplicaActivateReply(int sequence) {
        return new NdmpdMessageVFReplicaActivateReply(sequence, vfmanager, this.input, this.output);
    }

    protected NdmpdMessage newNMVFReplicaRestoreReply(int sequence) {
        return new NdmpdMessageVFReplicaRestoreReply(sequence, vfmanager, this.input, this.output);
    }
}
