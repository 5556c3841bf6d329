package netapp.daemons.ndmpd;

/**
 * Package-private constants for the NDMP daemon: message codes, states, reasons, flag bits and
 * limits. Many groups reuse the same small integers, so a value only has meaning within its own
 * group.
 */
public class NdmpCons {
    /* Errors from the server */
    static final int NDMP_NO_ERR = 0;
    /**
     * The codes run without gaps from 0, which is what allows them to be used directly as indexes
     * into ErrStrings.
     */
    static final int NDMP_NOT_SUPPORTED_ERR = 1;
    static final int NDMP_DEVICE_BUSY_ERR = 2;
    static final int NDMP_DEVICE_OPENED_ERR = 3;
    static final int NDMP_NOT_AUTHORIZED_ERR = 4;
    static final int NDMP_PERMISSION_ERR = 5;
    static final int NDMP_DEV_NOT_OPEN_ERR = 6;
    static final int NDMP_IO_ERR = 7;
    static final int NDMP_TIMEOUT_ERR = 8;
    static final int NDMP_ILLEGAL_ARGS_ERR = 9;
    static final int NDMP_NO_TAPE_LOADED_ERR = 10;
    static final int NDMP_WRITE_PROTECT_ERR = 11;
    static final int NDMP_EOF_ERR = 12;
    static final int NDMP_EOM_ERR = 13;
    static final int NDMP_FILE_NOT_FOUND_ERR = 14;
    static final int NDMP_BAD_FILE_ERR = 15;
    static final int NDMP_NO_DEVICE_ERR = 16;
    static final int NDMP_NO_BUS_ERR = 17;
    static final int NDMP_XDR_DECODE_ERR = 18;
    static final int NDMP_ILLEGAL_STATE_ERR = 19;
    static final int NDMP_UNDEFINED_ERR = 20;
    static final int NDMP_XDR_ENCODE_ERR = 21;
    static final int NDMP_NO_MEM_ERR = 22;
    static final int NDMP_CONNECT_ERR = 23;
    static final int NDMP_SEQUENCE_NUM_ERR = 24;
    static final int NDMP_READ_IN_PROGRESS_ERR = 25;
    static final int NDMP_PRECONDITION_ERR = 26;
    static final int NDMP_CLASS_NOT_SUPPORTED_ERR = 27;
    /* version not support by server */
    static final int NDMP_VERSION_NOT_SUPPORTED_ERR = 28;
    /* extensions attr had set of common classes */
    static final int NDMP_EXT_DUPL_CLASSES_ERR = 29;
    /* ext list had mutually exclusive values */
    static final int NDMP_EXT_DANDN_ILLEGAL_ERR = 30;
    /* authType not supported by server */
    static final int NDMP_PASSWORD_ERR = 31;

    /**
     * Indexed by the error code, so entry n must name the constant whose value is n, from 0 to 31.
     * A new code has to be added here at the same position. A code outside 0..31 throws
     * ArrayIndexOutOfBoundsException. static final fixes only the array reference, so any class in
     * the package can still overwrite its entries.
     */
    static final String[] ErrStrings = {
	"NDMP_NO_ERR",
	"NDMP_NOT_SUPPORTED_ERR",
	"NDMP_DEVICE_BUSY_ERR",
	"NDMP_DEVICE_OPENED_ERR",
	"NDMP_NOT_AUTHORIZED_ERR",
	"NDMP_PERMISSION_ERR",
	"NDMP_DEV_NOT_OPEN_ERR",
	"NDMP_IO_ERR",
	"NDMP_TIMEOUT_ERR",
	"NDMP_ILLEGAL_ARGS_ERR",
	"NDMP_NO_TAPE_LOADED_ERR",
	"NDMP_WRITE_PROTECT_ERR",
	"NDMP_EOF_ERR",
	"NDMP_EOM_ERR",
	"NDMP_FILE_NOT_FOUND_ERR",
	"NDMP_BAD_FILE_ERR",
	"NDMP_NO_DEVICE_ERR",
	"NDMP_NO_BUS_ERR",
	"NDMP_XDR_DECODE_ERR",
	"NDMP_ILLEGAL_STATE_ERR",
	"NDMP_UNDEFINED_ERR",
	"NDMP_XDR_ENCODE_ERR",
	"NDMP_NO_MEM_ERR",
	"NDMP_CONNECT_ERR",
	"NDMP_SEQUENCE_NUM_ERR",
	"NDMP_READ_IN_PROGRESS_ERR",
	"NDMP_PRECONDITION_ERR",
	"NDMP_CLASS_NOT_SUPPORTED_ERR",
	"NDMP_VERSION_NOT_SUPPORTED_ERR",
	"NDMP_EXT_DUPL_CLASSES_ERR",
	"NDMP_EXT_DANDN_ILLEGAL_ERR",
	"NDMP_PASSWORD_ERR"
    };

