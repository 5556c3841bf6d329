package netapp.daemons.ndmpd;

/**
 * Snapshot extension constants.
 */
public class SnapCmdExtCons extends NdmpCons {

	// Snapshot operation
	static final int NDMP_SNAP_OP_CREATE = 0;
	static final int NDMP_SNAP_OP_BACKUP = 1;
	static final int NDMP_SNAP_OP_RECOVER = 2;
	static final int NDMP_SNAP_OP_DELETE = 3;

  /*-----------------------------*
   * Snapshot `extension' error. *
   *-----------------------------*/
  /* The snapshot already exists */
  static final int NDMP_SNAP_EXISTS_ERR = 0x20500100;

  /* Snapshot not found */
  static final int NDMP_SNAP_NOT_FOUND_ERR = 0x20500101;

  /* Snapshot operation not allowed on read-only volume */
  static final int NDMP_SNAP_READ_ONLY_FS_ERR = 0x20500102;

  /* Specified path is invalid */
  static final int NDMP_SNAP_INVALID_PATH_ERR = 0x20500103;

  /* One of the volumes in the snapshot is full */
  static final int NDMP_SNAP_NO_SPACE_ERR = 0x20500104;

  /* Snapshot in use by a SnapMirror, CIFS share or disk
     array restriping */
  static final int NDMP_SNAP_BUSY_ERR = 0x20500105;

  /* An internal error code: should never occur */
  static final int NDMP_SNAP_INTERNAL_ERR = 0x20500106;

  /* No space in .snapshot of source volume or source volume is full */
  static final int NDMP_SNAP_NO_DISK_SPACE = 0x20500107;

  
	// Snapshot client commands.
	static final int NDMP_SNAP_CREATE = 0x20500100;
	/**
	 * The client command codes reuse the numeric values of the snapshot error codes above, so a
	 * value's meaning depends on whether it is read as a command or as an error.
	 */
	static final int NDMP_SNAP_DELETE = 0x20500101;
	static final int NDMP_SNAP_RECOVER = 0x20500102;
	static final int NDMP_SNAP_RENAME = 0x20500103;
	static final int NDMP_SNAP_GET_SERVER_INFO = 0x20500104;
	static final int NDMP_SNAP_GET_SNAPSHOT_NAMES = 0x20500105;
	static final int NDMP_SNAP_GET_SNAPSHOT_STATE = 0x20500106;
	static final int NDMP_SNAP_GET_CDR_OP_STATE = 0x20500107;
	static final int NDMP_SNAP_GET_SNAPSHOT_PATH = 0x20500108;
	static final int NDMP_SNAP_SET_RESERVE = 0x20500109;
	static final int NDMP_SNAP_GET_RESERVE_INFO = 0x2050010A;
	static final int NDMP_SNAP_SET_SCHEDULE = 0x2050010B;
	static final int NDMP_SNAP_GET_SCHEDULE_INFO = 0x2050010C;
	static final int NDMP_SNAP_DIR_LIST = 0x2050010D;
	static final int NDMP_SNAP_ID_TO_NAME = 0x2050010E;
	static final int NDMP_SNAP_NAME_TO_ID = 0x2050010F;
	static final int NDMP_SNAP_GET_QTREE_CONTENTS = 0x20500120;
	// Snapshot server notification commands.
	static final int NDMP_SNAP_NOTIFY_CREATE_END = 0x20500180;
	static final int NDMP_SNAP_NOTIFY_DELETE_END = 0x20500181;
	static final int NDMP_SNAP_NOTIFY_RECOVER_END = 0x20500182;

	// Snapshot recovery flags.
	static final int NDMP_SNAP_RECOVER_DIR_ONLY_FLAG = 0x00000001;
	static final int NDMP_SNAP_RECOVER_DIR_DATA_FLAG = 0x00000002;
	static final int NDMP_SNAP_RECOVER_EXCEPTION_LOGGING_FLAG = 0x00000004;
	static final int NDMP_SNAP_RECOVER_USE_SNAPRESTORE_FLAG = 0x10000000;

