/*
 * Resolves time-server names for the cluster daemon. The cluster keyword maps to the fixed partner
 * address, but only on a licensed cluster slave; every other name goes to the base resolver.
 */
package netapp.daemons.cftimed;

import java.net.InetAddress;
import java.net.UnknownHostException;

import netapp.daemons.sntp.SntpXport;
import netapp.daemons.timed.TimeDaemonOption;
import netapp.daemons.timed.TimeDaemonTarget;
import netapp.daemons.timed.TimedIgnoreHostException;
import netapp.util.ONTAP;

public class CfTimeDaemonTarget extends TimeDaemonTarget {
	public CfTimeDaemonTarget(SntpXport sntpSocket, String traddr, int tridx, TimeDaemonOption[] option) {
		super(sntpSocket, traddr, tridx, option);
	}

	public InetAddress getByName(String h) throws UnknownHostException, TimedIgnoreHostException {
		// On a node without the cluster license, or one that is not the slave, the keyword raises
		// TimedIgnoreHostException instead of returning an address.
		if (h.equals(CfTimeDaemon.CLUSTER_KEYWORD)) {  
			if (!ONTAP.isCf()) {  
				throw new TimedIgnoreHostException("Not licensed");
			} else if (!ONTAP.isCfSlave()) {  
				throw new TimedIgnoreHostException("I am not slave");
			} else
				return InetAddress.getByName(CfTimeDaemon.PARTNER_IP_ADDRESS);
		} else
			return super.getByName(h);
	}

	public boolean isExternal() { 
		// Only the cluster keyword target counts as internal; any real host name or address is
		// external.
		return !addr_.equals(CfTimeDaemon.CLUSTER_KEYWORD);
	}
}
