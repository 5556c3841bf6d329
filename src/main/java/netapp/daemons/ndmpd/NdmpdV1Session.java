/*
 * Turns each incoming message of one session into a reply object, and owns a snapshot manager for
 * that session. processMessage first rejects anything that is not a request. It then switches on
 * the method code and calls a protected factory. The factory wraps the request's sequence number
 * into a new reply, and for some operations it also passes the snapshot manager, the session id or
 * the inherited input and output. Only a small group of factories build a working reply; most,
 * like the default branch, answer with an invalid-header reply that echoes the method code. The
 * constructor creates the snapshot manager and cleanup releases it, so cleanup belongs after the
 * last message that needs it.
 */
package netapp.daemons.ndmpd;

/**
 * The constructor passes all its collaborators up to ExtClass. The factories below read the
 * inherited input and output, while the data and mover objects are not touched directly in this
 * class.
 */
class NdmpdV1Session extends ExtClass {

    /**
     * Forwards the five arguments to the superclass, then records the session id and builds the
     * snapshot manager from it. Any exception from the superclass constructor or from SCManager
     * propagates through the declared throws clause, and no session object is produced.
     */
    public NdmpdV1Session(NdmpdData ndatanew, NdmpdMover nmovernew, NdmpdInput ninputnew, NdmpdOutput noutputnew, int session_id_new) throws Exception {
        super(ndatanew, nmovernew, ninputnew, noutputnew, session_id_new);

        // This assignment must come before the next line, because SCManager is built from this
        // field; reading it any earlier would give Java's default value 0 instead of the real
        // session id.
        this.session_id = session_id_new;
        // One manager per session: every snapshot factory below that takes a manager receives this
        // same instance, so state it keeps is shared across all requests on the session.
        scmanager = new SCManager(session_id);
    }


    /**
     * Releases the snapshot manager and must run only once, after the last message that needs it.
     * Afterwards the field is null, so a later create, delete, recover, CDR-op-state, dir-list or
     * qtree request would hand null to its reply constructor, and a second cleanup call would
     * dereference null at the next line.
     */
    protected void cleanup() {
        scmanager.cleanup();
        // Dropping the reference lets the manager be reclaimed even while this session object
        // stays reachable.
        scmanager = null;
    }

    /**
     * Set in the constructor and cleared in cleanup. It is read only by the factories for create,
     * delete, recover, CDR op state, dir list and qtree contents; all other replies are built
     * without it.
     */
    protected SCManager scmanager;		/* For snapshot */

    /**
     * This class keeps its own copy of the id passed to the superclass; only
     * newNMUtilGetSessionReply reads it.
     */
    private int session_id;

