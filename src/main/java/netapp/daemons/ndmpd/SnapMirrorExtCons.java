package netapp.daemons.ndmpd;

/**
 * Constants used by SnapMirror extension
 */
public class SnapMirrorExtCons {

  /**
   * Option name prefix and access key for SnapMirror settings.
   */
  static final String NDMP_SM_OPT_PREFIX = "options.snapmirror";
  static final String NDMP_SM_ACCESS_STR = "access";

  static final int NDMP_RSM_MAX_ICS_IP_PAIRS = 2;

  /* SnapMirror operation codes */
  static final int NDMP_SM_OP_NOACTION = 0;
  /**
   * Operation codes start at 0x30, and 0x37 has no name here. SnapMirrorIf.finished switches on
   * these values to choose the notify message.
   */
  static final int NDMP_SM_OP_INIT = 0x30;
  static final int NDMP_SM_OP_UPDATE = 0x31;
  static final int NDMP_SM_OP_RESYNC = 0x32;
  static final int NDMP_SM_OP_STORE = 0x33;
  static final int NDMP_SM_OP_RETRIEVE = 0x34;
  static final int NDMP_SM_OP_ABORT = 0x35;
  static final int NDMP_SM_OP_QUIESCE = 0x36;
  /**
   * These four names carry the same values as INIT, UPDATE, RESYNC and QUIESCE, and ABORTTRANSFER
   * below equals ABORT. A switch may carry only one label from each pair, since a second would be
   * a duplicate case and would not compile.
   */
  static final int NDMP_SM_OP_STARTREL = NDMP_SM_OP_INIT;
  static final int NDMP_SM_OP_TRANSFERUPDATE = NDMP_SM_OP_UPDATE;
  static final int NDMP_SM_OP_RESTARTREL = NDMP_SM_OP_RESYNC;
  static final int NDMP_SM_OP_QUIESCEREL = NDMP_SM_OP_QUIESCE;
  static final int NDMP_SM_OP_MIGRATE = 0x38;
  static final int NDMP_SM_OP_ABORTTRANSFER = NDMP_SM_OP_ABORT;

  /* SM ext error codes */
  static final int NDMP_SM_RPL_SUCCESS = 542113792;
  // RSM generic error
  static final int NDMP_SM_RPL_GENERIC = 542113793;
  // Invalid pathname was specified
  static final int NDMP_SM_RPL_PATHNAME = 542113794;
  // Failed to contact the specified host
  static final int NDMP_SM_RPL_NETWORK = 542113795;
  // Failed to establish connection.
  static final int NDMP_SM_RPL_NEGOTIATION = 542113796;
  // Pre-transfer checks failed
  static final int NDMP_SM_RPL_PRE_XFER = 542113797;
  // Transfer failed
  static final int NDMP_SM_RPL_XFER = 542113798;
  // Post-transfer phase failed
  static final int NDMP_SM_RPL_POST_XFER = 542113799;
  // Clean-up phase failed
  static final int NDMP_SM_RPL_CLEANUP = 542113800;
  // Unable to check/disable volume as specified
  static final int NDMP_SM_RPL_VOL_STATE = 542113801;
  // The registry operation failed
  static final int NDMP_SM_RPL_REGISTRY = 542113802;
  // Failed to execute/parse result of command.
  static final int NDMP_SM_RPL_CMDS = 542113803;
  // Failure creating, deleting or checking a
  // snapshot name
  static final int NDMP_SM_RPL_SNAPSHOT = 542113804;
  // Failure reading the configuration file.
  static final int NDMP_SM_RPL_CONFIG = 542113805;
  // Failed to execute/parse result of lrd command.
  static final int NDMP_SM_RPL_LRD_GENERIC = 542113806;
  // Failed to configure lrd.
  static final int NDMP_SM_RPL_LRD_SETUP = 542113807;
  // Failed to configure ACLs for source of
  // SnapMirror restore.
  static final int NDMP_SM_RPL_LRD_ACL = 542113808;
  // Failed directory traversal during
  // SnapMirror restore.
  static final int NDMP_SM_RPL_LRD_DIRENTS = 542113809;
  // Failed renaming file during SnapMirror
  // restore.
  static final int NDMP_SM_RPL_LRD_RENAME = 542113810;
  // Failed operations on existing directories
  // during SnapMirror restore.
  static final int NDMP_SM_RPL_LRD_DIROPS = 542113811;
  // Failed operations on a file from the
  // backup TAR stream
  static final int NDMP_SM_RPL_LRD_FILE = 542113812;
  // Failed to get status of a snapmirror
  // relationship
  static final int NDMP_SM_RPL_LRS = 542113813;
  // Failed operations during extraction of
  // extended attributes from the stream.
  static final int NDMP_SM_RPL_LRD_EXTATTR = 542113814;
  // Failed to configure svd
  static final int NDMP_SM_RPL_SVE_CONFIG = 542113815;

