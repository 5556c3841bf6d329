package netapp.daemons.ndmpd;

import java.io.IOException;

/**
 * This Class implements the NDMPD_SM_GET_VOLUME_METADATA message type
 */
class NdmpdMessageSMGetVolumeMetadataReply 
    extends NdmpdMessage 
{

    private int errcode = 0;
    private SMManager smmanager;
    private String volpath, vol_metadata, logString = null;
    private int rseq,logtype=0;
 
    /*
     * Return a new NdmpdMessageSMGetVolumeMetadataReply. 
     */
    protected NdmpdMessageSMGetVolumeMetadataReply(int rseq, SMManager smmanager, 
	NdmpdInput input, NdmpdOutput output) 
    {
	super(rseq);
	method = 542114322;
	name = "NDMP_SM_GET_VOLUME_METADATA";
	this.input = input;
	this.output = output;
	this.smmanager = smmanager;
	this.rseq = rseq;
    }

    /**
     * Reads the rest of the body of the message out of the stream.
     */
    protected void readBody() throws IOException {
	// Reading the path consumes the whole request body and leaves the input at the next message.
	volpath = input.getString();
    }

    /**
     * This method handles one unit of work based on the input 
     * parameters passed to it. It is called on by the server 
     * that processes each message
     */
    protected void execute() throws IOException {
	synchronized (output) {
	    output.markStartRec();
	    writeHeader();
	    
	    // The reply is the error code, the request sequence number and the metadata string, in
	    // that order, inside one record.
	    output.putLong(errcode);
	    output.putLong(rseq);
	    output.putString(vol_metadata);
	    output.markEndRec();
	}
    }
	
    /**
     * Writes the header information about this message to the
     * given stream only called when needed for debugging purposes.
     */
    protected void writeLog(NdmpDebug debug) {
	debug.println(30,
		      ("Error code: " + errcode));
    }
}
