package netapp.daemons.ndmpd;

/**
 * This class is a wrapper for all the servers' external interfaces.
 */
abstract class NdmpdExtIf {
  /**
   * Debug log and reply output shared by every interface subclass.
   */
  protected NdmpDebug debugLog;
  protected NdmpdOutput output;

  public NdmpdExtIf(NdmpDebug debugLog,NdmpdOutput output) {
    this.debugLog = debugLog;
    this.output = output;
  }
}
