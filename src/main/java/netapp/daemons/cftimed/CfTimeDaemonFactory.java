package netapp.daemons.cftimed;

import netapp.daemons.timed.TimeDaemon;
import netapp.daemons.timed.TimeDaemonFactory;

/**
 * Makes the cluster-failover time daemon.
 */
public class CfTimeDaemonFactory extends TimeDaemonFactory {
	public TimeDaemon newDaemon() {
		return new CfTimeDaemon();
	}
}
