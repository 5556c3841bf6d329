package netapp.cmds.ndmpc.util;

/**
 * Ndmp definitions
 *
 * <p>Each NDMP message code keeps the service group in its second byte
 * (1 for Config, 2 for Scsi, and so on) and the function within that
 * group in its lowest byte:</p>
 *
 * <xmp>
 * +-----------------------+-----------------------+
 * | service-group         | function-in-group     |
 * +-----------------------+-----------------------+
 * </xmp>
 * <p>Each message has a request type and a reply type:</p>
 *
 * <xmp>
 *        +------+
 *        |  0   | requestType
 *        +------+
 *        |  1   | replyType
 *        +------+
 * </xmp>
 */
public class NdmpCons
{
	// more standards about error codes.
	public static final int NDMP_NO_ERR = (0);	// no error
	public static final int NDMP_NOT_SUPPORTED_ERR = (1);	// op not supported
	public static final int NDMP_DEVICE_BUSY_ERR = (2);
	public static final int NDMP_DEVICE_OPENED_ERR = (3);
	public static final int NDMP_NOT_AUTHORIZED_ERR = (4);
	public static final int NDMP_PERMISSION_ERR = (5);
	public static final int NDMP_DEV_NOT_OPEN_ERR = (6);
	public static final int NDMP_IO_ERR = (7);
	public static final int NDMP_TIMEOUT_ERR = (8);
	public static final int NDMP_ILLEGAL_ARGS_ERR = (9);
	public static final int NDMP_NO_TAPE_LOADED_ERR = (10);
	public static final int NDMP_WRITE_PROTECT_ERR = (11);
	public static final int NDMP_EOF_ERR = (12);	// at EOF
	public static final int NDMP_EOM_ERR = (13);	// at EOM
	public static final int NDMP_FILE_NOT_FOUND_ERR = (14);	// can't find specified file
	public static final int NDMP_BAD_FILE_ERR = (15);	// bad file name
	public static final int NDMP_NO_DEVICE_ERR = (16);
	public static final int NDMP_NO_BUS_ERR = (17);
	public static final int NDMP_XDR_DECODE_ERR = (18);	// xdr decoding failed
	public static final int NDMP_ILLEGAL_STATE_ERR = (19);
	public static final int NDMP_UNDEFINED_ERR = (20);
	public static final int NDMP_XDR_ENCODE_ERR = (21); 	// xdr encoding failed
	public static final int NDMP_NO_MEM_ERR = (22);
	public static final int NDMP_CONNECT_ERR = (23);	// socket connect error
	public static final String OS_TYPE_IBM = "IBM";
	public static final String OS_VERS_IBM = "Data ONTAP";
	public static final String OS_TYPE_NETAPP = "NetApp";
	public static final String OS_VERS_NETAPP = "NetApp";
	public static final String[] ErrStrings =
	{
		/* 0 */		"NDMP_NO_ERR",
		/* 1 */		"NDMP_NOT_SUPPORTED_ERR",
		/* 2 */		"NDMP_DEVICE_BUSY_ERR",
		/* 3 */		"NDMP_DEVICE_OPENED_ERR",
		/* 4 */		"NDMP_NOT_AUTHORIZED_ERR",
		/* 5 */		"NDMP_PERMISSION_ERR",
		/* 6 */		"NDMP_DEV_NOT_OPEN_ERR",
		/* 7 */		"NDMP_IO_ERR",
		/* 8 */		"NDMP_TIMEOUT_ERR",
		/* 9 */		"NDMP_ILLEGAL_ARGS_ERR",
		/* 10 */	"NDMP_NO_TAPE_LOADED_ERR",
		/* 11 */	"NDMP_WRITE_PROTECT_ERR",
		/* 12 */	"NDMP_EOF_ERR",
		/* 13 */	"NDMP_EOM_ERR",
		/* 14 */	"NDMP_FILE_NOT_FOUND_ERR",
		/* 15 */	"NDMP_BAD_FILE_ERR",
		/* 16 */	"NDMP_NO_DEVICE_ERR",
		/* 17 */	"NDMP_NO_BUS_ERR",
		/* 18 */	"NDMP_XDR_DECODE_ERR",
		/* 19 */	"NDMP_ILLEGAL_STATE_ERR",
		/* 20 */	"NDMP_UNDEFINED_ERR",
		/* 21 */	"NDMP_XDR_ENCODE_ERR",
		/* 22 */	"NDMP_NO_MEM_ERR",
		/* 23 */	"NDMP_CONNECT_ERR"
	};
	// Standards for message names
	public static final String ProtocolName = "Ndmp";
	public static final String NameDelimiter = "_";
	public static final String ClassName = "Message";
	// Standards about retry connections
	public static final int MAX_RETRY_COUNT = 50;
	// Define message code component's definitions.
	// message components: the message code is separated in pieces.
	// protocol service
	public static final String[] InterfaceName =
	{
		"Config",	// 0
		"Scsi",	// 1
		"Tape",	// 2
		"Data",	// 3
		"Notify",	// 4
		"Log",	// 5
		"Fh",		// 6
		"",		// 7
		"Connect",	// 8
		"Mover",	// 9
	};