    /**
     * Indexed by NDMP_MOVER_STATE_IDLE through NDMP_MOVER_STATE_HALTED, 0 to 4. The order must
     * follow those constants.
     */
    static final String[] MoverState = {
	"NDMP_MOVER_STATE_IDLE",
	"NDMP_MOVER_STATE_LISTEN",
	"NDMP_MOVER_STATE_ACTIVE",
	"NDMP_MOVER_STATE_PAUSED",
	"NDMP_MOVER_STATE_HALTED"
    };

    /**
     * The high byte of each code names its message class, such as 0x3xx for tape and 0xAxx for
     * mover. Some names share a value: CONNECT_CLIENT_AUTH and CONNECT_AUTH are both 0x901,
     * GET_CONNECTION_TYPE and GET_MOVER_TYPE are both 0x102, and TAPE_RESVD1 and
     * TAPE_SET_RECORD_SIZE are both 0x306. Only one name from each pair can be a case label in the
     * same switch.
     */
    static final int
	/* MESSAGES */ 
	/* Messages for class Connect */
	NDMP_CONNECT_OPEN = 0x900, // ndmp connect open
	NDMP_CONNECT_CLIENT_AUTH = 0x901, // ndmp connect client authorize
	NDMP_CONNECT_AUTH = 0x901, // ndmp connect client authorize
	NDMP_CONNECT_CLOSE = 0x902, // ndmp connect close
	NDMP_CONNECT_SERVER_AUTH = 0x903, // ndmp connect server authorize
	
	/* Messages for class Configuration */
	NDMP_CONFIG_GET_HOST_INFO = 0x100, // ndmp get host information
	NDMP_CONFIG_GET_BUTYPE_ATTR = 0x101, // ndmp get backup attribute
	NDMP_CONFIG_GET_CONNECTION_TYPE = 0x102,
	NDMP_CONFIG_GET_MOVER_TYPE = 0x102,
	NDMP_CONFIG_GET_AUTH_TYPE_ATTR = 0x103,
	NDMP_CONFIG_GET_BUTYPE_INFO = 0x104, // ndmp get a particular info
	NDMP_CONFIG_GET_FS_INFO = 0x105, // ndmp get file system info
	NDMP_CONFIG_GET_TAPE_INFO = 0x106, // ndmp get tape info
	NDMP_CONFIG_GET_SCSI_INFO = 0x107, // ndmp get scsi info
	NDMP_CONFIG_GET_SERVER_INFO = 0x108, // ndmp get server info
        NDMP_CONFIG_SET_EXT_LIST = 0x109,
	NDMP_CONFIG_GET_EXT_LIST = 0x10A,
	
	/* Messages for class SCSI */
	NDMP_SCSI_OPEN = 0x200, // ndmp scsi open
	NDMP_SCSI_CLOSE = 0x201, // ndmp scsi close
	NDMP_SCSI_GET_STATE = 0x202, // ndmp scsi get state
	NDMP_SCSI_SET_TARGET = 0x203, // ndmp scsi set target
	NDMP_SCSI_RESET_DEVICE = 0x204, // ndmp scsi reset device
	NDMP_SCSI_RESET_BUS = 0x205, // ndmp scsi reset bus
	NDMP_SCSI_EXECUTE_CDB = 0x206, // ndmp scsi execute cdb
	
