/*
 * Holds the integer codes of the SnapVault NDMP extension: reply errors and status codes, request
 * and notification message IDs, the small operation codes that SnapVaultPIf.finished and
 * SnapVaultSIf.finished switch on, and backup and recover granularity and location values.
 * ErrStrings picks a name table from the range a code falls in, and getErrcode turns a small or
 * negated code into a full one. The name tables are indexed by offset from a base code, so their
 * order must follow the constant values.
 */
package netapp.daemons.ndmpd;

/**
 * SnapVaultExtCons is a class that defines SnapVault related constants for NDMP
 */
public class SnapVaultExtCons {
	// Error codes for the SnapVault Extension.

	/*
	 * Standard Errors
	 */
	final static int NDMP_SV_RPL_SUCCESS = 0x20500000;
	/**
	 * Each reply error is NDMP_SV_RPL_SUCCESS plus its index in SVErrorStrings; the sequence
	 * carries on with NDMP_SV_RPL_VOL_STATE at offset 9 and ends with NDMP_SV_RPL_SVE_CONFIG at
	 * 0x17.
	 */
	final static int NDMP_SV_RPL_GENERIC = 0x20500001;
	final static int NDMP_SV_RPL_PATHNAME = 0x20500002;
	final static int NDMP_SV_RPL_NETWORK = 0x20500003;
	final static int NDMP_SV_RPL_NEGOTIATION = 0x20500004;
	final static int NDMP_SV_RPL_PRE_XFER = 0x20500005;
	final static int NDMP_SV_RPL_XFER = 0x20500006;
	final static int NDMP_SV_RPL_POST_XFER = 0x20500007;
	final static int NDMP_SV_RPL_CLEANUP = 0x20500008;

	/**
	 * 0 - Operation to be performed on this volume NO_ACTION
	 */
	final static int NDMP_SV_OP_NOACTION = 0;

	/**
	 * SnapVault Extension configuration error
	 */
	final static int NDMP_SV_RPL_SVE_CONFIG = 0x20500017;

	/**
	 * SnapVault Extension prefix for configuration variables
	 */
	final static String NDMP_SV_OPT_PREFIX = "options.snapvault";
	final static String NDMP_SV_ACCESS_STR = "access";

	/**
	 * SnapVault Primary Status
	 */
	final static int NDMP_SVP_OP_CREATE_SNAP = 0x60;
	/**
	 * SnapVaultPIf.finished maps each of these four codes to its primary notify request; any other
	 * op makes it throw IOException.
	 */
	final static int NDMP_SVP_OP_ABORT_TRANSFER = 0x61;
	final static int NDMP_SVP_OP_RECOVER_BACKUP = 0x62;
	final static int NDMP_SVP_OP_RELEASE_REL = 0x63;

	/**
	 * SnapVault Secondary Status
	 */
	final static int NDMP_SVS_OP_CREATE_REL = 0x68;
	/**
	 * SnapVaultSIf.finished handles each of these nine codes, 0x68 through 0x70, by sending the
	 * matching secondary notify request; other values make it throw IOException.
	 */
	final static int NDMP_SVS_OP_RESTART_REL = 0x69;
	final static int NDMP_SVS_OP_DELETE_REL = 0x6a;
	final static int NDMP_SVS_OP_CREATE_SNAP = 0x6b;
	final static int NDMP_SVS_OP_TRANSFER_BACKUP = 0x6c;
	final static int NDMP_SVS_OP_ABORT_TRANSFER = 0x6d;
	final static int NDMP_SVS_OP_ABORT_SNAP = 0x6e;
	final static int NDMP_SVS_OP_RELEASE_REL = 0x6f;
	final static int NDMP_SVS_OP_INITIATE_BACKUP = 0x70;

	/**
	 * SnapVault Extensions specific Errors
	 */
	final static int NDMP_SV_RPL_REGISTRY = 0x2050000a;

	final static int NDMP_SV_RPL_CMDS = 0x2050000b;
	final static int NDMP_SV_RPL_SNAPSHOT = 0x2050000c;
	final static int NDMP_SV_RPL_CONFIG = 0x2050000d;

	/**
	 * LRD Specific Error
	 */
	final static int NDMP_SV_RPL_LRD_GENERIC = 0x2050000e;
	final static int NDMP_SV_RPL_LRD_SETUP = 0x2050000f;
	final static int NDMP_SV_RPL_LRD_ACL = 0x20500010;
	final static int NDMP_SV_RPL_LRD_DIRENTS = 0x20500011;
	final static int NDMP_SV_RPL_LRD_RENAME = 0x20500012;
	final static int NDMP_SV_RPL_LRD_DIROPS = 0x20500013;
	final static int NDMP_SV_RPL_LRD_FILE = 0x20500014;
	final static int NDMP_SV_RPL_LRD_EXTATTR = 0x20500016;