	public static final String[][] MsgName =
	{
		{ // Config
			"GetHostInfo",				//0x100
			"",					//0x101
			"GetConnectionType",			//0x102, also GetMoverType
			"GetAuthAttr",				//0x103
			"GetBuTypeInfo",			//0x104
			"GetFsInfo",				//0x105
			"GetTapeInfo",				//0x106
			"GetScsiInfo",				//0x107
			"GetServerInfo",			//0x108
		},
		{ // Scsi
			"Open", 				//0x200
			"Close",				//0x201
			"GetState",				//0x202
			"SetTarget",				//0x203
			"ResetDevice",				//0x204
			"ResetBus",				//0x205
			"ExecuteCdb",				//0x206
		},
		{ // Tape
			"Open", 				//0x300
			"Close",				//0x301
			"GetState",				//0x302
			"Mtio", 				//0x303
			"Write",				//0x304
			"Read", 				//0x305
			// 0x306 is "SetRecordSize"
			"",					//0x306
			"ExecuteCdb",			 //0x307
		},
		{ // Data
			"GetState",				//0x400
			"StartBackup",				//0x401
			"StartRecover", 			//0x402
			"Abort",				//0x403
			"GetEnv",				//0x404
			"",					//0x405 reserved
			"",					//0x406 reserved
			"Stop",					//0x407
			"",					//0x408
			"Listen", 				//0x409
			"Connect",				//0x40a
		},
		{ // Notify
			"",					//0x500
			"DataHalted",				//0x501
			"Connected",				//0x502
			"MoverHalted",				//0x503
			"MoverPaused",				//0x504
			"DataRead",				//0x505
		},
		{ // Log
			"", 					//0x600
			"", 					//0x601
			"Files",				//0x602
			"Message",				//0x603
		},
		{ // Fh
			"", 					//0x700
			"", 					//0x701
			"", 					//0x702
			"AddFile",				//0x703
			"AddDir",				//0x704
			"AddNode",				//0x705
		},
		{ // unused
			""					//0x800
		},
		{ // Connect
			"Open", 				//0x900
			"ClientAuth",				//0x901
			"Close",				//0x902
			"ServerAuth",				//0x903
		},
		{ // Mover
			"GetState", 				//0xa00
			"Listen",				//0xa01
			"Continue",				//0xa02
			"Abort",				//0xa03
			"Stop", 				//0xa04
			"SetWindow",				//0xa05
			"Read", 				//0xa06
			"Close",				//0xa07
			"SetRecordSize",			//0xa08
			"Connect",				//0xa09
		},
	};
	// protocol message group-type
	public static final String[] MsgTypeName =
	{
		"Request",
		"RReply",
	};
	public static final int NDMP_CONNECT_OPEN               = (0x900);
	public static final int NDMP_CONNECT_CLIENT_AUTH        = (0x901);
	public static final int NDMP_CONNECT_AUTH               = NDMP_CONNECT_CLIENT_AUTH;
	public static final int NDMP_CONNECT_CLOSE              = (0x902);
	public static final int NDMP_CONNECT_SERVER_AUTH        = (0x903);
/*  Config Interface      */
	public static final int NDMP_CONFIG_GET_HOST_INFO       = (0x100);
	public static final int NDMP_CONFIG_GET_BUTYPE_ATTR     = (0x101);
	public static final int NDMP_CONFIG_GET_CONNECTION_TYPE = (0x102);
	public static final int NDMP_CONFIG_GET_MOVER_TYPE      = (0x102);
	public static final int NDMP_CONFIG_GET_AUTH_TYPE_ATTR  = (0x103);
	public static final int NDMP_CONFIG_GET_BUTYPE_INFO     = (0x104);
	public static final int NDMP_CONFIG_GET_FS_INFO = (0x105);
	public static final int NDMP_CONFIG_GET_TAPE_INFO       = (0x106);
	public static final int NDMP_CONFIG_GET_SCSI_INFO       = (0x107);
	public static final int NDMP_CONFIG_GET_SERVER_INFO     = (0x108);
/* SCSI Interface        */
	public static final int NDMP_SCSI_OPEN                  = (0x200);
	public static final int NDMP_SCSI_CLOSE                 = (0x201);
	public static final int NDMP_SCSI_GET_STATE             = (0x202);
	public static final int NDMP_SCSI_SET_TARGET    = (0x203);
	public static final int NDMP_SCSI_RESET_DEVICE  = (0x204);
	public static final int NDMP_SCSI_RESET_BUS     = (0x205);
	public static final int NDMP_SCSI_EXECUTE_CDB   = (0x206);
/* Tape Interface        */
	public static final int NDMP_TAPE_OPEN                  = (0x300);
	public static final int NDMP_TAPE_CLOSE         = (0x301);
	public static final int NDMP_TAPE_GET_STATE     = (0x302);
	public static final int NDMP_TAPE_MTIO  = (0x303);
	public static final int NDMP_TAPE_WRITE = (0x304);
	public static final int NDMP_TAPE_READ  = (0x305);
	public static final int NDMP_TAPE_RESVD1        = (0x306);
	public static final int NDMP_TAPE_SET_RECORD_SIZE = (0x306);
	public static final int NDMP_TAPE_EXECUTE_CDB   = (0x307);
/* Data Interface        */
	public static final int NDMP_DATA_GET_STATE             = (0x400);
	public static final int NDMP_DATA_START_BACKUP          = (0x401);
	public static final int NDMP_DATA_START_RECOVER         = (0x402);
	public static final int NDMP_DATA_ABORT         = (0x403);
	public static final int NDMP_DATA_GET_ENV               = (0x404);
	public static final int NDMP_DATA_RESVD1        = (0x405);
	public static final int NDMP_DATA_RESVD2        = (0x406);
	public static final int NDMP_DATA_STOP  = (0x407);
	public static final int NDMP_DATA_CONTINUE      = (0x408);
	public static final int NDMP_DATA_LISTEN                = (0x409);
	public static final int NDMP_DATA_CONNECT       = (0x40a);
/* Notify Interface      */
	public static final int NDMP_NOTIFY_PAUSED      = (0x500);
	public static final int NDMP_NOTIFY_DATA_HALTED = (0x501);
	public static final int NDMP_NOTIFY_CONNECTED   = (0x502);
	public static final int NDMP_NOTIFY_MOVER_HALTED        = (0x503);
	public static final int NDMP_NOTIFY_MOVER_PAUSED = (0x504);
	public static final int NDMP_NOTIFY_DATA_READ   = (0x505);
/* Log Interface         */
	public static final int NDMP_LOG_LOG    = (0x600);
	public static final int NDMP_LOG_DEBUG  = (0x601);
	public static final int NDMP_LOG_FILE   = (0x602);
	public static final int NDMP_LOG_MESSAGE        = (0x603);
/* FH (file history) Interface */
	public static final int NDMP_FH_ADD_UNIX_PATH   = (0x700);
	public static final int NDMP_FH_ADD_UNIX_DIR    = (0x701);
	public static final int NDMP_FH_ADD_UNIX_NODE   = (0x702);
	public static final int NDMP_FH_ADD_FILE= (0x703);
	public static final int NDMP_FH_ADD_DIR = (0x704);
	public static final int NDMP_FH_ADD_NODE        = (0x705);
/* MOVER Interface       */
	public static final int NDMP_MOVER_GET_STATE    = (0xa00);
	public static final int NDMP_MOVER_LISTEN               = (0xa01);
	public static final int NDMP_MOVER_CONTINUE     = (0xa02);
	public static final int NDMP_MOVER_ABORT        = (0xa03);
	public static final int NDMP_MOVER_STOP                 = (0xa04);
	public static final int NDMP_MOVER_SET_WINDOW   = (0xa05);
	public static final int NDMP_MOVER_READ                 = (0xa06);
	public static final int NDMP_MOVER_CLOSE                = (0xa07);
	public static final int NDMP_MOVER_SET_RECORD_SIZE = (0xa08);
	public static final int NDMP_MOVER_CONNECT      = (0xa09);
	// constants
	public static final int NDMP_MESSAGE_REQUEST		= (0x0);
	public static final int NDMP_MESSAGE_REPLY			=  (0x1);
	public static final int NDMP_VENDORS_BASE   =    (0xf000);
	public static final int NDMP_RESERVED   =       (0xff00);
	public static final int NDMP_CONNECTED  =       (0);
	public static final int NDMP_SHUTDOWN   =       (1);
	public static final int NDMP_REFUSED    =       (2);
	/* ndmpConfigAuthAttr */
	public static final int NDMP_AUTH_NONE =       (0);
	public static final int NDMP_AUTH_TEXT =  (1);
	public static final int NDMP_AUTH_MD5   =       (2);
	public static final int NDMP_AUTH_DIGEST_LEN                    = (16);
	public static final int NDMP_PASSWD_SIGNIFICANT_LEN     = (16);
	/* ndmpConfigHostInfo */
	public static final int NDMP_NO_BACKUP_FILELIST =        (1);
	public static final int NDMP_NO_BACKUP_FHINFO   =        (2);
	public static final int NDMP_NO_RECOVER_FILELIST        =        (4);
	public static final int NDMP_NO_RECOVER_FHINFO  =        (8);
	public static final int NDMP_NO_RECOVER_RESVD   =   (0x10);
	public static final int NDMP_NO_RECOVER_INC_ONLY =  (0x20);
	/* ndmpConfigButypeInfo */
	public static final int NDMP_BUTYPE_BACKUP_FILE_HISTORY =  (1);
	public static final int NDMP_BUTYPE_BACKUP_FILELIST     =  (2);
	public static final int NDMP_BUTYPE_RECOVER_FILELIST    =  (4);
	public static final int NDMP_BUTYPE_BACKUP_DIRECT               =  (8);
	public static final int NDMP_BUTYPE_RECOVER_DIRECT      =  (16);
	public static final int NDMP_BUTYPE_BACKUP_INCREMENTAL =   (32);
	public static final int NDMP_BUTYPE_RECOVER_INCREMENTAL =   (64);
	public static final int NDMP_BUTYPE_BACKUP_UTF8 = (128);
	public static final int NDMP_BUTYPE_RECOVER_UTF8 = (256);
	/* ndmpConfigFsInfo */
	public static final int NDMP_FS_INFO_TOTAL_SIZE_INVALID =  (0x1);
	public static final int NDMP_FS_INFO_USED_SIZE_INVALID  =  (0x2);
	public static final int NDMP_FS_INFO_AVAIL_SIZE_INVALID =  (0x4);
	public static final int NDMP_FS_INFO_TOTAL_INODES_INVALID =        (0x8);
	public static final int NDMP_FS_INFO_USED_INODES_INVALID =  (0x10);
	/* ndmpConfigTapeInfo */
	public static final int NDMP_TAPE_ATTR_REWIND   =        (0x1);
	public static final int NDMP_TAPE_ATTR_UNLOAD   =        (0x2);
	// ndmpDataState
	public static final int NDMP_DATA_STATE_IDLE = (0);
	public static final int NDMP_DATA_STATE_ACTIVE = (1);
	public static final int NDMP_DATA_STATE_HALTED = (2);
	public static final int NDMP_DATA_STATE_LISTEN = (3);
	public static final int NDMP_DATA_STATE_CONNECTED = (4);
	// ndmpDataState, v1 naming
	public static final int NDMP_DATA_STATE_PAUSED_v1 = (2);
	public static final int NDMP_DATA_STATE_HALTED_v1 = (3);
	public static final int NDMP_DATA_STATE_EST_BYTES_REMAIN = (0x1);
	public static final int NDMP_DATA_STATE_EST_TIME_REMAIN = (0x2);