	/* Messages for class TAPE_0 */
	NDMP_TAPE_OPEN = 0x300, // ndmp tape open
	NDMP_TAPE_CLOSE = 0x301, // ndmp tape close
	NDMP_TAPE_GET_STATE = 0x302, // ndmp tape get state
	NDMP_TAPE_MTIO = 0x303, // ndmp tape mtio
	NDMP_TAPE_WRITE = 0x304, // ndmp tape write
	NDMP_TAPE_READ = 0x305, // ndmp tape read
	NDMP_TAPE_RESVD1 = 0x306, // reserved
	NDMP_TAPE_SET_RECORD_SIZE = 0x306, // ndmp tape set record size
	NDMP_TAPE_EXECUTE_CDB = 0x307, // ndmp tape execute cdb
	
	/* Messages for class DATA_0 */
	NDMP_DATA_GET_STATE = 0x400, // ndmp data get state
	NDMP_DATA_START_BACKUP = 0x401, // ndmp data start backup
	NDMP_DATA_START_RECOVER = 0x402, // ndmp data start recover
	NDMP_DATA_ABORT = 0x403, // ndmp data abort
	NDMP_DATA_GET_ENV = 0x404, // ndmp data get env
	NDMP_DATA_RESVD1 = 0x405, // rsvd
	NDMP_DATA_RESVD2 = 0x406, // rsvd
	NDMP_DATA_STOP = 0x407, // ndmp data stop
	NDMP_DATA_CONTINUE = 0x408,
	NDMP_DATA_LISTEN = 0x409,
	NDMP_DATA_CONNECT = 0x40a,
	
	/* Messages for class NOTIFY_0 */
	NDMP_NOTIFY_PAUSED = 0x500, // ndmp notify paused
	NDMP_NOTIFY_DATA_HALTED = 0x501, // ndmp notify data halted
	NDMP_NOTIFY_CONNECTED = 0x502, // ndmp notify connected
	NDMP_NOTIFY_MOVER_HALTED = 0x0503,
	NDMP_NOTIFY_MOVER_PAUSED = 0x0504,
	NDMP_NOTIFY_DATA_READ = 0x0505,
	
	/* LOG API */
	NDMP_LOG_LOG = 0x600,
	NDMP_LOG_DEBUG = 0x601,
	NDMP_LOG_FILE = 0x602,
	NDMP_LOG_MESSAGE = 0x603,
	NDMP_LOG_ERROR = 2,
	
	/* FH API */
	NDMP_FH_ADD_UNIX_PATH = 0x700,
	NDMP_FH_ADD_UNIX_DIR = 0x701,
	NDMP_FH_ADD_UNIX_NODE = 0x702,
	NDMP_FH_ADD_FILE = 0x703,
	NDMP_FH_ADD_DIR = 0x704,
	NDMP_FH_ADD_NODE = 0x705,
	
	/* Messages for class MOVER */
	NDMP_MOVER_GET_STATE = 0x0a00,
	NDMP_MOVER_LISTEN = 0x0a01,
	NDMP_MOVER_CONTINUE = 0x0a02,
	NDMP_MOVER_ABORT = 0x0a03,
	NDMP_MOVER_STOP = 0x0a04,
	NDMP_MOVER_SET_WINDOW = 0x0a05,
	NDMP_MOVER_READ = 0x0a06,
	NDMP_MOVER_CLOSE = 0x0a07,
	NDMP_MOVER_SET_RECORD_SIZE = 0x0a08,
	NDMP_MOVER_CONNECT = 0x0a09;

    /* Vendor Specific Commands */
    static final int
	NDMP_VENDORS_BASE = 0x0000f000,
	NDMP_RESERVED = 0x0000ff00;