    /**
     * Process an incoming message and return
     * the appropriate reply message.
     */
	public NdmpdMessage processMessage(NdmpdMessage m) 
	throws NdmpInternalException
	{
		// The first switch is a gate. Type 0 falls through to method dispatch, and any other type
		// throws before any reply object is built, so the caller gets an exception instead of a
		// reply.
		switch(m.getMsgtype()) {
			// Only requests go on to the method switch below; the break leaves this switch and
			// continues there.
			case 0:	// request message
				break;
			
			// A reply arriving on this side is treated as a protocol error. The message shows the
			// method code in hexadecimal via Integer.toHexString.
			case 1:	// reply message
				throw new NdmpInternalException( "Unexpected reply message received for method 0x" + 
												 Integer.toHexString(m.getMethod())    );
			// Any type other than 0 or 1, including negative values, lands here and is reported
			// with the same hexadecimal method code.
			default:
				throw new NdmpInternalException( "Received neither request nor reply message for method 0x" + 
											 Integer.toHexString(m.getMethod())    );
		} 
		
		// Process the various types of messages.
		switch (m.getMethod()) {
			// Java matches case labels by value, so the order of the cases does not matter, and
			// duplicate labels would not compile, so each code reaches exactly one factory. Codes
			// without a label, such as 542114578 or 542114330 through 542114335, fall to default.
			// Each factory receives only the sequence number from the request, never the message
			// itself.
			case 542114048:
			    // Example: a type-0 message with method 542114048 and sequence 7 skips both
			    // exceptions and returns a create reply built with sequence 7, the shared snapshot
			    // manager, input and output.
			    return newNMSnapCreateReply( m.getSequence() );

			case 542114049:
				return newNMSnapDeleteReply( m.getSequence() );
		   
			case 542114050:
				return newNMSnapRecoverReply( m.getSequence() );
		
			case 542114051:
				return newNMSnapRenameReply( m.getSequence() );
			
			case 542114052:
				return newNMSnapGetServerInfoReply( m.getSequence() );
			
			case 542114057:
				// Listed between 542114052 and 542114053 but matched by value like any other
				// label, so its position has no effect.
				return newNMSnapSetReserveReply( m.getSequence() );
		
			case 542114053:
				return newNMSnapGetSnapShotNamesReply( m.getSequence() );

			case 542114054:
				return newNMSnapGetSnapShotStateReply( m.getSequence() );
			
			case 542114055:
				return newNMSnapGetCDROpStateReply( m.getSequence() );
			
			case 542114056:
				return newNMSnapGetSnapShotPathReply( m.getSequence() );
			
			case 542114059:
				return newNMSnapSetScheduleReply( m.getSequence() );
			
			case 542114058:
				return newNMSnapGetReserveInfoReply( m.getSequence() );
			
			case 542114060:
				return newNMSnapGetScheduleInfoReply( m.getSequence() );
			
			case 542114061:
				return newNMSnapDirListReply( m.getSequence() );
			
			case 542114080:
				// 542114080 sits out of numeric order among the 5421140xx codes; routing is
				// unaffected.
				return newNMSnapGetQtreeContentsReply( m.getSequence() );
			
			case 542114062:
				// From here on, most factories return the same invalid-header reply the default
				// branch would build. Naming them separately lets a subclass override one
				// protected method to give that code a working reply.
				return newNMSnapIdToNameReply( m.getSequence() );
			
			case 542114063:
				return newNMSnapNameToIdReply( m.getSequence() );
			
			case 542114304:
				// This case and all the others up to 542114338 reach factories that only echo
				// their own code in an invalid-header reply.
				return newNMSMDefineRelationshipReply( m.getSequence() );
				
			case 542114305:
				return newNMSMStartRelationshipReply( m.getSequence() );

			case 542114306:
				return newNMSMModifyRelationshipReply( m.getSequence() );
			
			case 542114307:
				return newNMSMTransferUpdateReply( m.getSequence() );
			
			case 542114308:
				return newNMSMAbortTransferReply( m.getSequence() );
			
			case 542114309:
				return newNMSMQuiesceRelationshipReply( m.getSequence() );
					
			case 542114310:
				return newNMSMResumeRelationshipReply( m.getSequence() );
			
			case 542114311:
				return newNMSMBreakRelationshipReply( m.getSequence() );
				
			case 542114312:
				return newNMSMDeleteRelationshipReply( m.getSequence() );
				
			case 542114313:
				return newNMSMRestartRelationshipReply( m.getSequence() );
			
			case 542114314:
				return newNMSMReleaseRelationshipReply( m.getSequence() );
			
			case 542114315:
				return newNMSMMigrateRelationshipReply( m.getSequence() );
				
			case 542114316:
				return newNMSMDestinationsReply( m.getSequence() );
			
			case 542114317:
				return newNMSMStoreReply( m.getSequence() );
			
			case 542114318:
				return newNMSMContinueStoreReply( m.getSequence() );
			
			case 542114319:
				return newNMSMRetrieveReply( m.getSequence() );
			
			case 542114320:
				return newNMSMContinueRetrieveReply( m.getSequence() );
			
			case 542114321:
				return newNMSMRetrieveHeaderReply( m.getSequence() );
			
			case 542114322:
				return newNMSMGetVolumeMetadataReply( m.getSequence() );
			
			case 542114323:
				return newNMSMGetStatusReply( m.getSequence() );

			case 542114324:
				return newNMSMGetRelationshipStatusReply( m.getSequence() );
			
			case 542114325:
				return newNMSMGetAccessInfoReply( m.getSequence() );
			
			case 542114326:
				return newNMSMSetAccessInfoReply( m.getSequence() );
			
			case 542114327:
				return newNMSMGetInfoReply( m.getSequence() );
			
			case 542114328:
				return newNMSMGetDataAddrReply( m.getSequence() );
				
			case 542114329:
				return newNMSMDefineConnectionReply( m.getSequence() );

			case 542114336:
				return newNMSMModifyConnectionReply( m.getSequence() );

			case 542114337:
				return newNMSMDeleteConnectionReply( m.getSequence() );
			
			case 542114338:
				return newNMSMGetConnectionStatusReply( m.getSequence() );
				
			case 542115328:
				return newNMBackupSnapTakenEnableReply( m.getSequence() );
			
			case 542115329:
				return newNMBackupSnapTakenDisableReply( m.getSequence() );
			
			case 542115330:
				return newNMBackupSnapTakenEnabledStatusReply( m.getSequence() );

			case 542178560:
				// Together with the tape case below, this is one of only two non-snapshot codes
				// that get a working reply; this one also needs the session id.
				return newNMUtilGetSessionReply( m.getSequence() );
			
			case 542178561:
				return newNMTapeBreakReserveReply( m.getSequence() );
	
			case 542115072:
				return newNMBreCreateContextReply( m.getSequence() );
			
			case 542115073:
				return newNMBreDeleteContextReply( m.getSequence() );
			
			case 542115074:
				return newNMBreFlushFileHistoryReply( m.getSequence() );
			
			case 542115075:
				return newNMBrePresetMoverReply( m.getSequence() );
			
			case 542115076:
				return newNMBreRestartBackupReply( m.getSequence() );
			
			case 542115077:
				return newNMBreGetServerInfoReply( m.getSequence() );
			
			case 542115078:
				return newNMBreGetContextListReply( m.getSequence() );

			case 542115079:
				return newNMBreGetPathInfoReply( m.getSequence() );
			
			case 542114560:
				return newNMSVSCreateRelationshipReply( m.getSequence() );
			
			case 542114561:
				return newNMSVSModifyRelationshipReply( m.getSequence() );
			
			case 542114562:
				return newNMSVSTransferBackupReply( m.getSequence() );
				
			case 542114563:
				return newNMSVSAbortTransferReply( m.getSequence() );
			
			case 542114564:
				return newNMSVSDeleteRelationshipReply( m.getSequence() );
			
			case 542114565:
				return newNMSVSRestartRelationshipReply( m.getSequence() );
			
			case 542114566:
				return newNMSVSSetSnapSchedReply( m.getSequence() );
							
			case 542114567:
				return newNMSVSGetSnapSchedReply( m.getSequence() );
			
			case 542114568:
				return newNMSVSDeleteSnapSchedReply( m.getSequence() );
			
			case 542114569:
				return newNMSVSCreateSnapReply( m.getSequence() );
						
			case 542114570:
				return newNMSVSGetStatusReply( m.getSequence() );
			
			case 542114571:
				return newNMSVSGetSnapStatusReply( m.getSequence() );
			
			case 542114572:
				return newNMSVSGetClientStatusReply( m.getSequence() );
			
			case 542114573:
				return newNMSVSGetAccessInfoReply( m.getSequence() );
				
			case 542114574:
				return newNMSVSSetAccessInfoReply( m.getSequence() );
			
			case 542114575:
				return newNMSVSGetInfoReply( m.getSequence() );			
							
			case 542114576:
				return newNMSVSAbortSnapReply( m.getSequence() );
			
			case 542114577:
				return newNMSVSReleaseRelReply( m.getSequence() );
				
			case 542114579:
				return newNMSVSInitiateBackupReply( m.getSequence() );
			
			case 542114580:
				return newNMSVSExpireBackupReply( m.getSequence() );
			
			case 542114581:
				return newNMSVSGetBackupInfoReply( m.getSequence() );
			
			case 542114582:
				return newNMSVSGetBackupSnapListReply( m.getSequence() );
			
			case 542114583:
				return newNMSVSGetBackupSnapInfoReply( m.getSequence() );		
				
			case 542114584:
				return newNMSVSGetLastBackupReply( m.getSequence() );		
		
			case 542114816:
				return newNMSVPSetSnapSchedReply( m.getSequence() );
					
			case 542114817:
				return newNMSVPGetSnapSchedReply( m.getSequence() );
			
			case 542114818:
				return newNMSVPGetSnapStatusReply( m.getSequence() );	
			
			case 542114819:
				return newNMSVPDeleteSnapSchedReply( m.getSequence() );
			
			case 542114820:
				return newNMSVPCreateSnapReply( m.getSequence() );
			
			case 542114821:
				return newNMSVPGetStatusReply( m.getSequence() );
			
			case 542114822:
				return newNMSVPAbortTransferReply( m.getSequence() );
				
			case 542114823:
				return newNMSVPRecoverBackupReply( m.getSequence() );
			
			case 542114824:
				return newNMSVPReleaseRelReply( m.getSequence() );
			
			case 542114825:
				return newNMSVPGetAccessInfoReply( m.getSequence() );	
				
			case 542114826:
				return newNMSVPSetAccessInfoReply( m.getSequence() );	
			
			case 542114827:
				return newNMSVPGetInfoReply( m.getSequence() );
							
			case 542115840:
				return newNMFSUtilGetNfsMountPointPathReply( m.getSequence() );
			
			case 542115841:
				return newNMFSUtilGetCifsSharePathReply( m.getSequence() );
			
			case 542115842:
				return newNMFSUtilGetLicenseInfoReply( m.getSequence() );
			
			case 542115843:
				return newNMFSUtilGetWormInfoReply( m.getSequence() );

			case 542115844:
				return newNMFSUtilSnapDirListReply( m.getSequence() );
				
			case 542115584:
				return newNMVFGetVFilerInfoReply( m.getSequence() );
				
			case 542115585:
				return newNMVFGetResourceInfoReply( m.getSequence() );
						
			case 542115586:
				return newNMVFSetReplicaConfigReply( m.getSequence() );
			
			case 542115587:
				return newNMVFDeleteReplicaConfigReply( m.getSequence() );
					
			case 542115588:
				return newNMVFReplicaActivateReply( m.getSequence() );
				
			case 542115589:
				return newNMVFReplicaRestoreReply( m.getSequence() );	
						
			case 542116096:
				return newNMSANLUNCreateFromFileReply( m.getSequence() );
						
			case 542116097:
				return newNMSANLUNCreateFromSnapshotReply( m.getSequence() );
		
			case 542116098 :
				// The SAN factories are named without the Reply suffix, but like the others they
				// return an invalid-header reply for the matching code.
				return newNMSANLUNCreateBySize( m.getSequence() );
				
			case 542116099:
				return  newNMSANLUNMap( m.getSequence() );
			
			case 542116100:
				return  newNMSANLUNOffline( m.getSequence() );
				
			case 542116101:
				return newNMSANLUNOnline( m.getSequence() );
				
			case 542116352:
				return newNMSANIgroupCreate( m.getSequence() );
				
			case 542116353:
				return newNMSANIgroupAdd( m.getSequence() );
				
			// Unknown codes are answered, not thrown. Example: method 542114578 with sequence 9
			// returns an invalid-header reply carrying 9 and 542114578, and the session keeps
			// running.
			default:
				return newNMInvalidHeaderMessageReply( m.getSequence(), 
													   m.getMethod() );
		}
	}
    