  // Return codes from SnapMirror ndmp Wrapper
  static final int NDMP_SM_MISC_T = 542114304;
  // SnapMirror is not licensed.
  static final int NDMP_SM_NOT_LICENSED = 542114305;
  // SnapMirror option set to off
  static final int NDMP_SM_OFF = 542114306;
  // Internal error. Unexpected condition
  static final int NDMP_SM_INTERNAL_ERR = 542114307;
  // Abort command issued failed
  static final int NDMP_SM_ABORT_FAILED = 542114308;
  // The specified host or pathname was not
  // found in the SnapMirror registry.
  static final int NDMP_SM_NOT_FOUND_ERR = 542114309;
  // No SnapMirror relationship was specified.
  static final int NDMP_SM_NO_REL = 542114310;
  // Snapshots were not found for this
  // relationship.
  static final int NDMP_SM_NO_SNAPS = 542114311;
  // Operation still in progress for specified
  // relationship
  static final int NDMP_SM_NOT_DONE_YET = 542114312;
  /**
   * Wrapper return codes run from NDMP_SM_MISC_T (542114304) to this one (542114313), ten values.
   * SMMiscStrings must keep the same count and order.
   */
  static final int NDMP_RSM_NOT_LICENSED = 542114313;

  /**
   * Indexed by code minus NDMP_SM_RPL_SUCCESS, so the order must match the constants above. For
   * example, 542113795 - 542113792 = 3 gives "NDMP_SM_RPL_NETWORK". A new RPL code needs its name
   * at the same offset.
   */
  static final String[] SMErrorStrings = new String[]{ "NDMP_SM_RPL_SUCCESS",
                                                      "NDMP_SM_RPL_GENERIC",
                                                      "NDMP_SM_RPL_PATHNAME",
                                                      "NDMP_SM_RPL_NETWORK",
                                                      "NDMP_SM_RPL_NEGOTIATION",
                                                      "NDMP_SM_RPL_PRE_XFER",
                                                      "NDMP_SM_RPL_XFER",
                                                      "NDMP_SM_RPL_POST_XFER",
                                                      "NDMP_SM_RPL_CLEANUP",
                                                      "NDMP_SM_RPL_VOL_STATE",
                                                      "NDMP_SM_RPL_REGISTRY",
                                                      "NDMP_SM_RPL_CMDS",
                                                      "NDMP_SM_RPL_SNAPSHOT",
                                                      "NDMP_SM_RPL_CONFIG",
                                                      "NDMP_SM_RPL_LRD_GENERIC",
                                                      "NDMP_SM_RPL_LRD_SETUP",
                                                      "NDMP_SM_RPL_LRD_ACL",
                                                      "NDMP_SM_RPL_LRD_DIRENTS",
                                                      "NDMP_SM_RPL_LRD_RENAME",
                                                      "NDMP_SM_RPL_LRD_DIROPS",
                                                      "NDMP_SM_RPL_LRD_FILE",
                                                      "NDMP_SM_RPL_LRS",
                                                      "NDMP_SM_RPL_LRD_EXTATTR",
                                                      "NDMP_SM_RPL_SVE_CONFIG"
  };

  /**
   * Indexed by code minus NDMP_SM_MISC_T. For example, 542114306 - 542114304 = 2 gives
   * "NDMP_SM_OFF".
   */
  static final String[] SMMiscStrings = new String[]{ "NDMP_SM_MISC_T",
                                                     "NDMP_SM_NOT_LICENSED",
                                                     "NDMP_SM_OFF",
                                                     "NDMP_SM_INTERNAL_ERR",
                                                     "NDMP_SM_ABORT_FAILED",
                                                     "NDMP_SM_NOT_FOUND_ERR",
                                                     "NDMP_SM_NO_REL",
                                                     "NDMP_SM_NO_SNAPS",
                                                     "NDMP_SM_NOT_DONE_YET",
                                                     "NDMP_RSM_NOT_LICENSED"
  };

