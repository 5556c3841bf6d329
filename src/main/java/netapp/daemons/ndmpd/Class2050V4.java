/*
 * Adds SAN operations to the Class2050V3 handler. The constructor creates a per-session
 * SANManager, and each LUN and igroup factory hands it, with the streams and the request's
 * sequence number, to a new reply object. Three snapshot factories use scmanager from the
 * superclass chain instead. cleanup lets the superclass chain release its managers before
 * sanmanager is released and cleared.
 */
package netapp.daemons.ndmpd;

class Class2050V4
    extends Class2050V3
{
    /**
     * Private to this class, so it is a separate field from the session_id in Class2050V3, though
     * it holds the same value.
     */
    private int session_id;
    private SANManager    sanmanager;

    public Class2050V4(NdmpdData iData,
			NdmpdMover iMover,
			NdmpdInput iInput,
			NdmpdOutput iOutput,
			int sessionid)
        throws Exception
    {
        super(iData, iMover, iInput, iOutput, sessionid);

        session_id = sessionid;

        // Built after every superclass manager, so a failure in the superclass constructors leaves
        // no SANManager behind.
        sanmanager = new SANManager(sessionid);
    } 
    protected void cleanup ()
    {
	// The superclass chain is cleaned first, so smmanager is released before sanmanager.
	super.cleanup ();
	sanmanager.cleanup ();
	sanmanager = null;
    }
    
    protected NdmpdMessage newNMSnapIdToNameReply(int sequence)
    {
        return new NdmpdMessageSnapIdToNameReply(sequence,
                                                scmanager, 
                                                this.input, 
                                                this.output);
    }

    protected NdmpdMessage newNMSnapNameToIdReply(int sequence)
    {
        return new NdmpdMessageSnapNameToIdReply(sequence, 
                                                scmanager, 
                                                this.input, 
                                                this.output);
    }

    /**
     * Builds the V2 form of the qtree-contents reply.
     */
    protected NdmpdMessage newNMSnapGetQtreeContentsReply(int sequence)
    {
        return new NdmpdMessageSnapGetQtreeContentsV2Reply(sequence,
                                                scmanager, 
                                                this.input, 
                                                this.output);
    }
    /**
     * Every SAN factory shares the one sanmanager; after cleanup that reference is null and would
     * be passed on as null.
     */
    protected NdmpdMessage newNMSANLUNCreateFromFileReply(int sequence) 
    {
        return new NdmpdMessageLUNCreateFromFileReply(sequence,
                                                sanmanager,
                                                this.input,
                                                this.output);
    }  

    protected NdmpdMessage newNMSANLUNCreateFromSnapshotReply(int sequence) 
    {
        return new NdmpdMessageLUNCreateFromSnapshotReply(sequence,
                                                sanmanager,
                                                this.input,
                                                this.output);
    }
    protected NdmpdMessage newNMSANLUNMap(int sequence) {
        return new NdmpdMessageLUNMapReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSANLUNCreateBySize(int sequence) {
        return new NdmpdMessageLUNCreateBySizeReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSANLUNOffline(int sequence) {
        return new NdmpdMessageLUNOfflineReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSANLUNOnline(int sequence) {
        return new NdmpdMessageLUNOnlineReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSANIgroupCreate(int sequence) {
        return new NdmpdMessageIgroupCreateReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
    protected NdmpdMessage newNMSANIgroupAdd(int sequence) {
        return new NdmpdMessageIgroupAddReply(sequence, sanmanager, 
                                                this.input, this.output);
    }
}