    /* Reasons for connection shutdowns */
    static final int
	NDMP_CONNECTED = 0,
	NDMP_SHUTDOWN = 1,
	NDMP_REFUSED = 2,
	
	/* Auth Types */
	NDMP_AUTH_NONE = 0,
	NDMP_AUTH_TEXT = 1,
	NDMP_AUTH_MD5 = 2,
	NDMP_AUTH_DIGEST_LEN = 16,

	/* Password types */
	NDMP_PASSWORD_8_BYTE = 8,
	NDMP_PASSWORD_16_BYTE = 16,
	
	/* Message Types */
	NDMP_MESSAGE_REQUEST = 0,
	NDMP_MESSAGE_REPLY = 1,

	/* size limit for an invalid first fragment in a message */
	NDMP_MAX_FRAG_FOR_INVALID_MSG = 102400; // 100k

    /* BACKUP TYPE Attrs */
    static final int
	NDMP_NO_BACKUP_FILELIST = 0x00000001,
	NDMP_NO_BACKUP_FHINFO = 0x00000002,
	NDMP_NO_RECOVER_FILELIST = 0x00000004,
	NDMP_NO_RECOVER_FHINFO = 0x00000008,
	NDMP_NO_RECOVER_RESVD = 0x00000010, // rsvd
	NDMP_NO_RECOVER_INC_ONLY = 0x00000020,
	
	/* Backup types allowed */
	NDMP_BUTYPE_BACKUP_FILE_HISTORY = 0x00000001,
	NDMP_BUTYPE_BACKUP_FILELIST = 0x00000002,
	NDMP_BUTYPE_RECOVER_FILELIST = 0x00000004,
	NDMP_BUTYPE_BACKUP_DIRECT = 0x00000008,
	NDMP_BUTYPE_RECOVER_DIRECT = 0x00000010,
	NDMP_BUTYPE_BACKUP_INCREMENTAL = 0x00000020,
	NDMP_BUTYPE_RECOVER_INCREMENTAL = 0x00000040,
	NDMP_BUTYPE_BACKUP_UTF8 = 0x00000080,
	NDMP_BUTYPE_RECOVER_UTF8 = 0x00000100,
	NDMP_BUTYPE_BACKUP_FH_FILE = 0x00000200,
	NDMP_BUTYPE_BACKUP_FH_DIR = 0x00000400,
	NDMP_BUTYPE_BACKUP_UNICODE = 0x00004000;

    /* FILESYSTEM Attrs */
    static final int
	NDMP_FS_INFO_TOTAL_SIZE_INVALID = 0x0001,
	NDMP_FS_INFO_USED_SIZE_INVALID = 0x0002,
	NDMP_FS_INFO_AVAIL_SIZE_INVALID = 0x0004,
	NDMP_FS_INFO_TOTAL_INODES_INVALID = 0x0008,
	NDMP_FS_INFO_USED_INODES_INVALID = 0x0010;

    /* TAPE Attrs */
    static final int
	NDMP_TAPE_ATTR_REWIND = 0x0001,
	NDMP_TAPE_ATTR_UNLOAD = 0x0002,
	NDMP_TAPE_ATTR_RAW = 0x0004;

    /* Data State */
    static final int
	NDMP_DATA_STATE_IDLE = 0,
	NDMP_DATA_STATE_ACTIVE = 1,
	NDMP_DATA_STATE_HALTED = 2,
	NDMP_DATA_STATE_LISTEN = 3,
	NDMP_DATA_STATE_CONNECTED = 4,

	/* pre ndmp v3 data state */
	NDMP_DATA_STATE_PAUSED_v1 = 2,

	/* pre ndmp v3 data state */
	NDMP_DATA_STATE_HALTED_v1 = 3,
	
	/* capabilities (for data_get_env) */
	NDMP_DATA_STATE_EST_BYTES_REMAIN = 1,
	NDMP_DATA_STATE_EST_TIME_REMAIN = 2;
    
