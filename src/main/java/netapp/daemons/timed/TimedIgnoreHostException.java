package netapp.daemons.timed;

/**
 * A target the time daemon skips.
 */
public class TimedIgnoreHostException extends Exception {
  public TimedIgnoreHostException(String msg) {
    super(msg);
  }
}
