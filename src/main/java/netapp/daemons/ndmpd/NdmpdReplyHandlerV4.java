/*
 * Extends the version 3 handler for protocol version 4 with per-message sequence checking and
 * routing of vendor extension requests. readMessage reads a header, checks its sequence number
 * against the session's server counter, then hands the message to pre-authentication handling, the
 * standard handler chain, or an extension handler built by a class factory for the vendor ID found
 * in the method's upper 16 bits. The chosen reply's body is read last, and decoding failures
 * become invalid-body replies. The data and mover setters forward to the factory so extension
 * handlers share the session's state, and cleanup releases the factory and resets the sequence
 * counter.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

import netapp.onc.rpc.XDRRMException;

class NdmpdReplyHandlerV4 extends NdmpdReplyHandlerV3
{
    /**
     * Builds extension handler objects per vendor and holds the data and mover objects passed
     * through the setters below.
     */
    private ExtClassFactory classFactory;
    /**
     * Per-vendor selected extension versions, shared with the set and get ext-list replies so a
     * version chosen there is the one used when routing extension messages.
     */
    private ExtVersion extVersion;
    
    public NdmpdReplyHandlerV4(
        NdmpdInput input, NdmpdOutput output, Ndmpd ndmpd, int sessionid)
        {
            super(input, output, ndmpd, sessionid);
            version = 4;
            classFactory = new ExtClassFactory();
            extVersion = new ExtVersion();
        }
    
    /**
     * Forwarded to the factory as well so extension handlers it creates later work on the same
     * data object as the standard handlers.
     */
    protected void setNdmpdData(NdmpdData ndmpdData) {
        super.setNdmpdData(ndmpdData);
        classFactory.setData(ndmpdData);
    }
    
    protected void setNdmpdMover(NdmpdMover mover) {
        super.setNdmpdMover(mover);
        classFactory.setMover(mover);
    }
    
    protected NdmpdMessage readMessage() throws IOException,
        NdmpInternalException
        {
            NdmpdMessage reply;
            NdmpdMessage msg = readHeader();
            int msgtype = msg.getMsgtype();
            int hdrCommand = msg.getMethod();
            int seqNum = 0;
            
            // sequence numbers are checked for everything but connect open
            if( hdrCommand != 2304 ) {
                // Only sessions whose version is above 3 are checked; older sessions leave seqNum
                // at 0 and never touch the counter.
                if( session.getVersion() > 3 ) {
                    seqNum = msg.getSequence();
                    int prevSessionSeqNum = session.getServerSequenceCounter();
                    if( seqNum != prevSessionSeqNum ) {
                        // On a mismatch the message is not dispatched: for message types other
                        // than 0 and 1, an unread fragment over 102400 bytes (100*1024) raises an
                        // IOException reporting a malformed packet, and anything smaller gets an
                        // invalid-sequence reply.
                        if( msgtype != 0
                        && msgtype != 1 ) {
                            int length = input.getFragUnread();
                            if( length > 100*1024 ) {
                                String msgBuf = "Malformed NDMP Packet received on NDMP Port. "
                                    + "Closing the connection.";
                                IOException iox = new IOException(msgBuf);
                                throw iox;
                            }
                        }
                        // Returned before the body-reading step at the end of this method, so
                        // readBody is not called for it here.
                        reply = newNMInvalidMessageSequenceReply(seqNum,
                            hdrCommand);
                        return reply;
                    }
                    // The session's server sequence counter is updated only when the number
                    // matched.
                    session.setServerSequenceCounter();
                }
            }
            
            // Upper 16 bits of the method code; e.g. method 0x12340005 gives vendorId 0x1234,
            // while a method with those bits zero gives 0 and takes the standard path.
            int vendorId = (msg.getMethod()>>16)&(0x0000FFFF);
            // Until the data object reports authentication, every message goes through pre-auth
            // processing whatever its vendor ID.
            if( !ndmpdData.getAuthenticated() ) {
                reply = processPreAuthMsg(msg);
            } else if( 0 == vendorId ) {
                // The exempt method skipped the sequence check above, so for sessions above
                // version 3 its counter update happens here instead, once authenticated.
                if( hdrCommand == 2304
                && session.getVersion() > 3 ) {
                    session.setServerSequenceCounter();
                }
                reply = super.processMessage(msg);
            } else {
                extVersion.extSet = true;
                
                try {
                    // The selected version for this vendor decides which extension class the
                    // factory returns, keyed by the vendor ID as a hex string (0x1234 becomes
                    // "1234"); the same version is stamped on the reply as a short.
                    int selVersion = extVersion.getVersion(vendorId);
                    reply = classFactory.getExtClass(Integer.toHexString(vendorId),
                        selVersion,
                        sessionid,
                        ndmpdData,
                        ndmpdMover,
                        input,
                        output).processMessage(msg);
                    reply.setExtVersion((short)extVersion.getVersion(vendorId));
                    // For this one method code the reply is cast to the tape break-reserve reply
                    // and given the session's tape device, which the factory call does not
                    // receive.
                    if (msg.getMethod() ==
                        542178561) {
                        NdmpdMessageTapeBreakReserveReply tmp =
                            (NdmpdMessageTapeBreakReserveReply)reply;
                        tmp.setDevice(ndmpdTape);
                    }
                }catch (ClassNotFoundException cnf){
                    reply = newNMInvalidHeaderMessageReply(msg.getSequence(),
                        msg.getMethod());
                }
            }
            
            try {
                // Every path reaching here, including invalid-header replies, gets the handler's
                // version and then reads its body; an XDR decoding error or running out of memory
                // while reading replaces the reply with an invalid-body reply, the latter with no
                // exception attached.
                reply.setVersion(version);
                reply.readBody();
            } catch(XDRRMException e) {
                reply = newNMInvalidBodyMessageReply(msg.getSequence(),
                    msg.getMethod(), e);
            }
            catch(OutOfMemoryError e) {
                reply = newNMInvalidBodyMessageReply(msg.getSequence(),
                    msg.getMethod(), null);
            }
            
            return reply;
        }
    
    protected void cleanup() {
        // Extension state is released first; the null check makes a repeated cleanup skip the
        // factory already released.
        extVersion.cleanup();
        if(null != classFactory) {
            classFactory.cleanup();
            classFactory = null;
        }
        
        // Resets the server sequence counter so checking starts over for later messages.
        session.resetServerSequenceCounter();
        return;
    }
    
    protected NdmpdMessage newNMConfigSetExtListReply(int sequence)
    {
        return new NdmpdMessageConfigSetExtListReply(sequence,input,output,
            extVersion);
    }
    
    
    protected NdmpdMessage newNMConfigGetExtListReply(int sequence)
    {
        return new NdmpdMessageConfigGetExtListReply(sequence,input,output,extVersion);
    }
    
    protected NdmpdMessage newNMInvalidMessageSequenceReply( int seqNum,
    int msgCmd) {
        return new NdmpdInvalidMessageSequenceReply( seqNum,msgCmd,output);
    }
    
    
    /**
     * Version 4 swaps in V4 backup and recover reply classes while keeping the same data and mover
     * arguments.
     */
    protected NdmpdMessage newNMDataStartBackupReply(int sequence)
    {
        return new NdmpdMessageDataStartBackupV4Reply(sequence,ndmpdData,
            ndmpdMover,input,output);
    }
    
    protected NdmpdMessage newNMDataStartRecoverReply(int sequence)
    {
        return new NdmpdMessageDataStartRecoverV4Reply(sequence,ndmpdData,
            ndmpdMover,input,output);
    }
    
    protected NdmpdMessage newNMMoverConnectReply(int sequence)
    {
        // Unlike the V3 forms, the mover connect and listen replies here also receive the
        // session's tape object.
        return new NdmpdMessageMoverConnectReply(sequence,ndmpdData,ndmpdMover,
            ndmpdTape,input,output);
    }
    
    protected NdmpdMessage newNMMoverListenReply(int sequence)
    {
        return new NdmpdMessageMoverListenReply(sequence,ndmpdData,ndmpdMover,
            ndmpdTape,input,output);
    }
    
    protected NdmpdMessage newNMTapeWriteReply(int sequence)
    {
        // Tape write and read replies get the tape and mover objects but not the data object.
        return new NdmpdMessageTapeWriteReply(sequence,ndmpdTape,ndmpdMover,
            input,output);
    }
    
    protected NdmpdMessage newNMTapeReadReply(int sequence)
    {
        return new NdmpdMessageTapeReadReply(sequence,ndmpdTape,ndmpdMover,
            input,output);
    }
}