    /* data operations */
    static final int 
	NDMP_DATA_OP_NOACTION = 0,
	NDMP_DATA_OP_BACKUP = 1,
	NDMP_DATA_OP_RESTORE = 2;

    /* Halt reasons */
    static final int
	NDMP_DATA_HALT_NA = 0,
	NDMP_DATA_HALT_SUCCESSFUL = 1,
	NDMP_DATA_HALT_ABORTED = 2,
	NDMP_DATA_HALT_INTERNAL_ERROR = 3,
	NDMP_DATA_HALT_CONNECT_ERROR = 4,

	/* pre ndmp v3 halt reasons */
	NDMP_DATA_HALT_MEDIA_ERROR_v1 = 3,

	/* pre ndmp v3 halt reasons */
	NDMP_DATA_HALT_INTERNAL_ERROR_v1 = 4;

    /* Mover State */
    static final int
	NDMP_MOVER_STATE_IDLE = 0,
	NDMP_MOVER_STATE_LISTEN = 1,
	NDMP_MOVER_STATE_ACTIVE = 2,
	NDMP_MOVER_STATE_PAUSED = 3,
	NDMP_MOVER_STATE_HALTED = 4;
    
    /* Pause reasons */
    static final int
	NDMP_MOVER_PAUSE_NA = 0,
	NDMP_MOVER_PAUSE_EOM = 1,
	NDMP_MOVER_PAUSE_EOF = 2,
	NDMP_MOVER_PAUSE_SEEK = 3,
	NDMP_MOVER_PAUSE_MEDIA_ERROR = 4,
	NDMP_MOVER_PAUSE_EOW = 5;

    /* Halt reasons */
    static final int
	NDMP_MOVER_HALT_NA = 0,
	NDMP_MOVER_HALT_CONNECTION_CLOSED = 1,
	NDMP_MOVER_HALT_ABORTED = 2,
	NDMP_MOVER_HALT_INTERNAL_ERROR = 3,
	NDMP_MOVER_HALT_CONNECT_ERROR = 4,
	NDMP_MOVER_HALT_MEDIA_ERROR = 5;

    /* Mover Mode (read or write) */
    static final int
	NDMP_MOVER_MODE_READ = 0,
	NDMP_MOVER_MODE_WRITE = 1,
	NDMP_MOVER_MODE_NOACTION = 2,
	NDMP_MOVER_MODE_DATA = NDMP_MOVER_MODE_NOACTION;

    /* addr types */
    static final int
	NDMP_ADDR_LOCAL = 0,
	NDMP_ADDR_TCP = 1,
	NDMP_ADDR_FC_DEPRECATED = 2,
	NDMP_ADDR_IPC = 3;

    /* SCSI data direction */
    static final int
	NDMP_SCSI_DATA_IN = 1,
	NDMP_SCSI_DATA_OUT = 2,
	NDMP_SCSI_CDB_TIMEOUT = 900;

    /* SCSI Attribute definitions */
    static final int
        NDMP_TAPE_NOREWIND = 0x08,
        NDMP_TAPE_WR_PROT = 0x10,
        NDMP_TAPE_ERROR = 0x20,
        NDMP_TAPE_UNLOAD = 0x40;
    static final int
        NDMP_TAPE_CDB_TIMEOUT = 900;

    /* Tape Mode defintions */
    static final int
        NDMP_TAPE_READ_MODE = 0x00000000,
        NDMP_TAPE_RDWR_MODE = 0x00000001,
        /* raw mode for reading all tape blocks */
        NDMP_TAPE_RAW_MODE = 0x00000002,
        /* degenerate to normal mode if
         * record size > NDMP max size
         */
        NDMP_TAPE_NDELAY_MODE = 0x7FFFFFFF;