	// ndmpDataOperation
	public static final int NDMP_DATA_OP_NOACTION = (0);
	public static final int NDMP_DATA_OP_BACKUP = (1);
	public static final int NDMP_DATA_OP_RESTORE = (2);
	// ndmpDataHaltReason
	public static final int NDMP_DATA_HALT_NA = (0);
	public static final int NDMP_DATA_HALT_SUCCESSFUL = (1);
	public static final int NDMP_DATA_HALT_ABORTED = (2);
	public static final int NDMP_DATA_HALT_INTERNAL_ERROR = (3);
	public static final int NDMP_DATA_HALT_CONNECT_ERROR  = (4);
	// ndmpDataHaltReason, v1 naming
	public static final int NDMP_DATA_HALT_MEDIA_ERROR_v1 = (3);
	public static final int NDMP_DATA_HALT_INTERNAL_ERROR_v1 = (4);
	// ndmpMoverState
	public static final int NDMP_MOVER_STATE_IDLE = (0);
	public static final int NDMP_MOVER_STATE_LISTEN = (1);
	public static final int NDMP_MOVER_STATE_ACTIVE = (2);
	public static final int NDMP_MOVER_STATE_PAUSED = (3);
	public static final int NDMP_MOVER_STATE_HALTED = (4);
	// ndmpMoverPauseReason
	public static final int NDMP_MOVER_PAUSE_NA = (0);
	public static final int NDMP_MOVER_PAUSE_EOM = (1);
	public static final int NDMP_MOVER_PAUSE_EOF = (2);
	public static final int NDMP_MOVER_PAUSE_SEEK = (3);
	public static final int NDMP_MOVER_PAUSE_MEDIA_ERROR = (4);
	public static final int NDMP_MOVER_PAUSE_EOW = (5);