    /**
     * A new reply is constructed on each call, and nothing is cached between requests. This one
     * and the next two also need the snapshot manager, so they depend on cleanup not having run
     * yet.
     */
    protected NdmpdMessage newNMSnapCreateReply(int seq) {
    	return new NdmpdMessageSnapCreateReply( seq, scmanager, input, output );
    }
	
    protected NdmpdMessage newNMSnapDeleteReply(int seq) {
    	return new NdmpdMessageSnapDeleteReply( seq, scmanager, input, output );    
    }
    
    protected NdmpdMessage newNMSnapRecoverReply(int seq) {
    	return new NdmpdMessageSnapRecoverReply( seq, scmanager, input, output );
    }
    
	protected NdmpdMessage newNMSnapRenameReply(int seq) {
    	// Rename is built from the sequence, input and output only; the snapshot manager is not
    	// passed even though the neighbouring create, delete and recover factories receive it.
    	return new NdmpdMessageSnapRenameReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapGetServerInfoReply(int seq) {
    	// Like rename, this and the factories through newNMSnapGetScheduleInfoReply, except the
    	// CDR-op-state one, need only the input and output channels.
    	return new NdmpdMessageSnapGetServerInfoReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapSetReserveReply(int seq) {
    	return new NdmpdMessageSnapSetReserveReply( seq, input, output ); 
    }
    
	protected NdmpdMessage newNMSnapGetSnapShotNamesReply(int seq) {
    	return new NdmpdMessageSnapGetSnapShotNamesReply( seq, input, output );
    }

	protected NdmpdMessage newNMSnapGetSnapShotStateReply(int seq) {
    	return new NdmpdMessageSnapGetSnapShotStateReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapGetCDROpStateReply(int seq) {
    	// One of the six factories that pass scmanager; after cleanup it would receive null.
    	return new NdmpdMessageSnapGetCDROpStateReply( seq, scmanager, input, output );
    }
    
    protected NdmpdMessage newNMSnapGetSnapShotPathReply(int seq) {
    	return new NdmpdMessageSnapGetSnapShotPathReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapSetScheduleReply( int seq) {
    	return new NdmpdMessageSnapSetScheduleReply( seq, input, output );
    }
  
    protected NdmpdMessage newNMSnapGetReserveInfoReply(int seq) {
    	return new NdmpdMessageSnapGetReserveInfoReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapGetScheduleInfoReply(int seq) {
    	return new NdmpdMessageSnapGetScheduleInfoReply( seq, input, output );
    }
    
    protected NdmpdMessage newNMSnapDirListReply(int seq) {
    	// Unlike every other snapshot factory, this one passes a literal 1 ahead of the sequence
    	// number; the value goes to the constructor unchanged.
    	return new NdmpdMessageSnapDirListReply( 1, seq, scmanager, input, output );
    }
    
    protected NdmpdMessage newNMSnapGetQtreeContentsReply(int seq) {
    	// Uses the V1-named qtree reply class and, like dir list, passes the shared snapshot
    	// manager.
    	return new NdmpdMessageSnapGetQtreeContentsV1Reply( seq, scmanager, input, output );
    }

    protected NdmpdMessage newNMSnapIdToNameReply(int seq) {
    	// The code passed is the same constant the switch matched, so the reply echoes the method
    	// the peer sent; only output is given, because no request data is read.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114062, output);
    }
    
    protected NdmpdMessage newNMSnapNameToIdReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114063, output);
    }
    
    protected NdmpdMessage newNMSMDefineRelationshipReply(int seq) {
    	// Every relationship factory from here through newNMSMGetConnectionStatusReply repeats
    	// this pattern with its own code; each constant must stay equal to its case label, or the
    	// peer would see a different method echoed back.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114304, output);
    }
  
    protected NdmpdMessage newNMSMStartRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114305, output);
    }
    
    protected NdmpdMessage newNMSMModifyRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114306, output);
    }
   
    protected NdmpdMessage newNMSMTransferUpdateReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114307, output);
    }
    
    protected NdmpdMessage newNMSMAbortTransferReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114308, output);
    }
 
    protected NdmpdMessage newNMSMQuiesceRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114309, output);
    }
  
    protected NdmpdMessage newNMSMResumeRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114310, output);
    }
   
    protected NdmpdMessage newNMSMBreakRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114311, output);
    }
   
    protected NdmpdMessage newNMSMDeleteRelationshipReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114312, output);
    }
  
    protected NdmpdMessage newNMSMRestartRelationshipReply( int seq ) {	
    	// The extra spaces inside the parentheses change nothing; the reply is built exactly like
    	// its neighbours'.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114313, output );
    }
    
    protected NdmpdMessage newNMSMReleaseRelationshipReply( int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114314, output);
    }
    
    protected NdmpdMessage newNMSMMigrateRelationshipReply( int seq ) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114315, output);
    }
    
    protected NdmpdMessage newNMSMDestinationsReply( int seq) {    
    	// Destinations has its own factory name, but the method code it echoes is still its case
    	// label.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114316, output );
    }
  
    protected NdmpdMessage newNMSMStoreReply( int seq ) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114317, output );
    }
 
    protected NdmpdMessage newNMSMContinueStoreReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114318, output );
    }
   
    protected NdmpdMessage newNMSMRetrieveReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114319, output );
    }
    
    protected NdmpdMessage newNMSMContinueRetrieveReply( int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114320, output );
    }
   
    protected NdmpdMessage newNMSMRetrieveHeaderReply( int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114321, output);
    }
   
    protected NdmpdMessage newNMSMGetVolumeMetadataReply( int seq) {	
    	// Volume-metadata requests are answered without reading input; any body the peer sent is
    	// not consumed here.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114322, output );
    }

    protected NdmpdMessage newNMSMGetStatusReply( int seq ) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114323, output );
    }
   
    protected NdmpdMessage newNMSMGetRelationshipStatusReply( int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114324, output );
    }
   
    protected NdmpdMessage newNMSMGetAccessInfoReply(int seq) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114325, output );
    }
   
    protected NdmpdMessage newNMSMSetAccessInfoReply( int seq ) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114326, output );
    }
 
    protected NdmpdMessage newNMSMGetInfoReply( int seq ) {	
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114327, output );
    }
    
    protected NdmpdMessage newNMSMGetDataAddrReply( int seq ) {	
    	// Returns an invalid-header reply for this data-address code, the same reply default would
    	// give.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114328, output );
    }
 
    protected NdmpdMessage newNMSMDefineConnectionReply(int seq) {
    	// The connection codes jump from 542114329 to 542114336; the values in between have no
    	// factory and reach default.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114329, output );
    }

    protected NdmpdMessage newNMSMModifyConnectionReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114336, output );
    }

    protected NdmpdMessage newNMSMDeleteConnectionReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114337, output );
    }
   
    protected NdmpdMessage newNMSMGetConnectionStatusReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542114338, output );
    }
    
    protected NdmpdMessage newNMBackupSnapTakenEnableReply(int seq) {
    	// The three backup-snapshot factories reject their codes in the same way, with output as
    	// the only channel used.
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542115328, output );
    }
  
    protected NdmpdMessage newNMBackupSnapTakenDisableReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542115329, output );
    }
   
    protected NdmpdMessage newNMBackupSnapTakenEnabledStatusReply(int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply(seq, 
    	542115330, output );
    }

    protected NdmpdMessage newNMUtilGetSessionReply(int seq) {
    	// The only factory that reads session_id. It passes the id captured in the constructor,
    	// which is also the id the snapshot manager was built with.
    	return new NdmpdMessageUtilGetSessionReply( seq, input, output, session_id );
    }
    
    protected NdmpdMessage newNMTapeBreakReserveReply( int seq ) {
    	// Builds a working tape reply from the sequence, input and output; the snapshot manager
    	// and session id are not involved.
    	return new NdmpdMessageTapeBreakReserveReply( seq, input, output );
    }
    
	protected NdmpdMessage newNMBreCreateContextReply(int seq) {
		// The eight context and backup-restart factories through newNMBreGetPathInfoReply all
		// answer with an invalid-header reply that echoes their own code.
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115072, output );
	}
	
	protected NdmpdMessage newNMBreDeleteContextReply(int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115073, output );
	}
	
	protected NdmpdMessage newNMBreFlushFileHistoryReply( int seq) {
		// A flush request produces no other side effect here; only the reply object is created.
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115074, output );
	}

	protected NdmpdMessage newNMBrePresetMoverReply( int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115075, output );
	}

	protected NdmpdMessage newNMBreRestartBackupReply( int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115076, output );
	}
	
	protected NdmpdMessage newNMBreGetServerInfoReply( int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115077, output );
	}

	protected NdmpdMessage newNMBreGetContextListReply( int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115078, output );
	}
	
	protected NdmpdMessage newNMBreGetPathInfoReply( int seq) {
		return new NdmpdMessageInvalidHeaderMessageReply( seq,
		542115079, output );
	}
	
	protected NdmpdMessage newNMSVSCreateRelationshipReply( int seq) {
    	// Each factory from here through newNMSVSGetLastBackupReply builds an invalid-header reply
    	// for its own code.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114560, output );
    }

	protected NdmpdMessage newNMSVSModifyRelationshipReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114561, output );
    }

	protected NdmpdMessage newNMSVSTransferBackupReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114562, output );
    }

	protected NdmpdMessage newNMSVSAbortTransferReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114563, output );
    }

	protected NdmpdMessage newNMSVSDeleteRelationshipReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114564, output );
    }

	protected NdmpdMessage newNMSVSRestartRelationshipReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114565, output );
    }

	protected NdmpdMessage newNMSVSSetSnapSchedReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114566, output );
    }

	protected NdmpdMessage newNMSVSGetSnapSchedReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114567, output );
    }

	protected NdmpdMessage newNMSVSDeleteSnapSchedReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114568, output );
    }

	protected NdmpdMessage newNMSVSCreateSnapReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114569, output );
    }

	protected NdmpdMessage newNMSVSGetStatusReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114570, output );
    }

	protected NdmpdMessage newNMSVSGetSnapStatusReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114571, output );
    }

	protected NdmpdMessage newNMSVSGetClientStatusReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114572, output );
    }

	protected NdmpdMessage newNMSVSGetAccessInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114573, output );
    }

	protected NdmpdMessage newNMSVSSetAccessInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114574, output );
    }

	protected NdmpdMessage newNMSVSGetInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114575, output );
    }

	protected NdmpdMessage newNMSVSAbortSnapReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114576, output );
    }

	protected NdmpdMessage newNMSVSReleaseRelReply( int seq ) {
    	// The next factory jumps to 542114579 because 542114578 has no case label; that code is
    	// answered by default instead.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114577, output );
    }

	protected NdmpdMessage newNMSVSInitiateBackupReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114579, output );
    }

	protected NdmpdMessage newNMSVSExpireBackupReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114580, output );
    }

	protected NdmpdMessage newNMSVSGetBackupInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114581, output );
    }

	protected NdmpdMessage newNMSVSGetBackupSnapListReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114582, output );
    }

	protected NdmpdMessage newNMSVSGetBackupSnapInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114583, output );
    }

	protected NdmpdMessage newNMSVSGetLastBackupReply( int seq) {
    	// The last code in this run is 542114584; the next run begins at 542114816.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114584, output );
    }
	
	protected NdmpdMessage newNMSVPSetSnapSchedReply( int seq ) {
    	// The schedule, status, transfer, recover and access factories through
    	// newNMSVPGetInfoReply all return an invalid-header reply.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114816, output );
    }
    
	protected NdmpdMessage newNMSVPGetSnapSchedReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114817, output );
    }

	protected NdmpdMessage newNMSVPGetSnapStatusReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114818, output );
    }

	protected NdmpdMessage newNMSVPDeleteSnapSchedReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114819, output );
    }

	protected NdmpdMessage newNMSVPCreateSnapReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114820, output );
    }

	protected NdmpdMessage newNMSVPGetStatusReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114821, output );
    }

	protected NdmpdMessage newNMSVPAbortTransferReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114822, output );
    }

	protected NdmpdMessage newNMSVPRecoverBackupReply( int seq) {
    	// A recover-backup request is rejected here without touching the snapshot manager, unlike
    	// the snapshot recover factory near the top.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114823, output );
    }

	protected NdmpdMessage newNMSVPReleaseRelReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114824, output );
    }

	protected NdmpdMessage newNMSVPGetAccessInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114825, output );
    }

	protected NdmpdMessage newNMSVPSetAccessInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114826, output );
    }

	protected NdmpdMessage newNMSVPGetInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542114827, output );
    }
     	
	protected NdmpdMessage newNMFSUtilGetNfsMountPointPathReply( int seq) {
    	// The file-system utility factories, codes 542115840 to 542115844, reject their requests
    	// with the matching code.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115840, output );
    }

	protected NdmpdMessage newNMFSUtilGetCifsSharePathReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115841, output );
    }

	protected NdmpdMessage newNMFSUtilGetLicenseInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115842, output );
    }

	protected NdmpdMessage newNMFSUtilGetWormInfoReply( int seq) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115843, output );
    }

	protected NdmpdMessage newNMFSUtilSnapDirListReply( int seq) {
    	// A different code from the snapshot dir-list factory, which builds a working reply; this
    	// one returns an invalid-header reply.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115844, output );
    }

	protected NdmpdMessage newNMVFGetVFilerInfoReply( int seq) {
    	// The six factories for codes 542115584 through 542115589 all reply with an invalid
    	// header.
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115584, output );
    }

	protected NdmpdMessage newNMVFGetResourceInfoReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115585, output );
    }

	protected NdmpdMessage newNMVFSetReplicaConfigReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115586, output );
    }

	protected NdmpdMessage newNMVFDeleteReplicaConfigReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115587, output );
    }

	protected NdmpdMessage newNMVFReplicaActivateReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115588, output );
    }

	protected NdmpdMessage newNMVFReplicaRestoreReply( int seq ) {
    	return new NdmpdMessageInvalidHeaderMessageReply( seq,
    	542115589, output );
    }
    
	protected NdmpdMessage newNMSANLUNCreateFromFileReply( int seq) {
 	     // The SAN factories return the invalid-header reply for codes 542116096 to 542116101 and
 	     // 542116352 to 542116353.
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116096, output );
     }
 
 	protected NdmpdMessage newNMSANLUNCreateFromSnapshotReply( int seq) {
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116097, output );
  	}
  	
  	protected NdmpdMessage newNMSANLUNMap( int seq) {
 	     // The factory methods are declared in a different order from their cases, but each one
 	     // passes the code its own case matches, 542116099 here.
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116099, output );
 	}
 		
  	protected NdmpdMessage newNMSANLUNCreateBySize( int seq) {
 	     // Matches case 542116098, which is listed before the map code in the switch.
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116098, output );
 	}
 	
  	protected NdmpdMessage newNMSANLUNOffline( int seq) {
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116100, output );
 	}
  	
  	protected NdmpdMessage newNMSANLUNOnline( int seq) {
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116101, output );
   	}
  	
  	protected NdmpdMessage newNMSANIgroupCreate( int seq) {
 	     // The two group factories use codes 542116352 and 542116353, the last labels before the
 	     // default branch.
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116352, output );
  	}  		
  	
  	protected NdmpdMessage newNMSANIgroupAdd( int seq) {
 	     // The last factory; like the others it creates a fresh reply and sends nothing itself,
 	     // leaving delivery to whoever calls processMessage.
 	     return new NdmpdMessageInvalidHeaderMessageReply( seq,
 	     542116353, output );
  	}
}
