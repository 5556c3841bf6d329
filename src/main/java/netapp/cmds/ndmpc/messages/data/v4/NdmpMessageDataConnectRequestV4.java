/*
 * Serializes an outbound data-connect message. write puts the connection type word and, for type
 * 1, the address count, followed for each address by its IP word, port short, environment size and
 * key/value string pairs. writeLog renders the same addresses as dotted quads with their
 * environments. The constructors set the type and the addresses that both methods read.
 */
package netapp.cmds.ndmpc.messages.data.v4;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import netapp.cmds.ndmpc.debuglog.NdmpDebugLog;
import netapp.cmds.ndmpc.messages.NdmpMessageData;
import netapp.cmds.ndmpc.streams.NdmpInput;
import netapp.cmds.ndmpc.streams.NdmpOutput;

public class NdmpMessageDataConnectRequestV4 extends NdmpMessageData {

    protected  byte[]      comm_data;
    protected  NdmpTcpAddress[]    tcp_addr;
    
    private    int 	   dataConnectionType;

    public  NdmpMessageDataConnectRequestV4 () {}

    public  NdmpMessageDataConnectRequestV4 (int dataConnectionType, int ip_addr, short port) {
	this.dataConnectionType = dataConnectionType;
	this.tcp_addr = new NdmpTcpAddress[1];
	this.tcp_addr[0] = new NdmpTcpAddress (ip_addr, port);
    }

    public NdmpMessageDataConnectRequestV4 (int dataConnectionType, NdmpTcpAddress[] tcp_addr) {
	this.dataConnectionType = dataConnectionType;
	this.tcp_addr = tcp_addr;
	this.comm_data = null;
    }
        

    public void	read (NdmpInput input) throws IOException {
    }

    public void	write (NdmpOutput output) throws IOException {
	output.putLong (dataConnectionType);
	// Any type other than 1 throws, but only after the type word has already been put on the
	// stream.
	switch (dataConnectionType) {
	case 1:
	    output.putLong ( tcp_addr.length );
	    for( int i = 0; i < tcp_addr.length; i++ ) {
		output.putLong ( tcp_addr[i].ip_addr );
		output.putShort ( tcp_addr[i].port );
		// A null environment goes out as size zero, so no key/value pairs follow it for that
		// address.
		int addr_envSize = 0;
		if( null != tcp_addr[i].addr_env ) 
		    addr_envSize = tcp_addr[i].addr_env.size();

		output.putLong ( addr_envSize );
		if( 0 != addr_envSize ) {
		    // Pairs go out in Hashtable enumeration order, not insertion order, and a key that is
		    // not a String fails the cast.
		    Enumeration keys = tcp_addr[i].addr_env.keys();
		    Properties addr_env = tcp_addr[i].addr_env;
		    while( keys.hasMoreElements() ) {
			String key   = (String) keys.nextElement();
			String value = addr_env.getProperty(key);
			output.putString( key );
			output.putString( value );
		    }
		}
	    }
	    break;
	default:
	    throw new IOException ("Invalid addr type");
	}
    }
        

    public void writeLog (NdmpDebugLog log) {
	String dbString = "Data Connection Type : " + dataConnectionType +
	    "\n\r\t\tThere are " + tcp_addr.length + " enteries for tcp_addr ";
	for( int i = 0; i < tcp_addr.length; i++ ) {
	    int ip_addr = tcp_addr[i].ip_addr;
	    // The low byte is printed first, so ip_addr 0x04030201 logs as 1.2.3.4.
	    char byte1 = (char) (ip_addr & 0x000000ff);      
	    char byte2 = (char) (( ip_addr & 0x0000ff00) >> 8);      
	    char byte3 = (char) (( ip_addr & 0x00ff0000) >> 16);      
	    // The unsigned shift keeps the top byte in 0..255 even when the sign bit of ip_addr is
	    // set.
	    char byte4 = (char) (( ip_addr & 0xff000000) >>> 24);      
	    dbString += "\n\r\t\t Ip Addr = "+ tcp_addr[i].ip_addr +" :  " + (int) byte1 + "." + 
		(int) byte2 + "." + (int) byte3 + "." + (int) byte4 + " \t Ip Port #" + tcp_addr[i].port + "\n\r" +
		"\t\t Env Vars: " + ((tcp_addr[i].addr_env == null) ? "" : (tcp_addr[i].addr_env.toString()));
	}
	log.println (50 , dbString);
    }
}