	/**
	 * LRS Configuration Info
	 */
	final static int NDMP_SV_RPL_LRS = 0x20500015;

	/**
	 * SnapVault Extensions specific Errors
	 */
	final static int NDMP_SV_RPL_VOL_STATE = 0x20500009;

	/**
	 * error codes below this are not errors. They're states/interm. conditions
	 */
	final static int NDMP_SV_MISC_T = 0x20500300;

	/**
	 * Offsets 0 to 8 from NDMP_SV_MISC_T, in the same order as SVMiscStrings, which ErrStrings
	 * indexes by errval - NDMP_SV_MISC_T.
	 */
	final static int NDMP_SV_NOT_LICENSED = 0x20500301;
	final static int NDMP_SV_OFF = 0x20500302;
	final static int NDMP_SV_INTERNAL_ERR = 0x20500303;
	final static int NDMP_SV_ABORT_FAILED = 0x20500304;
	final static int NDMP_SV_NOT_FOUND_ERR = 0x20500305;
	final static int NDMP_SV_NO_REL = 0x20500306;
	final static int NDMP_SV_NO_SNAPS = 0x20500307;
	final static int NDMP_SV_NOT_DONE_YET = 0x20500308;

	/**
	 * Index i names the code NDMP_SV_RPL_SUCCESS + i, so entries follow value order rather than
	 * declaration order: NDMP_SV_RPL_VOL_STATE (0x20500009) sits at index 9 right after CLEANUP,
	 * and 0x20500012 maps to index 18, NDMP_SV_RPL_LRD_RENAME.
	 */
	final static String[] SVErrorStrings = { "NDMP_SV_RPL_SUCCESS",
					"NDMP_SV_RPL_GENERIC",
					"NDMP_SV_RPL_PATHNAME",
					"NDMP_SV_RPL_NETWORK",
					"NDMP_SV_RPL_NEGOTIATION",
					"NDMP_SV_RPL_PRE_XFER",
					"NDMP_SV_RPL_XFER",
					"NDMP_SV_RPL_POST_XFER",
					"NDMP_SV_RPL_CLEANUP", /* 8 */
					"NDMP_SV_RPL_VOL_STATE",
					"NDMP_SV_RPL_REGISTRY",
					"NDMP_SV_RPL_CMDS",
					"NDMP_SV_RPL_SNAPSHOT",
					"NDMP_SV_RPL_CONFIG",
					"NDMP_SV_RPL_LRD_GENERIC",
					"NDMP_SV_RPL_LRD_SETUP",
					"NDMP_SV_RPL_LRD_ACL",
					"NDMP_SV_RPL_LRD_DIRENTS",
					"NDMP_SV_RPL_LRD_RENAME",
					"NDMP_SV_RPL_LRD_DIROPS",
					"NDMP_SV_RPL_LRD_FILE",
					"NDMP_SV_RPL_LRS",
					"NDMP_SV_RPL_LRD_EXTATTR",
					"NDMP_SV_RPL_SVE_CONFIG",
	};

	/**
	 * Index i names NDMP_SV_MISC_T + i; for example 0x20500306 gives index 6, NDMP_SV_NO_REL.
	 */
	final static String[] SVMiscStrings = {	"NDMP_SV_MISC_T",
						"NDMP_SV_NOT_LICENSED",
						"NDMP_SV_OFF",
						"NDMP_SV_INTERNAL_ERR",
						"NDMP_SV_ABORT_FAILED",
						"NDMP_SV_NOT_FOUND_ERR",
						"NDMP_SV_NO_REL",
						"NDMP_SV_NO_SNAPS",
						"NDMP_SV_NOT_DONE_YET"
	};

	/*
	 * SnapVault Secondary Operations
	 */
	/** create new relationship. */
	final static int NDMP_SVS_CREATE_RELATIONSHIP = 0x20500300;

	/** modify existing relationship. */
	final static int NDMP_SVS_MODIFY_RELATIONSHIP = 0x20500301;

	/**
	 * The secondary operation IDs start at 0x20500300 and take the same values as the status codes
	 * from NDMP_SV_MISC_T on (this one equals NDMP_SV_OFF), so a bare int does not show which set
	 * it belongs to.
	 */
	final static int NDMP_SVS_TRANSFER_BACKUP = 0x20500302;

