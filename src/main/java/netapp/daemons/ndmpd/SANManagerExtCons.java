/*
 * Defines the integer codes for NDMP SAN extension requests and replies, and turns a reply code
 * into readable text. There are three groups: operation codes in a 0x20500xxx range, error codes
 * numbered 0 through 65, and a numeric limit of 96. ErrString uses an error code directly as an
 * index into a message table. Out-of-range codes fall back to the last table entry, so the error
 * numbering and the table order must stay in step.
 */
package netapp.daemons.ndmpd;

// Constants for the NDMP SAN extension: operation codes, error codes and their messages.

public class SANManagerExtCons {


  /**
   * SAN operation codes
   */

   public static final int NDMP_SAN_LUN_CREATE_FROM_FILE = 0x20500900;

   /**
    * The LUN operations share the 0x205009 prefix and count up by one, from 0x20500900 for
    * create-from-file to 0x20500905 for online.
    */
   public static final int NDMP_SAN_LUN_CREATE_FROM_SNAPSHOT = 0x20500901;

   public static final int NDMP_SAN_LUN_CREATE_BY_SIZE = 0x20500902;

   public static final int NDMP_SAN_LUN_MAP = 0x20500903;

   public static final int NDMP_SAN_LUN_OFFLINE = 0x20500904;

   public static final int NDMP_SAN_LUN_ONLINE = 0x20500905;

   /**
    * Initiator group operations use the next block, 0x20500axx, which keeps them apart from the
    * 0x205009xx LUN operations.
    */
   public static final int NDMP_SAN_IGROUP_CREATE = 0x20500a00;

   public static final int NDMP_SAN_IGROUP_ADD = 0x20500a01;

   public static final int NDMP_SAN_LUN_TYPE_VLD = 5;

   /**
    * Error codes form one gap-free run from 0 up to 65. Each code's value is the index of its
    * message in ErrString's table. A new code therefore needs its message inserted at the same
    * position, and ERRNO_MAX must be raised to match.
    */
   public static final int NDMP_SAN_NO_ERROR = 0;

   public static final int NDMP_SAN_NOT_IMPLEMENTED_ERROR				= 1;

   public static final int NDMP_SAN_NOT_QTREE_ROOT_ERROR					= 2;

   public static final int NDMP_SAN_NOT_VDISK_TYPE_ERROR 				= 3; 

   public static final int NDMP_SAN_NO_SUCH_INITGROUP_ERROR				= 4; 

   public static final int NDMP_SAN_INITGROUP_EXISTS_ERROR				= 5; 

   public static final int NDMP_SAN_NOT_VALID_FC_WWN_ERROR				= 6; 

   public static final int NDMP_SAN_NOT_VALID_ISCSI_NAME_ERROR			= 7; 

   public static final int NDMP_SAN_NODE_NOT_IN_INITGROUP_ERROR			= 8; 

   public static final int NDMP_SAN_INITGROUP_HAS_NODE_ERROR				= 9; 

   public static final int NDMP_SAN_LUN_MAPPING_CONFLICT_ERROR			= 10; 

   public static final int NDMP_SAN_INITGROUP_WRONG_TYPE_ERROR			= 11; 

   public static final int NDMP_SAN_NO_SUCH_ATTRIBUTE_ERROR				= 12; 

   public static final int NDMP_SAN_VDISK_EXISTS_ERROR					= 13; 

   public static final int NDMP_SAN_VDISK_EXPORTED_ERROR					= 14; 

   public static final int NDMP_SAN_VDISK_NOT_ENABLED_ERROR				= 15;

   public static final int NDMP_SAN_VDISK_NOT_DISABLED_ERROR				= 16; 

   public static final int NDMP_SAN_NO_SUCH_EXPORT_ERROR					= 17; 

   public static final int NDMP_SAN_NO_SUCH_VDISK_ERROR					= 18; 

   public static final int NDMP_SAN_NOT_IN_SAME_QTREE_ERROR				= 19; 

   public static final int NDMP_SAN_SOURCE_IS_VDISK_ERROR				= 20; 

   public static final int NDMP_SAN_NO_SUCH_DIRECTORY_ERROR				= 21; 

   public static final int NDMP_SAN_INVALID_SNAPSHOT_PATH_ERROR			= 22; 

   public static final int NDMP_SAN_NOT_IN_SAME_VOLUME_ERROR				= 23; 

   public static final int NDMP_SAN_INITGROUP_HAS_VDISK_ERROR			= 24; 

