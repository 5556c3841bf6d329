/*
 * Adapts the base time daemon to a clustered pair of nodes. Targets are built as
 * CfTimeDaemonTarget so the cluster keyword can stand for the partner node. Time from a cluster
 * target skips the base trust check, and nodes that are not the cluster master poll later.
 */
package netapp.daemons.cftimed;

import netapp.daemons.sntp.SntpMessage;
import netapp.daemons.sntp.SntpXport;
import netapp.daemons.sntp.SntpXportException;
import netapp.daemons.timed.TimeDaemon;
import netapp.daemons.timed.TimeDaemonOption;
import netapp.daemons.timed.TimeDaemonTarget;
import netapp.util.ONTAP;

public class CfTimeDaemon extends TimeDaemon {
	public static final String PARTNER_IP_ADDRESS = "127.0.0.2";
	public static final String CLUSTER_KEYWORD = "cluster";

	protected boolean timeTrusted(SntpMessage start_msg)
	{
	    // A target whose address is the literal cluster keyword is trusted outright; any other
	    // target goes through the base class check.
	    if (activeTarget_.addr().equals(CLUSTER_KEYWORD))
	    {
		return true;
	    }

	    return super.timeTrusted(start_msg);
	}

	public static void main(String[] args) {
		synchronized(lock) {
			TimeDaemon.main_(args, new CfTimeDaemonFactory());
		}
	}

	public TimeDaemonTarget optionToTarget(SntpXport sntpSocket, String traddr, int tridx, TimeDaemonOption[] option) throws SntpXportException 
	{
		return new CfTimeDaemonTarget(sntpSocket, traddr, tridx, option);
	}

	protected long getNextTimeout() {
		long to = super.getNextTimeout();
		// Only nodes that are not the master add scheduleSlopMsec_; for example, a base of 60000
		// with a slop of 500 gives 60500.
		if (!ONTAP.isCfMaster())
			to += scheduleSlopMsec_; 
		return to;
	}

	public String myName() {
		return "CfTimeDaemon";
	}

}
