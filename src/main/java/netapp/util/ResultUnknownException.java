/*
 * Thrown when a Result's outcome is read while still unknown.
 */
package netapp.util;

public class ResultUnknownException extends Exception {
  public ResultUnknownException() {
  }
}
