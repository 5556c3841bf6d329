package netapp.daemons.sntp;

import java.net.InetAddress;

/**
 * A receiver of the messages that arrive on an SNTP transport.
 */

public interface SntpXportClient {
	/**
	 * Callback from an SNTP transport; invoked upon a received message.
	 */
	public void upcall(SntpXport xport, InetAddress addr, int port, SntpMessage msg);
}
