/*
 * Holds one TCP endpoint: an IP word, a port and optional string properties, which both
 * constructors leave null.
 */
package netapp.cmds.ndmpc.messages.data.v4;

import java.util.Properties;

public class NdmpTcpAddress {

    public int ip_addr;
    public short port;
    public Properties addr_env;

    public NdmpTcpAddress( int ip_addr, short port ) {
	this.ip_addr = ip_addr;
	this.port = port;
	this.addr_env = null;
    }

    public NdmpTcpAddress() {
	ip_addr = 0;
	port = 0;
    }
	
}