	// ndmpMoverHaltReason
	public static final int NDMP_MOVER_HALT_NA = (0);
	public static final int NDMP_MOVER_HALT_CONNECTION_CLOSED = (1);
	public static final int NDMP_MOVER_HALT_ABORTED = (2);
	public static final int NDMP_MOVER_HALT_INTERNAL_ERROR = (3);
	public static final int NDMP_MOVER_HALT_CONNECT_ERROR  = (4);
	// ndmpMoverMode
	public static final int NDMP_MOVER_MODE_READ = (0);
	public static final int NDMP_MOVER_MODE_WRITE = (1);
	public static final int NDMP_MOVER_MODE_DATA = (2);
	// ndmpAddrType
	public static final int NDMP_ADDR_LOCAL = (0);
	public static final int NDMP_ADDR_TCP = (1);
	public static final int NDMP_ADDR_FC = (2);
	public static final int NDMP_ADDR_IPC = (3);
	// ndmpScsiDataDir
	public static final int NDMP_SCSI_DATA_IN = (1);
	public static final int NDMP_SCSI_DATA_OUT = (2);
	public static final int NDMP_SCSI_CDB_TIMEOUT = (900);
	// ndmpTapeOpenMode (bit-mapped)
	public static final int NDMP_TAPE_NOREWIND = (0x00000008);
	public static final int NDMP_TAPE_WR_PROT = (0x00000010);
	public static final int NDMP_TAPE_ERROR = (0x00000020);
	public static final int NDMP_TAPE_UNLOAD = (0x00000040);
	public static final int NDMP_TAPE_CDB_TIMEOUT = 900;
	public static final int NDMP_TAPE_READ_MODE = (0);
	public static final int NDMP_TAPE_RDWR_MODE = (1);
	public static final int NDMP_TAPE_NDELAY_MODE = (0x7fffffff);
	// ndmpTapeState invalid flags
	public static final int NDMP_TAPE_STATE_NUM_INVALID =  (0x00000001);
	public static final int NDMP_TAPE_STATE_SOFT_ERRORS_INVALID = (0x00000002);
	public static final int NDMP_TAPE_STATE_BLOCK_SIZE_INVALID = (0x00000004);
	public static final int NDMP_TAPE_STATE_BLOCKNO_INVALID = (0x00000008);
	public static final int NDMP_TAPE_STATE_TOTAL_SPACE_INVALID =  (0x00000010);
	public static final int NDMP_TAPE_STATE_SPACE_REMAIN_INVALID = (0x00000020);
	public static final int NDMP_TAPE_STATE_PARTITION_INVALID = (0x00000040);
	// ndmpTapeState error flags
	public static final int NDMP_TAPE_STATE_NOREWIND =  (0x00000008);
	public static final int NDMP_TAPE_STATE_WR_PROT = (0x00000010);
	public static final int NDMP_TAPE_STATE_ERROR =  (0x00000020);
	public static final int NDMP_TAPE_STATE_UNLOAD = (0x00000040);
	// ndmpMtioOp
	public static final int NDMP_MTIO_FSF = (0);
	public static final int NDMP_MTIO_BSF = (1);
	public static final int NDMP_MTIO_FSR = (2);
	public static final int NDMP_MTIO_BSR = (3);
	public static final int NDMP_MTIO_REW = (4);
	public static final int NDMP_MTIO_EOF = (5);
	public static final int NDMP_MTIO_OFF = (6);

