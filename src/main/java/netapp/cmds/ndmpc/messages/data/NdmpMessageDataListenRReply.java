package netapp.cmds.ndmpc.messages.data;

import java.io.IOException;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

/**
 * Listen reply. After the header comes the connection type and then an address whose shape depends
 * on that type.
 */
public class NdmpMessageDataListenRReply extends NdmpMessageDataReply {
	public int dataConnectionType;
    public int tcpIpAddr;
    public short tcpPort;

    public NdmpMessageDataListenRReply() {
		super();
    }

    /**
     * tcpPort is left at 0. Only read sets it.
     */
    public NdmpMessageDataListenRReply(int dataConnectionType,
			 int tcpIpAddr) {
		super();

		this.dataConnectionType = dataConnectionType;
		this.tcpIpAddr = tcpIpAddr;
	}

	/////////////////////////////////////////////////////
	// because it is reply, only need following read()
	/////////////////////////////////////////////////////

	public void read(NdmpInput ndmpInputStream) throws IOException {
		// The header must be read before the type word, because the fields follow it on the wire.
		super.read(ndmpInputStream);
		this.dataConnectionType = ndmpInputStream.getLong(); //dataConnType

		switch(this.dataConnectionType) {
			//the response address corresponds to the connection type
			case 1: // TCP/IP
				this.tcpIpAddr = ndmpInputStream.getLong();
    	   		this.tcpPort = ndmpInputStream.getShort();
    	   		break;

    	   	// The local and fibre channel addresses are read and dropped so the stream stays
    	   	// aligned. For other types, nothing more is consumed.
    	   	case 2: // local address, skipped
		   		ndmpInputStream.getLong();
		   		break;

    	   	case 3: // fibre channel address, skipped
		   		ndmpInputStream.getBytes();
		   		break;
		}
	}

	public void write(NdmpOutput ndmpOutputStream ) throws IOException {
		//leave it blank as it's for reply
	}

    public void writeLog(NdmpDebugLog log) {
    	log.println(50, "Data Listen Reply Connection Type: "+dataConnectionType);
    	
		// Only a TCP/IP address is kept, so only that type logs one.
		switch(dataConnectionType) {
			//the response address corresponds to the connection type
			case 1: // TCP/IP
				log.println(50, "Data Listen, Tcp-ip Addr "+tcpIpAddr+"\t Tcp-ipPort "+tcpPort);
				break;
	    }
    	
    	super.writeLog(log);
    }


}