	final static int NDMP_SVS_ABORT_TRANSFER = 0x20500303;

	final static int NDMP_SVS_DELETE_RELATIONSHIP = 0x20500304;

	final static int NDMP_SVS_RESTART_RELATIONSHIP = 0x20500305;

	final static int NDMP_SVS_SET_SNAP_SCHED = 0x20500306;

	final static int NDMP_SVS_GET_SNAP_SCHED = 0x20500307;

	final static int NDMP_SVS_DELETE_SNAP_SCHED = 0x20500308;

	final static int NDMP_SVS_CREATE_SNAP = 0x20500309;

	final static int NDMP_SVS_GET_STATUS = 0x2050030a;

	final static int NDMP_SVS_GET_SNAP_STATUS = 0x2050030b;

	final static int NDMP_SVS_GET_CLIENT_STATUS = 0x2050030c;

	final static int NDMP_SVS_GET_ACCESS_INFO = 0x2050030d;

	final static int NDMP_SVS_SET_ACCESS_INFO = 0x2050030e;

	final static int NDMP_SVS_GET_INFO = 0x2050030f;

	final static int NDMP_SVS_ABORT_SNAP = 0x20500310;

	final static int NDMP_SVS_RELEASE_RELATIONSHIP = 0x20500311;

	/**
	 * 0x20500312 not used
	 */
	final static int NDMP_SVS_INITIATE_BACKUP = 0x20500313;

	final static int NDMP_SVS_EXPIRE_BACKUP = 0x20500314;

	final static int NDMP_SVS_GET_BACKUP_INFO = 0x20500315;

	final static int NDMP_SVS_GET_BACKUP_SNAP_LIST = 0x20500316;

	final static int NDMP_SVS_GET_BACKUP_SNAP_INFO = 0x20500317;

	final static int NDMP_SVS_GET_LAST_BACKUP = 0x20500318;

	/**
	 * SnapVault Primary Operations.
	 */
	final static int NDMP_SVP_SET_SNAP_SCHED = 0x20500400;
	/**
	 * Primary operation IDs run consecutively from 0x20500400 to 0x2050040b, above the secondary
	 * range at 0x205003xx.
	 */
	final static int NDMP_SVP_GET_SNAP_SCHED = 0x20500401;
	final static int NDMP_SVP_GET_SNAP_STATUS = 0x20500402;
	final static int NDMP_SVP_DELETE_SNAP_SCHED = 0x20500403;
	final static int NDMP_SVP_CREATE_SNAP = 0x20500404;
	final static int NDMP_SVP_GET_STATUS = 0x20500405;
	final static int NDMP_SVP_ABORT_TRANSFER = 0x20500406;
	final static int NDMP_SVP_RECOVER_BACKUP = 0x20500407;
	final static int NDMP_SVP_RELEASE_RELATIONSHIP = 0x20500408;
	final static int NDMP_SVP_GET_ACCESS_INFO = 0x20500409;
	final static int NDMP_SVP_SET_ACCESS_INFO = 0x2050040a;
	final static int NDMP_SVP_GET_INFO = 0x2050040b;

	/** SnapVault Notification Requests */
	final static int NDMP_SVS_NOTIFY_CREATE_REL = 0x20500380;
	/**
	 * Secondary notifications run from 0x20500380, 0x80 above the secondary operation base; the
	 * primary notifications below follow the same pattern from 0x20500480.
	 */
	final static int NDMP_SVS_NOTIFY_TRANSFER_BACKUP = 0x20500381;
	final static int NDMP_SVS_NOTIFY_ABORT_TRANSFER = 0x20500382;
	final static int NDMP_SVS_NOTIFY_DELETE_REL = 0x20500383;
	final static int NDMP_SVS_NOTIFY_RESTART_REL = 0x20500384;
	final static int NDMP_SVS_NOTIFY_CREATE_SNAP = 0x20500385;
	final static int NDMP_SVS_NOTIFY_ABORT_SNAP = 0x20500386;
	final static int NDMP_SVS_NOTIFY_RELEASE_REL = 0x20500387;
	final static int NDMP_SVS_NOTIFY_INITIATE_BACKUP = 0x20500388;

	final static int NDMP_SVP_NOTIFY_CREATE_SNAP = 0x20500480;
	final static int NDMP_SVP_NOTIFY_ABORT_TRANSFER = 0x20500481;
	final static int NDMP_SVP_NOTIFY_RECOVER_BACKUP = 0x20500482;
	final static int NDMP_SVP_NOTIFY_RELEASE_RELATIONSHIP = 0x20500483;

