/*
 * Decodes a data listen reply. After the base reply fields it reads a connection type and, for
 * type 1, a counted list of TCP addresses, each with an IP word, a port short and an optional
 * string environment. Type 0 carries no addresses and leaves connect_addr as it was, and any other
 * type is rejected. writeLog prints each address as a dotted quad and then hands off to the base
 * class.
 */
package netapp.cmds.ndmpc.messages.data.v4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageDataListenRReplyV4 extends NdmpMessageDataReply {

    public NdmpTcpAddress[]    connect_addr;
    public int 	   dataConnectionType;
    
    public NdmpMessageDataListenRReplyV4 () {}

    public NdmpMessageDataListenRReplyV4 (int dataConnectionType, NdmpTcpAddress[] connect_addr) {

	this.dataConnectionType = dataConnectionType;
	this.connect_addr = connect_addr;
    }

    public NdmpMessageDataListenRReplyV4 (int dataConnectionType, int ip_addr, short port) {
	this.dataConnectionType = dataConnectionType;
	this.connect_addr = new NdmpTcpAddress[1];
	this.connect_addr[0] = new NdmpTcpAddress (ip_addr, port);
    }

    public void	read (NdmpInput input) throws IOException {
	// The base reply fields come before the type on the stream, so this call must run first.
	super.read (input);
	dataConnectionType = input.getLong ();

	switch (dataConnectionType) {
	case 0:
	    break;
	case 1:
	    int count = input.getLong ();
	    // A negative count is rejected, and a count of zero yields an empty array.
	    if( count < 0 )
		throw new IOException ("Invalid address count: " + count);
	    List<NdmpTcpAddress> addrs = new ArrayList<NdmpTcpAddress>();
	    for( int i = 0; i < count; i++ ) {
		NdmpTcpAddress addr = new NdmpTcpAddress();
		addr.ip_addr = input.getLong ();
		addr.port    = input.getShort ();
		int addr_envSize = input.getLong();
		// Any non-zero size creates a Properties object, and a negative size leaves it empty
		// because the inner loop never runs. If a key repeats, the last value read is kept.
		if( 0 != addr_envSize ) {
		    addr.addr_env = new Properties();
		    Properties addr_env = addr.addr_env;
		    for( int j = 0; j < addr_envSize; j++ ) {
			String key = input.getString();
			String value = input.getString();
			addr_env.put(key, value);
		    }
		}		
		addrs.add(addr);
	    }
	    connect_addr = addrs.toArray(new NdmpTcpAddress[addrs.size()]);
	    break;
	default:
	    throw new IOException ("Invalid addr type used.");
	}
    }
    
    public void	write (NdmpOutput output) throws IOException {
    }

    public void	writeLog (NdmpDebugLog log) {
	String dbString = "Data Connection Type : " + dataConnectionType +
	    "\n\r\t\tThere are " + (connect_addr == null ? 0 : connect_addr.length) + " enteries for connect_addr ";
	for( int i = 0; connect_addr != null && i < connect_addr.length; i++ ) {
	    int ip_addr = connect_addr[i].ip_addr;
	    char byte1 = (char) (ip_addr & 0x000000ff);      
	    char byte2 = (char) (( ip_addr & 0x0000ff00) >> 8);      
	    char byte3 = (char) (( ip_addr & 0x00ff0000) >> 16);      
	    char byte4 = (char) (( ip_addr & 0xff000000) >>> 24);      
	    dbString += "\n\r\t\t Ip Addr = "+ connect_addr[i].ip_addr +" :  " + (int) byte1 + "." + 
		(int) byte2 + "." + (int) byte3 + "." + (int) byte4 + " \t Ip Port #" + connect_addr[i].port + "\n\r" +
		"\t\t Env Vars: " + ((connect_addr[i].addr_env == null) ? "" : (connect_addr[i].addr_env.toString()));
	}
	log.println (50 , dbString);
	super.writeLog (log);
    }
}
