/*
 * Defines the integer codes for the BRE extension: error codes, request message codes,
 * file-history entry types and several bit-flag sets, plus a lookup that turns an error code into
 * its constant name. The error codes and the request codes reuse the same numeric values, so what
 * a number means depends on whether it is read as an error or as a message type.
 */
package netapp.daemons.ndmpd;

public class BreExtCons
{
    static final int NDMP_BRE_CONTEXT_NOT_FOUND_ERR     = 0x20500500;
    static final int NDMP_BRE_CONTEXT_BUSY_ERR          = 0x20500501;
    static final int NDMP_BRE_INTERNAL_ERR              = 0x20500502;
    static final int NDMP_BRE_NO_SPACE_ERR              = 0x20500503;
    static final int NDMP_BRE_NO_DISK_SPACE_ERR         = 0x20500504;

    /**
     * Entries must stay in the same order as the error codes above, because ErrStrings indexes
     * this array by a code's offset from NDMP_BRE_CONTEXT_NOT_FOUND_ERR.
     */
    final static String [] BreErrorStrings = { "NDMP_BRE_CONTEXT_NOT_FOUND_ERR",
				                      "NDMP_BRE_CONTEXT_BUSY_ERR",
				                      "NDMP_BRE_INTERNAL_ERR",
				                      "NDMP_BRE_NO_SPACE_ERR",
				                      "NDMP_BRE_NO_DISK_SPACE_ERR" };

    static final int NDMP_BRE_CREATE_CONTEXT     = 0x20500500;
    static final int NDMP_BRE_DELETE_CONTEXT     = 0x20500501;
    static final int NDMP_BRE_FLUSH_FILE_HISTORY = 0x20500502;
    static final int NDMP_BRE_PRESET_MOVER       = 0x20500503;
    static final int NDMP_BRE_RESTART_BACKUP     = 0x20500504;
    static final int NDMP_BRE_GET_SERVER_INFO    = 0x20500505;
    static final int NDMP_BRE_GET_CONTEXT_LIST   = 0x20500506;
    static final int NDMP_BRE_GET_PATH_INFO      = 0x20500507;

    static final int NDMP_BRE_FH_NODE_TYPE       = 0;
    static final int NDMP_BRE_FH_FILE_TYPE       = 1;
  
    /**
     * Within each group every flag is a distinct power of two, so flags can be combined with
     * bitwise OR and tested with AND.
     */
    static final int NDMP_BRE_CONTEXT_IS_PERSISTENT          = 0x00000001;
    static final int NDMP_BRE_CONTEXT_INCLUDES_SNAPSHOT      = 0x00000002;
    static final int NDMP_BRE_CONTEXT_IS_SERVER_DELETEABLE   = 0x00000004;
  
    static final int NDMP_BRE_RESTART_AT_FILE_ALLOWED     = 0x00000001;
    static final int NDMP_BRE_RESTART_AT_NODE_ALLOWED     = 0x00000002;
    static final int NDMP_BRE_RESTART_AT_SUBFILE_ALLOWED  = 0x00000004;
    static final int NDMP_BRE_RESTART_AT_SUBNODE_ALLOWED  = 0x00000008;
  
    static final int NDMP_BRE_CONTEXT_STATUS_BACKUP_ARGS_VALID      = 0x00000001;
    static final int NDMP_BRE_CONTEXT_STATUS_BACKUP_RESULTS_VALID   = 0x00000002;
    static final int NDMP_BRE_CONTEXT_STATUS_BACKUP_RESTARTABLE     = 0x00000004;
    static final int NDMP_BRE_CONTEXT_STATUS_CONTEXT_BUSY           = 0x00000008;
  
    static final int NDMP_BRE_PATH_RESTARTABLE     = 0x00000001;
    
    static final int DMP_MAX_DUMPS = 32;  
    static final int TP_BSIZE  = 1024;


    /**
     * A code at or above the first BRE error is mapped by its offset, e.g. 0x20500503 minus
     * 0x20500500 gives index 3, "NDMP_BRE_NO_SPACE_ERR"; a smaller code is used directly as an
     * index into NdmpCons.ErrStrings.
     */
    static final String ErrStrings(int errCode) {
	if(errCode >= NDMP_BRE_CONTEXT_NOT_FOUND_ERR) {
	    return BreErrorStrings[errCode - NDMP_BRE_CONTEXT_NOT_FOUND_ERR];
	} else {
	    return NdmpCons.ErrStrings[errCode];
	}
    }


  
}
