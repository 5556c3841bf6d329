/*
 * Answers a mover state query by writing one reply record built from the mover's current fields
 * and, in one case, the data side's byte count. Nothing is read from the request and nothing is
 * changed. The layout depends on the protocol version: the mode appears from version 4, the
 * connection address from version 3, and 64-bit counters are split into word pairs.
 */
package netapp.daemons.ndmpd;

import java.io.IOException;

class NdmpdMessageMoverGetStateReply extends NdmpdMessage {

    private int errcode;
    private NdmpdData ndmpdData;
    private NdmpdMover ndmpdMover;


    /**
     * Constructor.
     */
    protected NdmpdMessageMoverGetStateReply(
	int sequence, 
	NdmpdData ndmpdData, 
	NdmpdMover ndmpdMover,
	NdmpdInput input, 
	NdmpdOutput output)
    {
	super(sequence);
	this.method = 2560;
	this.name = "NDMP_MOVER_GET_STATE";
	this.ndmpdData = ndmpdData;
	this.ndmpdMover = ndmpdMover;
	this.input = input;
	this.output = output;
    }


    protected void readBody() throws IOException {}


    protected void execute() throws IOException {
	this.errcode = 0;
	// Read before taking the output lock; it is used only as the bytes-moved value in one
	// version-4 case.
	long dataWritten = ndmpdData.getBytesProcessed();

	synchronized(output) {
	    output.markStartRec();
	    writeHeader();
	    output.putLong(errcode);
	    // From version 4 the reply carries the mover mode before the state.
	    if (version > 3)
		output.putLong(ndmpdMover.getMode());
	    output.putLong(ndmpdMover.getState());
	    output.putLong(ndmpdMover.getPauseReason());
	    output.putLong(ndmpdMover.getHaltReason());
	    output.putLong(ndmpdMover.getRecordSize());
	    output.putLong(ndmpdMover.getRecordNum());
	    long bytesMoved;
	    long offset;
	    // From version 4, a local (type 0) connection in mode 1 reports the data side's processed
	    // count and every other case reports the mover's own count; below version 4 the mover's
	    // written count is used.
	    if (version > 3) {
		if ((ndmpdMover.getDataConnectionType() == 0) &&
		    (ndmpdMover.getMode() == 1)) {
		    bytesMoved = dataWritten;
		} else {
		    bytesMoved = ndmpdMover.getBytesMoved();
		}
	    } else {
		bytesMoved = ndmpdMover.getDataWritten();
	    }
	    // Each 64-bit value goes out as two 32-bit words, high then low, via NdmpCons.
	    output.putLong(NdmpCons.getHighByte(bytesMoved));
	    output.putLong(NdmpCons.getLowByte(bytesMoved));
	    if (version < 4)
		offset = ndmpdMover.getSeekPosition();
	    else
		offset = ndmpdMover.getSeekPositionV4();
	    output.putLong(NdmpCons.getHighByte(offset));
	    output.putLong(NdmpCons.getLowByte(offset));
	    long bytesLeftToRead = ndmpdMover.getBytesLeftToRead();
	    output.putLong(NdmpCons.getHighByte(bytesLeftToRead));
	    output.putLong(NdmpCons.getLowByte(bytesLeftToRead));

	    offset = ndmpdMover.getWindowOffset();
	    output.putLong(NdmpCons.getHighByte(offset));
	    output.putLong(NdmpCons.getLowByte(offset));
	    long windowLen = ndmpdMover.getWindowLen();
	    output.putLong(NdmpCons.getHighByte(windowLen));
	    output.putLong(NdmpCons.getLowByte(windowLen));

	    // Only from version 3 on is the connection address part of the reply, laid out according
	    // to the connection type.
	    if (version > 2) {
		output.putLong(ndmpdMover.getDataConnectionType());

		switch (ndmpdMover.getDataConnectionType()) {
		case 0:
		    break;
		case 1:
		    if (version > 3) {
			// >= NDMP Version 4
			output.putLong(1);
			output.putLong(ndmpdMover.getTcpIpAddr());
			output.putLong(ndmpdMover.getTcpPort());
			output.putLong(0);// empty addr_env
		    } else {            	      
			// < NDMP Version 4
			output.putLong(ndmpdMover.getTcpIpAddr());
			output.putLong(ndmpdMover.getTcpPort());
		    }
		    break;
		case 2:
		    output.putLong(ndmpdMover.getFcLoopId());
		    break;
		case 3:
		    output.putBytes(ndmpdMover.getIpcCommData());
		    break;
		}
	    }
	    
	    output.markEndRec();
	}
    }


    protected void writeLog(NdmpDebug logger) {
	logger.println(30, "Error code: " + 
		       NdmpCons.ErrStrings[errcode]);
	logger.println(70, "Record number: " + 
		       ndmpdMover.getRecordNum());
	logger.println(30, "Mover state: " + 
		       NdmpCons.MoverState[ndmpdMover.getState()]);
    }
}
