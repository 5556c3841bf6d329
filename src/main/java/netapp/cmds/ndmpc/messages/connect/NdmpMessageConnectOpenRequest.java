package netapp.cmds.ndmpc.messages.connect;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageConnectOpenRequest extends NdmpMessageData{

	/**
	 * The protocol version asked for, sent as a single short.
	 */
	protected short requestversion;
	
	public NdmpMessageConnectOpenRequest(){

		super();
		// -1 marks a version that was never set. write still sends it unchanged.
		this.requestversion = -1;
	}
	
	public NdmpMessageConnectOpenRequest(short requestVersion){
		super();
		this.requestversion = requestVersion; 
	}
	
	
	
/**
 * this method writes an NdmpMessageConnectOpenRequest to the specified output stream
 * 
 * @param ndmpOutputStream the stream to which this NdmpMessage will be routed
 */	
	public void write(NdmpOutput ndmpOutputStream) throws IOException{
		// The whole body is the one short. read must consume exactly the same.
		ndmpOutputStream.putShort(requestversion);
		}
	
	//read the requestVersion from the input stream
	public void read(NdmpInput ndmpInputStream) throws IOException {
	    requestversion = ndmpInputStream.getShort();
	}
	
	
	/**
	 * Writes testing information about this message to the specified log 
	 * 
	 * @param log The log the message information will be written to
	 */
	public void writeLog(NdmpDebugLog log) {
		log.println(50, "Request Version: "+requestversion);
	}

}