   public static final int NDMP_SAN_INITGROUP_HAS_LUN_ERROR				= 25; 

   public static final int NDMP_SAN_INITGROUP_MISSING_ARGS_ERROR			= 26; 

   public static final int NDMP_SAN_INITGROUP_INVALID_ATTR_TYPE_ERROR	= 27; 

   public static final int NDMP_SAN_INITGROUP_INVALID_ATTR_VALUE_ERROR   = 28; 

   public static final int NDMP_SAN_NO_EXPORTED_VDISK_SHARE_WRITE_ERROR	= 29; 

   public static final int NDMP_SAN_INITGROUP_MAPS_EXIST_ERROR			= 30; 

   public static final int NDMP_SAN_VOLUME_NOT_SPACE_RESERVED_ERROR		= 31; 

   public static final int NDMP_SAN_SNAPSHOT_FILE_NOT_VDISK_ERROR		= 32; 

   public static final int NDMP_SAN_INITGROUP_INVALID_ATTR_OS_TYPE_VALUE_ERROR = 33;

   public static final int NDMP_SAN_MUST_SPECIFY_F_FLAG_ERROR			= 34;

   public static final int NDMP_SAN_SIZE_TOO_LARGE_ERROR					= 35;

   public static final int NDMP_SAN_RESIZE_TOO_LARGE_ERROR				= 36;

   public static final int NDMP_SAN_NO_SUCH_VOLUME_ERROR					= 37;

   public static final int NDMP_SAN_USER_ABORT_ACTION_ERROR				= 38;

   public static final int NDMP_SAN_CLONING_STARTED_ERROR				= 39;

   public static final int NDMP_SAN_INITIATOR_HAS_VDISK_ERROR			= 40;  

   public static final int NDMP_SAN_FILE_IS_SPC_RESERVED_ERROR			= 41;  

   public static final int NDMP_SAN_SIZE_TOO_SMALL_ERROR					= 42;  

   public static final int NDMP_SAN_SIZE_UNCHANGED_ERROR					= 43;  

   public static final int NDMP_SAN_NO_SUCH_SNAPSHOT_ERROR				= 44;  

   public static final int NDMP_SAN_IGROUP_NOT_THROTTLED_ERROR			= 45;  

   public static final int NDMP_SAN_IGROUP_ALREADY_THROTTLED_ERROR		= 46;  

   public static final int NDMP_SAN_THROTTLE_TOO_MUCH_ERROR				= 47;  

   public static final int NDMP_SAN_THROTTLE_BEING_DELETED_ERROR			= 48;  

   public static final int NDMP_SAN_NO_SUCH_CLONE_ERROR					= 49;

   public static final int NDMP_SAN_NO_ISCSI_THROTTLES_ERROR 			= 50;

   public static final int NDMP_SAN_INITGROUP_INVALID_ATTR_MODE_VALUE_ERROR = 51;

   public static final int NDMP_SAN_INITGROUP_MEMBER_CONFLICTING_OS_TYPES_ERROR = 52;

   public static final int NDMP_SAN_INITGROUP_SET_TYPE_CONFLICT_ERROR	= 53;

   public static final int NDMP_SAN_INITGROUP_MEMBER_VSA_MIXED_ERROR 	= 54;

   public static final int NDMP_SAN_INITGROUP_SET_VSA_CONFLICT_ERROR 	= 55;

   public static final int NDMP_SAN_RESIZE_FIXES_NOT_GEOM_ALIGNED_ERROR = 56;

   public static final int NDMP_SAN_RESIZE_VLD_TYPE_LUN_FIXES_ERROR = 57;

   public static final int NDMP_SAN_RESIZE_IMAGE_TYPE_LUN_FIXES_ERROR = 58;

   public static final int NDMP_SAN_INITGROUP_F_FLAG_REQUIRED_ERROR		= 59;  

   public static final int NDMP_SAN_USE_PARTNER_NOT_APPLICABLE_ERROR		= 60;  

   public static final int NDMP_SAN_VOLUME_SPARSE_ERROR					= 61;  

   public static final int NDMP_SAN_NO_SUCH_FILE_OR_DIRECTORY_ERROR		= 62; 

   /**
    * Codes 63 to 65 close the run. The last of them, 65, is also the fallback message that
    * ErrString uses for any unknown code.
    */
   public static final int NDMP_SAN_ILLEGAL_ARGS_ERROR = 63; /* internal errors */