	// SFSR reason codes.
	static final int NDMP_SFSR_ABLE = 0;
	static final int NDMP_SFSR_NO_EXIST = 1;
	static final int NDMP_SFSR_NOT_REGULAR = 2;
	static final int NDMP_SFSR_HAS_STREAMS = 3;
	static final int NDMP_SFSR_TOO_SMALL = 4;
	// Supported feature flags.
	static final int NDMP_SNAP_CREATE_SUPPORT = 0x00000001;
	static final int NDMP_SNAP_RECOVER_SUPPORT = 0x00000019;
	static final int NDMP_SNAP_RESERVE_SUPPORT = 0x00000001;
	static final int NDMP_SNAP_SCHEDULE_SUPPORT = 0x00000027;
	static final int NDMP_SNAP_RELOCATION_SUPPORT = 0x00000000;
	// Extended schedule values.
	static final short  NDMP_SNAP_MAX_SNAPSHOTS = (short)0xFF;
	static final int NDMP_SNAP_SCHED_DOW = 1;
	static final short NDMP_SNAP_SCHED_TOD = 0;
	static final String NDMP_SNAP_SCHED_CREATE_PATH = ".snapshot";
	// Extended directory list values.
	static final int NDMP_SNAP_DIR_LIST_ABORT_FLAG = 1;
	static final int NDMP_SNAP_DIR_LIST_MORE_STATUS = 1;
	static final int DIR_LIST_MAX = 1024;
	// Extended node types
	static final int NDMP_SNAP_DIR_LIST_NODE_PRIMAL = 1;
	static final int NDMP_SNAP_DIR_LIST_NODE_VOLUME = 2;
	static final int NDMP_SNAP_DIR_LIST_NODE_SUBVOLUME = 4;
	static final int NDMP_SNAP_DIR_LIST_NODE = 8;
	static final int NDMP_SNAP_DIR_LIST_NODE_SNAPSHOT = 16;
	static final int NDMP_SNAP_DIR_LIST_NODE_SNAPSHOT_ALLOWED =
		65536;
	// Snapshot operation end reason code.
	static final int NDMP_SNAP_END_REASON_NA = 0x00000000;
	static final int NDMP_SNAP_END_REASON_SUCCESS = 0x00000001;
	static final int NDMP_SNAP_END_REASON_EXCEPTIONS = 0x00000002;
	static final int NDMP_SNAP_END_REASON_FAILURE = 0x00000003;
	static final int NDMP_SNAP_END_REASON_INTERNAL_ERROR = 0x00000004;
	// Others
	static final String SNAP_NLIST = "snapnlist-";

  /**
   * Returns the name of a standard NDMP error code or of a snapshot extension error code.
   */
  static final String ErrStrings(int code) {
  	// Codes whose upper 16 bits are zero index the base NDMP table; any other code indexes
  	// SnapCmdErrStrings by its offset from NDMP_SNAP_EXISTS_ERR. For example, 0x20500103 -
  	// 0x20500100 = 3 gives "NDMP_SNAP_INVALID_PATH_ERR". A code outside either table throws
  	// ArrayIndexOutOfBoundsException.
  	String result = "";
  	
  	if (0 == code >> 16)
  		result = NdmpCons.ErrStrings[code];
  	else
  		result = SnapCmdErrStrings[code - NDMP_SNAP_EXISTS_ERR];
  	return result;
  }

  /**
   * Entry order must match the snapshot error codes 0x20500100 to 0x20500107, because ErrStrings
   * indexes this array by offset.
   */
  static final String SnapCmdErrStrings[] = {
  	"NDMP_SNAP_EXISTS_ERR",
  	"NDMP_SNAP_NOT_FOUND_ERR",
  	"NDMP_SNAP_READ_ONLY_FS_ERR",
  	"NDMP_SNAP_INVALID_PATH_ERR",
  	"NDMP_SNAP_NO_SPACE_ERR",
  	"NDMP_SNAP_BUSY_ERR",
  	"NDMP_SNAP_INTERNAL_ERR",
  	"NDMP_SNAP_NO_DISK_SPACE",
  };

  /**
   * Maps a system error number to an NDMP error code.
   */
  static final int getErrcode(int code) {
  	// Keep the case list in step with getSnapLogMsg. Code 12 has its own log text there but falls
  	// to the default code here.
  	int errcode = 0;
  	
   switch(code)
   {
      case 1: 
			errcode = 5;
			break;
      case 2:
			errcode = NDMP_SNAP_NOT_FOUND_ERR;
			break;
      case 16:
			errcode = NDMP_SNAP_BUSY_ERR;
			break;
      case 17: 
			errcode = NDMP_SNAP_EXISTS_ERR;
			break;
      case 22:
			errcode = 9;
			break;
      case 28:
			errcode = NDMP_SNAP_NO_SPACE_ERR;
			break;
      case 30: 
			errcode = NDMP_SNAP_READ_ONLY_FS_ERR;
			break;
      case 35: 
			errcode = 5;
			break;
      case 81: 
			errcode = NDMP_SNAP_INVALID_PATH_ERR;
			break;
      // Any system error number not listed here maps to the same default NDMP code.
      default:
			errcode = 7;
			break;
   }
   
   return errcode;

  }

  /**
   * Maps a system error number to log text ending in a newline. Unlisted numbers give "Unexpected
   * error.\n".
   */
  static final String getSnapLogMsg(int code) {
  	switch(code)
  	{
			case 1: 
				return "Snapshot operation not allowed.\n";
			case 2:
				return "No such snapshot.\n";
			case 12: 
				return "Out of memory.\n";
			case 16:
				return "Snapshot in use by dump, SnapMirror, a CIFS share, or RAID mirroring.\n";
			case 17: 
				return "Snapshot already exists.\n";
			case 22:
				return "Illegal arguments.\n";
			case 28:
				return "No more snapshots available.\n";
			case 30: 
				return "Snapshot operation not allowed on a read-only volume.\n";
			case 35: 
				return "Snapshot operation not allowed.\n";
			case 81: 
				return "Specified path is invalid.\n";
			default:
				return "Unexpected error.\n";
  	}
  }
}