  /**
   * Maps a code to its name. Zero and negative codes are looked up in NdmpCons.ErrStrings by their
   * negation, so -3 reads entry 3. Replication names cover only the 24 values from 542113792, and
   * misc names only the 10 values from 542114304. A code outside those runs has no entry in either
   * table.
   */
  static final String ErrStrings(int errorcode) {
    if (errorcode <= 0) return NdmpCons.ErrStrings[-errorcode];
    // Misc codes lie above the replication codes, so test them first
    if (errorcode >= NDMP_SM_MISC_T) return SMMiscStrings[errorcode -
                                                       NDMP_SM_MISC_T];
    if (errorcode >= NDMP_SM_RPL_SUCCESS) return (SMErrorStrings[errorcode -
                                                              NDMP_SM_RPL_SUCCESS]);
    // Reached for 1 up to NDMP_SM_RPL_SUCCESS - 1, which includes the positive codes getErrcode
    // makes from negative input.
    return NdmpCons.ErrStrings[errorcode ];
  }

  /**
   * A negative value is negated, so -5 gives 5 and is later named from NdmpCons. Zero and positive
   * values are offset into the replication run: 0 gives 542113792 (NDMP_SM_RPL_SUCCESS) and 3
   * gives 542113795 (NDMP_SM_RPL_NETWORK). Zero therefore maps to success, not to NDMP code 0.
   */
  static final int getErrcode(int errorcode) {
    if (errorcode < 0)  return -errorcode;
    else return errorcode + NDMP_SM_RPL_SUCCESS;
  }

  // Message definitions
  static final int NDMP_SM_DEFINE_RELATIONSHIP = 542114304;
  /**
   * Message numbers reuse the wrapper return code values. DEFINE_RELATIONSHIP equals
   * NDMP_SM_MISC_T and this one equals NDMP_SM_NOT_LICENSED, so a message number handed to
   * ErrStrings comes back as a return code name.
   */
  static final int NDMP_SM_START_RELATIONSHIP = 542114305;
  static final int NDMP_SM_MODIFY_RELATIONSHIP = 542114306;
  static final int NDMP_SM_TRANSFER_UPDATE = 542114307;
  static final int NDMP_SM_ABORT_TRANSFER = 542114308;
  static final int NDMP_SM_QUIESCE_RELATIONSHIP = 542114309;
  static final int NDMP_SM_RESUME_RELATIONSHIP = 542114310;
  static final int NDMP_SM_BREAK_RELATIONSHIP = 542114311;
  static final int NDMP_SM_DELETE_RELATIONSHIP = 542114312;
  static final int NDMP_SM_RESTART_RELATIONSHIP = 542114313;
  static final int NDMP_SM_RELEASE_RELATIONSHIP = 542114314;
  static final int NDMP_SM_MIGRATE_RELATIONSHIP = 542114315;
  static final int NDMP_SM_DESTINATIONS = 542114316;
  static final int NDMP_SM_STORE = 542114317;
  static final int NDMP_SM_CONTINUE_STORE = 542114318;
  static final int NDMP_SM_RETRIEVE = 542114319;
  static final int NDMP_SM_CONTINUE_RETRIEVE = 542114320;
  static final int NDMP_SM_RETRIEVE_HEADER = 542114321;
  static final int NDMP_SM_GET_VOLUME_METADATA = 542114322;
  static final int NDMP_SM_GET_STATUS = 542114323;
  static final int NDMP_SM_GET_RELATIONSHIP_STATUS = 542114324;
  static final int NDMP_SM_GET_ACCESS_INFO = 542114325;
  static final int NDMP_SM_SET_ACCESS_INFO = 542114326;
  static final int NDMP_SM_GET_INFO = 542114327;
  static final int NDMP_SM_GET_DATA_ADDR = 542114328;
  static final int NDMP_SM_DEFINE_CONNECTION = 542114329;
  /**
   * In hex, DEFINE_CONNECTION is 0x20500219 and this one is 0x20500220. Values 0x2050021A to
   * 0x2050021F are not assigned.
   */
  static final int NDMP_SM_MODIFY_CONNECTION = 542114336;
  static final int NDMP_SM_DELETE_CONNECTION = 542114337;
  static final int NDMP_SM_GET_CONNECTION_STATUS = 542114338;

  /**
   * Notify messages start at 0x20500280, which is 0x80 above the request run at 0x20500200.
   */
  static final int NDMP_SM_NOTIFY_START_RELATIONSHIP = 542114432;
  static final int NDMP_SM_NOTIFY_TRANSFER_UPDATE = 542114433;
  static final int NDMP_SM_NOTIFY_ABORT_TRANSFER = 542114434;
  static final int NDMP_SM_NOTIFY_QUIESCE_RELATIONSHIP = 542114435;
  static final int NDMP_SM_NOTIFY_RESTART_RELATIONSHIP = 542114436;
  static final int NDMP_SM_NOTIFY_STORE = 542114437;
  static final int NDMP_SM_NOTIFY_RETRIEVE = 542114438;
  static final int NDMP_SM_NOTIFY_MIGRATE  = 542114439;