    /* Tape state flags */
    static final int
        NDMP_TAPE_STATE_NUM_INVALID = 0x0001,
        NDMP_TAPE_STATE_SOFT_ERRORS_UNS = 0x0002,
        NDMP_TAPE_STATE_BLOCK_SIZE_INVALID = 0x0004,
        NDMP_TAPE_STATE_BLOCKNO_INVALID = 0x0008,
        NDMP_TAPE_STATE_TOTAL_SPACE_UNS = 0x0010,
        NDMP_TAPE_STATE_SPACE_REMAIN_UNS = 0x0020,
        NDMP_TAPE_STATE_PARTITION_UNS = 0x0040;
    /**
     * These reuse the SCSI attribute bits 0x08 to 0x40. Those values overlap the flags above, for
     * example NOREWIND and BLOCKNO_INVALID are both 0x08, and UNLOAD and PARTITION_UNS are both
     * 0x40. So one int cannot hold both sets and still tell them apart.
     */
    static final int
        NDMP_TAPE_STATE_NOREWIND = NDMP_TAPE_NOREWIND,
        NDMP_TAPE_STATE_WR_PROT = NDMP_TAPE_WR_PROT,
        NDMP_TAPE_STATE_ERROR = NDMP_TAPE_ERROR,
        NDMP_TAPE_STATE_UNLOAD = NDMP_TAPE_UNLOAD;

    /* Some Tape operations list */
    static final int
        NDMP_MTIO_FSF = 0x00,
        NDMP_MTIO_BSF = 0x01,
        NDMP_MTIO_FSR = 0x02,
        NDMP_MTIO_BSR = 0x03,
        NDMP_MTIO_REW = 0x04,
        NDMP_MTIO_EOF = 0x05,
        NDMP_MTIO_OFF = 0x06,
        NDMP_MTIO_TUR = 0x07;

    /* FILE HISTORY Attrs */
    static final int
	NDMP_FILE_DIR = 0x00,
	NDMP_FILE_FIFO = 0x01,
	NDMP_FILE_CSPEC = 0x02,
	NDMP_FILE_BSPEC = 0x03,
	NDMP_FILE_REG = 0x04,
	NDMP_FILE_SLINK = 0x05,
	NDMP_FILE_SOCK = 0x06,
	NDMP_FILE_REGISTRY = 0x07,
	NDMP_FILE_OTHER = 0x08;

    /**
     * Status values 0 to 6 for a single recovered file. Zero means success.
     */
    static final int
	NDMP_FILE_RECOVERY_SUCCESSFUL = 0x00,
	NDMP_FILE_RECOVERY_FAILED_PERMISSION = 0x01,
	NDMP_FILE_RECOVERY_FAILED_NOT_FAILED = 0x02,
	NDMP_FILE_RECOVERY_FAILED_NO_DIRECTORY = 0x03,
	NDMP_FILE_RECOVERY_FAILED_OUT_OF_MEMORY = 0x04,
	NDMP_FILE_RECOVERY_FAILED_IO_ERROR = 0x05,
	NDMP_FILE_RECOVERY_FAILED_UNDEFINED_ERROR = 0x06;


    static final String
/* Some standards for the server we implement */
	NDMP_VENDOR_NAME = "Sample Storage",
	NDMP_PRODUCT_NAME = "Sample Storage NDMP server",
	NDMP_REVISION_NUMBER = "4.0",
	NDMP_VERSION = "NDMP_VERSION";

    /**
     * NDMP_AUTH_NONE is left out of this list.
     */
    static final int[] NDMP_AUTH_TYPES = { NDMP_AUTH_TEXT, NDMP_AUTH_MD5 };

    /* Supported address types version specific */
    static final int[] NDMP_ADDR_TYPES_V1 = { NDMP_ADDR_LOCAL };

    /**
     * V2 and V3 hold the same values but are separate arrays, so writing into one does not change
     * the other.
     */
    static final int[] NDMP_ADDR_TYPES_V2 = {
	NDMP_ADDR_LOCAL,
	NDMP_ADDR_TCP
    };

    static final int[] NDMP_ADDR_TYPES_V3 = {
	NDMP_ADDR_LOCAL,
	NDMP_ADDR_TCP
    };


