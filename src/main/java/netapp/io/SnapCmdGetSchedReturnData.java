package netapp.io;

/**
 * Hold return values from native method getsched0 of SnapCmd.
 *
 * @see netapp.io.SnapCmdListReturnData
 * @see netapp.io.waflException
 * @see netapp.io.waflFile
 */
class SnapCmdGetSchedReturnData {
  /**
   * Filled by native code. When error is 0, arr holds the schedule.
   */
  int error;
  int[] arr;
}
