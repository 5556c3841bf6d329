package netapp.daemons.ndmpd;

/**
 * Base class for NDMPD SnapTaken extension messages.
 */
class SnapTakenExtMsg extends NdmpdMessage {
  /**
   * Constructor
   * @param type message type
   */
  public SnapTakenExtMsg(int type) {
    // The no-argument constructor below runs NdmpdMessage's no-argument constructor implicitly.
    super(type);
  }
  /**
   * Constructor.
   */
  public SnapTakenExtMsg() {

  }
}
