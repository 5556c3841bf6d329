/*
 * Builds the reply message objects for BRE, snapshot-taken, SVS and SVP request types, on top of
 * the handling inherited from Class2050V1. Each factory method takes the request's message type
 * and returns a new reply bound to the session's input and output streams plus one shared state
 * object: the inherited ndmpdData (with ndmpdMover for two replies), or one of two per-session
 * managers. The managers are created in the constructor after the superclass is set up and
 * released in cleanup, so all SVS replies in a session share one manager and all SVP replies share
 * the other.
 */
package netapp.daemons.ndmpd;

/**
 * Class 2050 version 2
 */
class Class2050V2 extends Class2050V1
{
    public Class2050V2(NdmpdData ndmpdData, NdmpdMover ndmpdMover,
		       NdmpdInput input, NdmpdOutput output, int session_id) 
	throws Exception
    {
	// The superclass must be built first; only then are the session id stored and the managers
	// created.
	super(ndmpdData, ndmpdMover, input, output, session_id);
	// The id is kept in this class's own private field, and that stored value is what both
	// managers receive.
	this.session_id = session_id;
	svsmanager = new SVSManager(this.session_id);    
	svcmanager = new SVPManager(this.session_id);    
    } 
    
    /**
     * The superclass releases its resources first, then each manager, and finally both references
     * are dropped; after this the SVS and SVP factory methods would hand null managers to any new
     * reply, so cleanup has to be the last call made for a session.
     */
    protected void cleanup() {
	super.cleanup();
	svsmanager.cleanup();
	svcmanager.cleanup();
	
	svsmanager = null;
	svcmanager = null;
    }


    /**
     * This and the other BRE replies that take no mover receive only ndmpdData and the streams,
     * not a manager.
     */
    protected NdmpdMessage newNMBreCreateContextReply(int    msgType) {
	return new NdmpdMessageBreCreateContextReply(msgType, ndmpdData, input, output);
    }

    protected NdmpdMessage newNMBreDeleteContextReply(int    msgType) {
	return new NdmpdMessageBreDeleteContextReply(msgType, ndmpdData, input, output);
    }

    protected NdmpdMessage newNMBreFlushFileHistoryReply(int    msgType) {
	return new NdmpdMessageBreFlushFileHistoryReply(msgType, ndmpdData, input, output);
    }

    /**
     * Preset mover and restart backup are the only replies here that are given ndmpdMover in
     * addition to ndmpdData.
     */
    protected NdmpdMessage newNMBrePresetMoverReply(int    msgType) {
	return new NdmpdMessageBrePresetMoverReply(msgType, ndmpdData, ndmpdMover, input, output);
    }

    protected NdmpdMessage newNMBreRestartBackupReply(int    msgType) {
	return new NdmpdMessageBreRestartBackupReply(msgType, ndmpdData, ndmpdMover, input, output);
    }

    protected NdmpdMessage newNMBreGetServerInfoReply(int    msgType) {
	return new NdmpdMessageBreGetServerInfoReply(msgType, ndmpdData, input, output);
    }

    protected NdmpdMessage newNMBreGetContextListReply(int    msgType) {
	return new NdmpdMessageBreGetContextListReply(msgType, ndmpdData, input, output);
    }

    protected NdmpdMessage newNMBreGetPathInfoReply(int    msgType) {
	return new NdmpdMessageBreGetPathInfoReply(msgType, ndmpdData, input, output);
    }


    /**
     * The snapshot-taken replies take their arguments in a different order, streams first and
     * ndmpdData last, so calls must follow these constructors rather than the BRE ones.
     */
    protected NdmpdMessage newNMBackupSnapTakenEnableReply(int    msgType) {
	return new NdmpdMessageSnapTakenEnableReply(msgType, input,output,ndmpdData);
    }

    protected NdmpdMessage newNMBackupSnapTakenDisableReply(int    msgType) {
	return new NdmpdMessageSnapTakenDisableReply(msgType, input,output,ndmpdData);
    }