	// default host info settings
	public static final String NDMP_VENDOR_NAME = "Network Appliance";
	public static final String NDMP_PRODUCT_NAME = "Network Appliance NDMP server";
	public static final String NDMP_REVISION_NUMBER = "3.0";
	public static final String NDMP_VERSION = "NDMP_VERSION";
	public static final int[] NDMP_AUTH_TYPES = { NDMP_AUTH_TEXT, NDMP_AUTH_MD5 };
	public static final int[] NDMP_ADDR_TYPES_V1 = { NDMP_ADDR_LOCAL };
	public static final int[] NDMP_ADDR_TYPES_V2 = { NDMP_ADDR_LOCAL, NDMP_ADDR_TCP };
	public static final int[] NDMP_ADDR_TYPES_V3 = { NDMP_ADDR_LOCAL, NDMP_ADDR_TCP };

	public static final int NDMP_PORT_NUMBER = 10000;
	public static final String NDMP_DEBUG_PATH = "/etc/log/";
	public static final String NDMP_DUMPLETS_PATH = "/etc/java/ndmpd/";
	public static final int NDMP_TAPE_RECORD_SIZE_MAX = 0x200000;
	public static final int NDMP_RECORDSIZE_NOT_SET = 0;

	public static final short NDMP_DEFAULT_VERSION = 3;
	public static final short NDMP_MAX_VERSION = 4;
	public static final short NDMP_MIN_VERSION = 3;
	public static final short TP_BSIZE	= 1024;
	public static final int MAX_PATH_SIZE = 1024;
	public static final int MAX_NAME_SIZE = 64;
	public static final String DMP_NAME_PREFIX = "ndmpcopy:";
	public static final String EXCLUDE_PATH_SEPARATOR = "\n";
	public static final boolean NDMPCOPY_DEBUG = false;
	public static final char NULL_DELIM = '\u0000';

