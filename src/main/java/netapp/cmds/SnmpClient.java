package netapp.cmds;

import Snmp.SnmpCmd;

/**
 * Command entry point that hands its arguments to SnmpCmd.
 */
public class SnmpClient {

  public static void
  main(String[] args) {
    // Arguments are passed through unchanged.
    SnmpCmd.main(args);
  }
}
