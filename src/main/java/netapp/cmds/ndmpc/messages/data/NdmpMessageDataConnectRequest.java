package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * Data connect request. The body is the connection type and, for TCP/IP only, the address and
 * port.
 */
public class NdmpMessageDataConnectRequest extends NdmpMessageData {
	protected int dataConnectionType;
	private int tcpIpAddr;
	private short tcpPort;
	
	public NdmpMessageDataConnectRequest() {
		// With type -1, write emits only the type word, because no case below matches.
		this.dataConnectionType = -1;
		this.tcpIpAddr = 0;
		this.tcpPort = 0;
	}
	
	public NdmpMessageDataConnectRequest(int dataConnectionType,
            							 int tcpIpAddr,
            							 short tcpPort){
		this.dataConnectionType = dataConnectionType;
		this.tcpIpAddr = tcpIpAddr;
		this.tcpPort = tcpPort;
	}
	
	  /**
	   * this method writes an NdmpMessageDataConnectRequest to the specified output stream
	   * 
	   * @param ndmpOutputStream the stream to which this NdmpMessage will be routed
	   */ 
	  public void write(NdmpOutput ndmpOutputStream) throws IOException{
	      	
      ndmpOutputStream.putLong(dataConnectionType);//dataConnType
	    
	    // Only type 1 carries an address: a 32-bit int and then a short port. Every other type
	    // sends just the type word.
	    switch(dataConnectionType)
	    {
	    case 1: // TCP/IP
	        	ndmpOutputStream.putLong(this.tcpIpAddr);
	        	ndmpOutputStream.putShort(this.tcpPort);
	            
	        	break;
	    }	    
	  }

	  /**
	   * Nothing is read for this request.
	   */
	  public void read(NdmpInput ndmpInputStream) throws IOException
	  {
		  //Do nothing
	  }

	  /**
	   * Writes testing information about this message to the specified log 
	   * 
	   * @param log The log the message information will be written to
	   */
	  public void writeLog(NdmpDebugLog log)
	  {
		  // The address and port are logged even when the type is not TCP/IP, so they show as the
		  // defaults of 0.
		  log.println(50, "Data Connection Type Req: "+dataConnectionType); 		  
		  log.println(50, "Data Connection Req Tcp-ip Addr: "+tcpIpAddr+"\t Tcp-Port: "+tcpPort+"\r\n");
	  }	
	
}