	// Get the upper 32 bits of a long value.
	public static int getHighByte(long uns64Bits)
	{
		return new Long(uns64Bits >> 32).intValue() & 0xffffffff;
	}

	// Get the lower 32 bits of a long value.
	public static int getLowByte(long uns64Bits)
	{
		return new Long(uns64Bits).intValue() & 0xffffffff;
	}

	// Put the bits of two integer values into a single long, the first one in the upper half.
	public static long toLong(int sign32Bits, int uns32Bits)
	{
		return (new Integer(sign32Bits).longValue() << 32) & 0xffffffff00000000L |
		    (new Integer(uns32Bits).longValue() << 32) >>> 32 & 0xffffffffL;
	}

	// Return a string representing the message error as defined above.
	public static String msgError(int n)
	{
		try
		{
			return ErrStrings[n];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "invalid/unrecognized error";
		}
	}

	// Return a string representing the message name as defined above.
	public static String msgName(int message, int messageType)
	{
		try
		{
			return ProtocolName + NameDelimiter +
			    InterfaceName[(message >> 8) - 1] +
			    NameDelimiter +
			    MsgName[(message >> 8) - 1][(message) & 0xff];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "invalid/unrecognized message name";
		}
	}

	// Return a string representing the message class name as defined above.
	// Same as message name, but without the delimiters.
	public static String msgClassName(int message)
	{
		try
		{
			return ProtocolName + ClassName +
			    InterfaceName[(message >> 8) - 1] +
			    MsgName[(message >> 8) - 1][(message) & 0xff];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "invalid/unrecognized message classname";
		}
	}

	// Return a string representing the message class name as defined above followed by the
	// message class type as defined above.
	// Same as message name, but without the delimiters.
	public static String msgClassName(int message, int messageType)
	{
		return msgClassName(message) + msgClassTypeName(messageType);
	}

	//Return a string representing the message class type as defined above.
	public static String msgClassTypeName(int n)
	{

		try
		{
			return MsgTypeName[n];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "invalid/unrecognized message type";
		}
	}

	public static String msgInterfaceName(int message)
	{
		try
		{
			return InterfaceName[(message >> 8) - 1];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return "invalid/unrecognized message interface";
		}
	}
}
