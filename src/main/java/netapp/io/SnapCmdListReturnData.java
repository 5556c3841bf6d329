package netapp.io;

/**
 * Hold return values from native method list0 of SnapCmd.
 *
 * @see netapp.io.SnapCmdGetSchedReturnData
 * @see netapp.io.SnapCmd
 * @see netapp.io.waflException
 * @see netapp.io.waflFile
 */
public class SnapCmdListReturnData {
  /**
   * Filled by native code. When error is 0, arr holds the names.
   */
  int error;
  String[] arr;
}