	/*
	 * SnapVault Extension Constants
	 */
	final static int SV_RECOVER_ATOMIC = 0x0000;

	/**
	 * SV_RECOVER_ATOMIC shares value 0 with SV_GRANULARITY_VOLUME and NDMP_SV_OP_NOACTION, so
	 * these groups cannot be told apart by value alone.
	 */
	final static int SV_RECOVER_ONDEMAND = 0x0001;

	final static int SV_GRANULARITY_VOLUME = 0x0000; /*
							 * entire volume
							 */
	final static int SV_GRANULARITY_SUBVOLUME = 0x0001; /* subvol (Qtree) */
	final static int SV_GRANULARITY_SNAPDRIVE = 0x0002; /* snap drive */
	final static int SV_GRANULARITY_DIRECTORY = 0x0003; /* dir or dir tree */
	final static int SV_GRANULARITY_FILE = 0x0004; /* file or file set */

	final static int SV_GRANULARITY_OTHER = 0x0005; /* last alternative */

	/**
	 * From here the location and granularity codes share one sequence, 0x10 to 0x1f with four per
	 * group, so no two of them collide.
	 */
	final static int SV_BACKUP_LOCATION_TOP = 0x0010; /* Top Level Vol */
	final static int SV_BACKUP_LOCATION_TOPDIR = 0x0011; /* TopDir */
	final static int SV_BACKUP_LOCATION_DIR = 0x0012; /* SubDIR */
	final static int SV_BACKUP_LOCATION_FILE = 0x0013; /* Single File */

	final static int SV_RECOVER_LOCATION_TOP = 0x0014; /* Top or Vol */
	final static int SV_RECOVER_LOCATION_TOPDIR = 0x0015; /* TopDir */
	final static int SV_RECOVER_LOCATION_DIR = 0x0016; /* Recover Dir */
	final static int SV_RECOVER_LOCATION_FILE = 0x0017; /* Recover File */

	final static int SV_BACKUP_GRANULARITY_FULL = 0x0018; /* Full Vol */
	final static int SV_BACKUP_GRANULARITY_SUBTREE = 0x0019; /* Dir and all files */
	final static int SV_BACKUP_GRANULARITY_DIR = 0x001a; /* Entire Dir */
	final static int SV_BACKUP_GRANULARITY_FILE = 0x001b; /* Single File */

	final static int SV_RECOVER_GRANULARITY_FULL = 0x001c; /* Full Vol */
	final static int SV_RECOVER_GRANULARITY_SUBTREE = 0x001d; /* Dir and all files */
	final static int SV_RECOVER_GRANULARITY_DIR = 0x001e; /* Entire Dir */
	final static int SV_RECOVER_GRANULARITY_FILE = 0x001f; /* Single File */

	/**
	 * Chooses a table by range: zero and negative values index NdmpCons.ErrStrings by their
	 * negation, values from NDMP_SV_MISC_T up use SVMiscStrings, values from NDMP_SV_RPL_SUCCESS
	 * up use SVErrorStrings, and smaller positive values index NdmpCons.ErrStrings directly; the
	 * MISC test comes first because its range lies above the reply range.
	 */
	static final String ErrStrings(int errval) {
		if (errval <= 0) {
			// A negated standard code: -3 reads NdmpCons.ErrStrings[3], the same entry that +3
			// reaches on the last branch.
			return NdmpCons.ErrStrings[-errval];
		} else if (errval >= NDMP_SV_MISC_T) {
			return SVMiscStrings[errval - NDMP_SV_MISC_T];
		} else if (errval >= NDMP_SV_RPL_SUCCESS) {
			// For example 0x20500003 gives index 3, NDMP_SV_RPL_NETWORK.
			return SVErrorStrings[errval - NDMP_SV_RPL_SUCCESS];
		} else {
			return NdmpCons.ErrStrings[errval];
		}
	}

	/**
	 * Turns a short code into a full one: a negative value is a negated standard NDMP error and
	 * comes back positive, while zero or above is taken as an offset into the SnapVault reply
	 * range.
	 */
	static final int getErrcode(int errval) {
		if (errval < 0) {
			// -5 returns 5.
			return -errval;
		}
		// 3 returns 0x20500003 (NDMP_SV_RPL_NETWORK) and 0 returns NDMP_SV_RPL_SUCCESS.
		return (errval + NDMP_SV_RPL_SUCCESS);
	}
}
