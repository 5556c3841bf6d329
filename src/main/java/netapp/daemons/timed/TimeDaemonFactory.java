package netapp.daemons.timed;

/**
 * Makes the time daemon that TimeDaemon.main_ launches.
 */
public class TimeDaemonFactory {
  public TimeDaemon newDaemon() {
    return new TimeDaemon();
  }
}
