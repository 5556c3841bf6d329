/*
 * Turns a numeric WAFL error code into an IOException whose message comes from a fixed table
 * indexed by that code. Codes outside the table are reported as "Undefined error: N". Callers in
 * the package build it from native return values: SnapCmd negates a negative result before passing
 * it in, and waflFile passes a nonzero result as it is. waflFile also uses the message-only form
 * when a native write reports -1. getError and getMessage expose the stored code and text, and the
 * static getMessage looks up a code without building an exception.
 */
package netapp.io;

import java.io.IOException;

/**
 * Handle WAFL exceptions.
 *
 * @see netapp.io.waflFile
 */
public class waflException extends IOException {

  /**
   * Code given to the constructor. It stays 0 when only a message was supplied, so getError cannot
   * tell that case apart from a real code 0.
   */
  private int errno;
  /**
   * Text returned by getMessage in place of the Throwable message, which no constructor sets
   * because each one relies on the implicit no-argument super call.
   */
  private String msg;

  /**
   * An entry's position is its error code, so msgs[code] is that code's message. The array has 161
   * entries, covering codes 0 to 160; gaps in that range hold "Undefined error: N" placeholders,
   * so every index still lines up with its code.
   */
  static private String[] msgs = {
            "Undefined error: 0",
            "Operation not permitted",
            "No such file or directory",
            "No such process",
            "Interrupted system call",
            "Input/output error",
            "Device not configured",
            "Argument list too long",
            "Exec format error",
            "Bad file descriptor",
            "No child processes",
            "Resource deadlock avoided",
            "Cannot allocate memory",
            "Permission denied",
            "Bad address",
            "Block device required",
            "Device busy",
            "File exists",
            "Cross-device link",
            "Operation not supported by device",
            "Not a directory",
            "Is a directory",
            "Invalid argument",
            "Too many open files in system",
            "Too many open files",
            "Inappropriate ioctl for device",
            "Text file busy",
            "File too large",
            "No space left on device",
            "Illegal seek",
            "Read-only file system",
            "Too many links",
            "Broken pipe",
            "Numerical argument out of domain",
            "Result too large",
            "Resource temporarily unavailable",
            "Operation now in progress",
            "Operation already in progress",
            "Socket operation on non-socket",
            "Destination address required",
            "Message too long",
            "Protocol wrong type for socket",
            "Protocol not available",
            "Protocol not supported",
            "Socket type not supported",
            "Operation not supported",
            "Protocol family not supported",
            "Address family not supported by protocol family",
            "Address already in use",
            "Can't assign requested address",
            "Network is down",
            "Network is unreachable",
            "Network dropped connection on reset",
            "Software caused connection abort",
            "Connection reset by peer",
            "No buffer space available",
            "Socket is already connected",
            "Socket is not connected",
            "Can't send after socket shutdown",
            "Too many references: can't splice",
            "Connection timed out",
            "Connection refused",
            "Too many levels of symbolic links",
            "File name too long",
            "Host is down",
            "No route to host",
            "Directory not empty",
            "Too many processes",
            "Too many users",
            "Disc quota exceeded",
            "Stale NFS file handle",
            "Too many levels of remote in path",
            "RPC struct is bad",
            "RPC version mismatch or authenication error",
            "RPC prog. not avail",
            "Program version wrong",
            "Bad procedure for program",
            "No locks available",
            "Function not implemented",
            "Inappropriate file type or format",
            "MTU too large",
            "Volume is offline",
            "Bad format in stream inode",
            "Bad format in stream directory inode",
            "Wafl replay load complete",
            "WAFL volume still mounting",
            "Undefined error: 86",
            "Undefined error: 87",
            "Undefined error: 88",
            "Undefined error: 89",
            "Undefined error: 90",
            "Undefined error: 91",
            "Undefined error: 92",
            "Undefined error: 93",
            "Undefined error: 94",
            "Undefined error: 95",
            "Undefined error: 96",
            "Undefined error: 97",
            "Undefined error: 98",
            "Undefined error: 99 (EWFLUSH)",
            "Error before last component of path",
            "Illegal character in filename",
            "Sharing violation",
            "Byte-range lock violation",
            "DFS path not covered",
            "Bad format in xinode",
            "Invalid format in xinode",
            "Bad owner in security descriptor",
            "RMT write length mismatch",
            "RMT protocol response error",
            "RMT bad response from client",
            "RMT premature EOF",
            "Delete pending",
            "Registry value truncated",
            "Registry operation rejected",
            "Registry is readonly",
            "Registry change rejected by partner",
            "Registry operation too complex",
            "Registry operation error",
            "Registry rejects bad value",
            "Registry persistence error",
            "NetCache sthread_kill",
            "Registry is disabled",
            "off-filer virus scan needed",
            "Fabric management error",
            "Undefined error: 125",
            "Undefined error: 126",
            "Undefined error: 127",
            "PFS space file miss",
            "Device reservation conflict",
            "Reservation not supported",
            "No free qtrees left on this volume",
            "Byte-range lock not found",
            "Waiting byte-range lock cancelled",
            "No space left on device to create snapshots",
            "Undefined error: 135",
            "Undefined error: 136",
            "Netcache sthread reclaimed",
            "Undefined error: 138",
            "Undefined error: 139",
            "Is a LUN",
            "WAFL message aborted",
            "WAFL message nullified",
            "WAFL compression checksum mismatch",
            "Flex volume size too small",
            "Flex volume size too big",
            "Paired flex vol size bigger than aggr",
            "Not a flex volume",
            "Volume no longer exists",
            "Registry is not ready",
            "Registry key does not exist",
            "Undefined error: 151",
            "Volume does not support operation",
            "Undefined error: 153",
            "SnapLock compliance clock is not running",
            "Illegal operation on a SnapLock volume",
            "Illegal operation on a SnapLock Compliance volume",
            "Volume must be a SnapLock volume",
            "Illegal operation on snapshot locked by SnapLock",
            "Snapshots locked by SnapLock cannot be renamed",
            "Invalid SnapLock retention period"
  };

  /**
   * The bounds check runs before indexing, so a bad code never raises
   * ArrayIndexOutOfBoundsException. For example, 22 yields msgs[22], "Invalid argument", while -5
   * or 161 yields "Undefined error: -5" or "Undefined error: 161".
   */
  public waflException(int errno) {
    this.errno = errno;

    if (errno<0 || errno>=msgs.length) this.msg = "Undefined error: " + errno;
    else this.msg = msgs[errno];
  }

  /**
   * Keeps the caller's text even when errno is in the table's range, so the table entry is
   * ignored. A null msg is stored as given.
   */
  public waflException(int errno, String msg) {
    this.errno  = errno;
    this.msg    = msg;
  }

  /**
   * Only the message is recorded. waflFile's write methods use this form with the name of the
   * failing operation, so getError then reports 0.
   */
  public waflException(String msg) {
    this.msg = msg;
  }

  public int getError() {
    return errno;
  }

  /**
   * Overrides Throwable.getMessage, so the stored text is what toString and printed stack traces
   * show.
   */
  public String getMessage() {
    return msg;
  }

  /**
   * Unlike the constructor, an out-of-range code returns plain "Undefined error" without the
   * number. No exception object is created.
   */
  public static String getMessage(int errno) {
    if (errno<0 || errno>=msgs.length) return "Undefined error";
    else return msgs[errno];
  }
}
