/*
 * Specializes the version 2 reply handler for protocol version 3 by overriding the factory methods
 * that build a reply object for each incoming request. Every method takes the request's sequence
 * number and returns a message bound to the handler's output stream and, in most cases, its input
 * stream, passing the shared data or mover state where that reply takes it. Four slots, the
 * butype-attribute request and three data methods, instead return an invalid-header reply that
 * carries a fixed method code.
 */
package netapp.daemons.ndmpd;

class NdmpdReplyHandlerV3 extends NdmpdReplyHandlerV2
{
    
    public NdmpdReplyHandlerV3(
        NdmpdInput input,
        NdmpdOutput output,
        Ndmpd ndmpd,
        int sessionid)
        {
            super(input,output,ndmpd,sessionid);
            // Assigned after super() so it replaces any value the superclass constructor stored;
            // the version 4 subclass overwrites it again in the same way.
            version = 3;
        }
    protected NdmpdMessage newNMConfigGetHostInfoReply(int sequence)
    {
        return new NdmpdMessageConfigGetHostInfoV3Reply(sequence,input,output);
    }
    
    protected NdmpdMessage newNMConfigGetButypeAttrReply(int sequence)
    {
        // No config reply is built here: the result is an invalid-header reply carrying method
        // code 257, constructed without the input stream; the three data slots below follow the
        // same pattern with their own codes.
        return new NdmpdMessageInvalidHeaderMessageReply(sequence,
            257,output);
    }
    
    protected NdmpdMessage newNMConfigGetButypeInfoReply(int sequence)
    {
        return new NdmpdMessageConfigGetButypeInfoReply(sequence,ndmpdData,
            input,output);
        
    }
    
    protected NdmpdMessage newNMConfigGetFsInfoReply(int sequence)
    {
        return new NdmpdMessageConfigGetFsInfoReply(sequence,input,output);
    }
    
    protected NdmpdMessage newNMConfigGetTapeInfoReply(int sequence)
    {
        return new NdmpdMessageConfigGetTapeInfoReply(sequence,input,output);
    }
    
    protected NdmpdMessage newNMConfigGetScsiInfoReply(int sequence)
    {
        return new NdmpdMessageConfigGetScsiInfoReply(sequence,input,output);
    }
    
    protected NdmpdMessage newNMConfigGetServerInfoReply(int sequence,
        boolean fhAddFileSupported)
        {
            // The flag goes to the reply unchanged, so the caller decides whether file-history
            // add-file support is reported.
            return new NdmpdMessageConfigGetServerInfoReply(sequence,input,output,
                fhAddFileSupported);
        }
    
    protected NdmpdMessage newNMDataStartBackupReply(int sequence)
    {
        // The V3 backup and recover replies receive both the shared data and mover objects; the
        // version 4 handler overrides both with V4 reply classes.
        return new NdmpdMessageDataStartBackupV3Reply(sequence,ndmpdData,
            ndmpdMover,input,output);
    }
    
    protected NdmpdMessage newNMDataStartRecoverReply(int sequence)
    {
        return new NdmpdMessageDataStartRecoverV3Reply(sequence,ndmpdData,
            ndmpdMover,input,output);
    }
    
    protected NdmpdMessage newNMDataResvd1Reply(int sequence)
    {
        return new NdmpdMessageInvalidHeaderMessageReply(sequence,
            1029,
            output);
    }
    
    protected NdmpdMessage newNMDataResvd2Reply(int sequence)
    {
        return new NdmpdMessageInvalidHeaderMessageReply(sequence,
            1030,
            output);
    }
    
    protected NdmpdMessage newNMDataContinueReply(int sequence)
    {
        return new NdmpdMessageInvalidHeaderMessageReply(sequence,
            1032,
            output);
    }
    
    protected NdmpdMessage newNMDataListenReply(int sequence)
    {
        return new NdmpdMessageDataListenReply(sequence,ndmpdData,input,output);
    }
    
    protected NdmpdMessage newNMDataConnectReply(int sequence)
    {
        return new NdmpdMessageDataConnectReply(sequence,ndmpdData,ndmpdMover,
            input,output);
    }
    
    protected NdmpdMessage newNMMoverConnectReply(int sequence)
    {
        return new NdmpdMessageMoverConnectReply(sequence,ndmpdData,ndmpdMover,
            input,output);
    }
}
