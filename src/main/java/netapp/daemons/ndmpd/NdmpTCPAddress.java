package netapp.daemons.ndmpd;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An NDMP TCP address: an IP address, a port and an address environment.
 */
class NdmpTCPAddress {

	private int ipAddr;

	private int port;

	private Properties addrEnv;

	/**
	 * Method for filling the attributes of the TCPAdress with the XDR stream
	 * received from the NDMP client.
	 *
	 * @param ndmpdIn
	 *            The XDR stream received from the NDMP client.
	 * @throws IOException
	 */
	protected void fillStructure(NdmpdInput ndmpdIn) throws IOException {

		// Reads the IP address, the port, a pair count, then that many key and value strings. This
		// order must match writeOutput. A count of zero or less gives an empty environment.
		this.ipAddr = ndmpdIn.getLong();
		this.port = ndmpdIn.getLong();
		this.addrEnv = new Properties();

		int addrEnvNr = ndmpdIn.getLong();

		for (int i = 0; i < addrEnvNr; i++) {
			// A repeated key keeps the last value read.
			this.addrEnv.put(ndmpdIn.getString(), ndmpdIn.getString());
		}

	}

	/**
	 * Method for getting the ipAddr
	 *
	 * @return Returns the ipAddr of this address.
	 */
	protected int getIpAddr() {
		return this.ipAddr;
	}

	/**
	 * Method for setting the ipAddr of this address
	 *
	 * @param ipAddr
	 *            The ipAddr to set.
	 */
	protected void setIpAddr(int ipAddr) {
		this.ipAddr = ipAddr;
	}

	/**
	 * Method for returning the port of this address
	 *
	 * @return Returns the port of this address
	 */
	protected int getPort() {
		return this.port;
	}

	/**
	 * Method for setting the port of this address
	 *
	 * @param port
	 *            The port to configure
	 */
	protected void setPort(int port) {
		this.port = port;
	}

	/**
	 * Method for returning the Address Environment associated to the TCP
	 * Address
	 *
	 * @return Returns the Properties class containig the Address Environment
	 *         attributes
	 */
	protected Properties getAddrEnv() {
		// Returns the live object, not a copy. It is null until fillStructure or setAddrEnv has
		// run.
		return this.addrEnv;
	}

	/**
	 * Method for setting the Address Environment Object associated to the TCP
	 * Address object.
	 *
	 * @param addrEnv
	 *            The addrEnv to set; null sets an empty environment.
	 */
	protected void setAddrEnv(Properties addrEnv) {
		if (addrEnv == null) {
			this.addrEnv = new Properties();
		} else {
			this.addrEnv = addrEnv;
		}
	}

	/**
	 * Method for getting the associated value of an attribute in the address
	 * environment.
	 *
	 * @param attribute
	 *            The name of the attribute we are interested in.
	 * @return Returns the value associated to the attribute parameter.
	 */
	protected String getEnvProperty(String attribute) {
		// Returns null for a missing attribute.
		return (String) this.addrEnv.get(attribute);
	}

	/**
	 * Method for writting the TCP Address structure to the XDR output stream
	 *
	 * @param ndmpdOut
	 * @throws IOException
	 */
	protected void writeOutput(NdmpdOutput ndmpdOut) throws IOException {

		// addrEnv must be set before this is called. Pairs are written in Hashtable key order,
		// which need not match the order they were read in.
		ndmpdOut.putLong(this.ipAddr);
		ndmpdOut.putLong(this.port);

		// write the number of propertis

		ndmpdOut.putLong(this.addrEnv.size());

		for (Enumeration keys = this.addrEnv.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			ndmpdOut.putString(key);
			ndmpdOut.putString(this.addrEnv.getProperty(key));
		}

	}

	/* class NdmpTCPAddress */
}