  /*
   * SnapMirror Relationship state
   */
  static final int SM_STATE_UNINITIALIZED = 0;
  static final int SM_STATE_SNAPMIRRORED = 1;
  static final int SM_STATE_BROKENOFF = 2;
  static final int SM_STATE_QUIESCED = 3;
  static final int SM_STATE_SOURCE = 4;
  static final int SM_STATE_UNKNOWN = 5;

  /*
   * SnapMirror Relationship status
   */
  static final int SM_STATUS_IDLE = 0;
  static final int SM_STATUS_TRANSFERRING = 1;
  static final int SM_STATUS_PENDING = 2;
  static final int SM_STATUS_ABORTING = 3;
  static final int SM_STATUS_MIGRATING = 4;
  static final int SM_STATUS_QUIESCING = 5;
  static final int SM_STATUS_RESYNCING = 6;
  static final int SM_STATUS_WAITING = 7;

  /*
   * SnapMirror snapshot status
   */
  static final int SM_SNAP_STATUS_IDLE = 0;
  static final int SM_SNAP_STATUS_QUEUED = 1;
  static final int SM_SNAP_STATUS_ACTIVE = 2;
  static final int SM_SNAP_STATUS_ABORTING = 3;

  /*
   * SnapMirror Relationship recover method
   */
  static final int SM_RECOVER_METHOD_ATOMIC = 0;
  static final int SM_RECOVER_METHOD_ONDEMAND = 1;

  /*
   * SnapMirror Relationship backup location types
   */
  static final int SM_BACKUP_LOCATION_AGGR = 16;
  /**
   * The backup and recover location and granularity sets use disjoint values (16–21, 24–28, 32–35,
   * 40–47), so no number means two things across them.
   */
  static final int SM_BACKUP_LOCATION_VOL = 17;
  static final int SM_BACKUP_LOCATION_TOPDIR = 18;
  static final int SM_BACKUP_LOCATION_DIR = 19;
  static final int SM_BACKUP_LOCATION_FILE = 21;

 /*
  * SnapMirror Relationship recover location types
  */
  static final int SM_RECOVER_LOCATION_AGGR = 24;
  static final int SM_RECOVER_LOCATION_VOL = 25;
  static final int SM_RECOVER_LOCATION_TOPDIR = 26;
  static final int SM_RECOVER_LOCATION_DIR = 27;
  static final int SM_RECOVER_LOCATION_FILE = 28;

 /*
  * SnapMirror Relationship backup granularity types
  */
  static final int SM_BACKUP_GRANULARITY_FULL = 32;
  static final int SM_BACKUP_GRANULARITY_SUBTREE = 33;
  static final int SM_BACKUP_GRANULARITY_DIR = 34;
  static final int SM_BACKUP_GRANULARITY_FILE = 35;

  /*
   * SnapMirror Relationship recover granularity types
   */
  static final int SM_RECOVER_GRANULARITY_FULL = 40;
  static final int SM_RECOVER_GRANULARITY_SUBTREE = 41;
  static final int SM_RECOVER_GRANULARITY_DIR = 42;
  static final int SM_RECOVER_GRANULARITY_FILE = 47;

  /*
   * SnapMirror Relationship sync types
   */
  static final int SM_SYNC_TYPE_NONE = 0;
  static final int SM_SYNC_TYPE_IOPS = 1;
  static final int SM_SYNC_TYPE_MS = 2;

  /*
   * SnapMirror Relationship restart types
   */
  static final int SM_RESTART_DEFAULT = 0;
  static final int SM_RESTART_ALWAYS = 1;
  static final int SM_RESTART_NEVER = 2;

  /*
   * SnapMirror Relationship mode
   */
  static final int SM_MODE_FAILOVER = 0;
  static final int SM_MODE_MULTI = 1;

  /*
   * SnapMirror Relationship type
   */
  static final int SM_TYPE_VOL = 0;
  static final int SM_TYPE_QTREE = 1;
  static final int SM_TYPE_AGGR = 2;
  static final int SM_TYPE_UNDEF = 3;

  /*
   * Snapshot name strings
   */
  static final String NDMP_SM_SYSSNAP_H = "hourly";
  static final String NDMP_SM_SYSSNAP_N = "nightly";
  static final String NDMP_SM_SYSSNAP_W = "weekly";
  static final String NDMP_SM_SYSSNAP_B = "snapshot_for_backup";
  static final String NDMP_SM_SYSSNAP_VC = "snapshot_for_volcopy";

}
