/*
 * Codes for the backup snapshot-taken extension, adding to the inherited NdmpCons constants: three
 * set-env codes and one notify-misc-post code.
 */
package netapp.daemons.ndmpd;

public class SnapTakenExtCons
    extends NdmpCons {
  /*
  * SetEnv
  */
  static final int NDMP_BACKUP_SNAP_TAKEN_ENABLE = 542115328;
  static final int NDMP_BACKUP_SNAP_TAKEN_DISABLE = 542115329;
  static final int NDMP_BACKUP_SNAP_TAKEN_ENABLED_STATUS = 542115330;

  /*
   * NotifyMiscPost
   */
  static final int NDMP_NOTIFY_BACKUP_SNAP_TAKEN = 542115456;
}