    protected NdmpdMessage newNMBackupSnapTakenEnabledStatusReply(int    msgType) {
	return new NdmpdMessageSnapTakenEnabledStatusReply(msgType, input,output,ndmpdData);
    }
    
    /**
     * Every SVS reply is built with the same svsmanager, so all SVS requests in a session operate
     * on one manager object.
     */
    protected NdmpdMessage newNMSVSCreateRelationshipReply(int    msgType) {
	return new NdmpdMessageSVSCreateRelationshipReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSModifyRelationshipReply(int    msgType) {
	return new NdmpdMessageSVSModifyRelationshipReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSTransferBackupReply(int    msgType) {
	return new NdmpdMessageSVSTransferBackupReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSAbortTransferReply(int    msgType) {
	return new NdmpdMessageSVSAbortTransferReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSDeleteRelationshipReply(int    msgType) {
	return new NdmpdMessageSVSDeleteRelationshipReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSRestartRelationshipReply(int    msgType) {
	return new NdmpdMessageSVSRestartRelationshipReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSSetSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVSSetSnapSchedReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVSGetSnapSchedReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSDeleteSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVSDeleteSnapSchedReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSCreateSnapReply(int    msgType) {
	return new NdmpdMessageSVSCreateSnapReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetStatusReply(int    msgType) {
	return new NdmpdMessageSVSGetStatusReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetSnapStatusReply(int    msgType) {
	return new NdmpdMessageSVSGetSnapStatusReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetClientStatusReply(int    msgType) {
	return new NdmpdMessageSVSGetClientStatusReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetAccessInfoReply(int    msgType) {
	return new NdmpdMessageSVSGetAccessInfoReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSSetAccessInfoReply(int    msgType) {
	return new NdmpdMessageSVSSetAccessInfoReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSGetInfoReply(int    msgType) {
	return new NdmpdMessageSVSGetInfoReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSAbortSnapReply(int    msgType) {
	return new NdmpdMessageSVSAbortSnapReply(msgType, svsmanager, input, output);
    }

    protected NdmpdMessage newNMSVSReleaseRelReply(int    msgType) {
	return new NdmpdMessageSVSReleaseRelReply(msgType, svsmanager, input, output);
    }

    /**
     * The SVP replies are wired the same way but to svcmanager; SVS and SVP replies never share a
     * manager.
     */
    protected NdmpdMessage newNMSVPSetSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVPSetSnapSchedReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPGetSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVPGetSnapSchedReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPGetSnapStatusReply(int    msgType) {
	return new NdmpdMessageSVPGetSnapStatusReply(msgType, svcmanager, input, output);
    }


    protected NdmpdMessage newNMSVPDeleteSnapSchedReply(int    msgType) {
	return new NdmpdMessageSVPDeleteSnapSchedReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPCreateSnapReply(int    msgType) {
	return new NdmpdMessageSVPCreateSnapReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPGetStatusReply(int    msgType) {
	return new NdmpdMessageSVPGetStatusReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPAbortTransferReply(int    msgType) {
	return new NdmpdMessageSVPAbortTransferReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPRecoverBackupReply(int    msgType) {
	return new NdmpdMessageSVPRecoverBackupReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPReleaseRelReply(int    msgType) {
	return new NdmpdMessageSVPReleaseRelReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPGetInfoReply(int    msgType) {
	return new NdmpdMessageSVPGetInfoReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPGetAccessInfoReply(int    msgType) {
	return new NdmpdMessageSVPGetAccessInfoReply(msgType, svcmanager, input, output);
    }

    protected NdmpdMessage newNMSVPSetAccessInfoReply(int    msgType) {
	return new NdmpdMessageSVPSetAccessInfoReply(msgType, svcmanager, input, output);
    }


    /**
     * Created per session in the constructor and set to null by cleanup.
     */
    private SVSManager svsmanager;
    /**
     * Holds the SVPManager that backs every SVP reply.
     */
    private SVPManager svcmanager;
    /**
     * Session id handed to both managers at construction.
     */
    private int session_id;
}