    /*
     * Vendor specific
     */

    /* The port number for NDMP */
    static final int NDMP_PORT_NUMBER = 10000;

    /* The path to log the debug information */
    static final String NDMP_DEBUG_PATH = "/etc/log/";

    /* The path to look for dumplets */
    static final String NDMP_DUMPLETS_PATH = "/etc/java/ndmpd/";

    /* The limit on maximum number of names for dump */
    static final int
	NDMP_OLD_MAX_NLIST = 100000,
	NDMP_NEW_MAX_NLIST = 1000000,
	NDMP_NLIST_CHUNK = 10240,
	NDMP_SNAP_NLIST_CHUNK = 5120;

    /*
     * Name of the core file to be created when the JVM
     * crashes.
     */
    static final String NDMP_NLIST_CORE = "corendmp-";

    /* The max. number of connections we honor */
    static final int NDMP_MAX_SESSIONS = 160;

    /* Interval for NDMP to sleep after hang for diagnosis. */
    static final int HANG_TIMEOUT = 30;

    /* Max allowed tape record size. */
    static final int NDMP_TAPE_RECORD_SIZE_MAX = 0x40000;

    /* Internally we use the DEVIO default tape record size. */
    static final int NDMP_SM_TAPE_RECORD_SIZE = (15 << 14);

    /* Record size not set yet. */
    static final int NDMP_RECORDSIZE_NOT_SET = 0;

    /* NDMP protocol versions we support. */
    static final short NDMP_DEFAULT_VERSION = 4;
    /**
     * Versions from NDMP_MIN_VERSION to NDMP_MAX_VERSION, 1 through 4, are accepted, and the
     * default is the highest of them.
     */
    static final short NDMP_MAX_VERSION = 4;
    static final short NDMP_MIN_VERSION = 1;

    /* Parameters returned by NDMP_CONFIG_GET_TAPE_INFO */
    static final short TP_BSIZE = 1024; /* positioning granularity */

    /* Default local tcp window size */
    static final int NDMP_DEFAULT_RECV_WIN = 32768;

    /*
     * Get the high 32 bits of a "long" number; keep only the
     * 32 lower bits for those numbers that are declared
     * as "unsigned int" in the spec.
     */
    static int getHighByte(long lvalue) {
	// The signed >> copies bit 63 into the upper bits, but intValue keeps only the low 32 bits of
	// the shifted value, so the result is exactly bits 63..32. The int mask keeps every bit, so a
	// set bit 63 comes back as a negative int. For example, 0x100000002L gives 1 and -1L gives -1.
	// A caller that needs the unsigned value must widen it with & 0xFFFFFFFFL.
	return (new Long(lvalue >> 32).intValue() & 0xFFFFFFFF);
    }

    /*
     * Get the low 32 bits of a "long" number; keep only the
     * 32 lower bits for those numbers that are declared
     * as "unsigned int" in the spec.
     */
    static int getLowByte(long lvalue) {
	// intValue drops bits 63..32. For example, 0x100000002L gives 2, while 0xFFFFFFFFL gives -1 as
	// an int even though the spec reads it as unsigned 4294967295.
	return (new Long(lvalue).intValue() & 0xFFFFFFFF);
    }

    /**
     * Joins two 32-bit halves into one long, the inverse of getHighByte and getLowByte. For every
     * long v, toLong(getHighByte(v), getLowByte(v)) == v.
     */
    static long toLong(int high, int low) {
	// The low half is shifted up and then back down with the unsigned >>>, which clears the sign
	// bits a negative int gets when widened. Without it, toLong(1, -1) would OR ones over the high
	// half and give -1L instead of 0x1FFFFFFFFL. Note that >>> binds tighter than &, so the mask
	// applies after the shifts.
	return ((((new Integer(high)).longValue() << 32) & 0xFFFFFFFF00000000L) |
		(((new Integer(low)).longValue() << 32) >>> 32 & 0xFFFFFFFFL));
    }
}