   public static final int NDMP_SAN_INTERNAL_ERROR = 64; 

   public static final int NDMP_SAN_GENERIC_ERROR = 65;

   /**
    * Returns the message for errval by indexing a 66-entry table, after first forcing any value
    * outside 0..ERRNO_MAX to ERRNO_MAX. For example, 7 gives "Not a valid iSCSI node name". Both
    * -1 and 100 give "Generic Error", so callers always get a non-null string and never an
    * exception.
    */
   public static String ErrString( int errval ) {
    // The table is built again on every call. Its position n must hold the text for error code n.
    // Removing or reordering an entry would silently shift every later message onto the wrong
    // code.
    String _ErrStrings[] = {
		"No Error",
		"Feature not yet implemented",
		"Not at a qtree root",
		"Not a LUN",
		"No such initiator group exists",
		"Initiator group already exists",
		"Not a valid world-wide name (WWN)",
		"Not a valid iSCSI node name",
		"Initiator group does not contain node",
		"Initiator group already contains node",
		"Initiator has LUN conflict",
		"Incorrect initiator type (FCP, iSCSI)",
		"No such attribute",
		"A LUN exists at the path",
		"LUN is currently mapped",
		"LUN is not currently online",
		"LUN is not currently offline",
		"LUN is not mapped to this group",
		"No such LUN exists",
		"Two paths don't belong in same qtree",
		"Source path is a LUN",
		"Directory does not exist",
		"Invalid snapshot path",
		"Two paths don't belong in same volume",
		"LUN already mapped to this group",
		"Another LUN mapped at this number",
		"Missing initiator group attribute arguments",
		"Invalid initiator group attribute type",
		"Invalid initiator group attribute value",
		"Mapped lun can't be shared for writes",
		"LUN maps for this initiator group exist",
		"Space reservation not enabled for volume",
		"Snapshot file is not a LUN",
		"Invalid initiator group attribute value for ostype",
		"Reserved error. (Onatap bug?)",
		"Requested LUN size is too large",
		"New size exceeds this LUN's initial geometry",
		"No such volume",
		"User aborted action",
		"LUN is already being cloned",
		"LUN already mapped to initiator(s) in this group",
		"File is space reserved",
		"Requested LUN size is too small",
		"New LUN size is the same as the old LUN size",
		"No such snapshot",
		"Initiator group is not throttled",
		"Initiator group is already throttled",
		"Throttle reserve exceeds available resources",
		"Throttle already being destroyed",
		"LUN is not being cloned",
		"iSCSI initiator groups cannot be throttled",
		"Invalid initiator group attribute value for 'use_partner'",
		"Node name already a member of an initiator group of a different os type",
		"Initiator group OS type change failed, initiator os type conflict",
		"Node name already a member of an initiator group with a different vsa setting",
		"Initiator group vsa setting change failed, vsa setting conflict",
		"Prefix/Suffix resize failed because total size was not aligned on a cylinder boundary",
		"Prefix/Suffix resize is not allowed on luns of type 'vld'",
		"Prefix/Suffix resize is not allowed on luns of type 'image'",
		"The '-f' flag is required to set this attribute",
		"Setting 'use_partner' can only be done with FCP igroups on clustered filers",
		"LUN create is not supported on this sparse volume",
		"No such file or directory",
		"Illegal Arguments supplied by DMA",
		"Internal Error",
		"Generic Error"};

    // The clamp works on a local copy, so the caller's argument is never changed. Only the index
    // used for the lookup is altered.
    int XXerrval = errval;

	// out-of-range codes map to the generic error message
	if (  (XXerrval <0) || (XXerrval> ERRNO_MAX) )  XXerrval = ERRNO_MAX;

	// This lookup cannot go out of bounds, because the clamp above limits the index to 0..65 and
	// the table holds exactly 66 entries.
	return (_ErrStrings[XXerrval]);
   }


   /**
    * ERRNO_MAX must equal both NDMP_SAN_GENERIC_ERROR and the table's last index. If it were
    * larger, ErrString could index past the table. If it were smaller, valid high codes would be
    * reported as the fallback message. As a compile-time constant, it can be read by ErrString
    * even though it is declared further down.
    */
   private static final int ERRNO_MAX = 65;


   /**
    * Unlike ERRNO_MAX, this limit of 96 is public, so code outside this class can read it. Nothing
    * in ErrString consults it.
    */
   public static final int IGROUP_MAX_LENGTH = 96;

}
