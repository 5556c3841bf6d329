/*
 * Holds integer codes used within the package for log message levels, debug levels, filesystem and
 * file types, and file stat invalid flags. Each of the first four groups numbers its values
 * consecutively from 0, while the stat flags are single bits.
 */
package netapp.daemons.ndmpd;

public class NdmpdServerIfCons
{
    // log message level, used by ndmp_log_message
    static final int NDMP_LOG_NORMAL  = 0;
    static final int NDMP_LOG_DEBUG   = 1;
    static final int NDMP_LOG_ERROR   = 2;
    static final int NDMP_LOG_WARNING = 3;
    
    // debuglevel, used by ndmp_log_debug
    static final int NDMP_DBG_USER_INFO    = 0;
    static final int NDMP_DBG_USER_SUMMARY = 1;
    static final int NDMP_DBG_USER_DETAIL  = 2;
    static final int NDMP_DBG_DIAG_INFO    = 3;
    static final int NDMP_DBG_DIAG_SUMMARY = 4;
    static final int NDMP_DBG_DIAG_DETAIL  = 5;
    static final int NDMP_DBG_PROG_INFO    = 6;
    static final int NDMP_DBG_PROG_SUMMARY = 7;
    static final int NDMP_DBG_PROG_DETAIL  = 8;
    
    // enum ndmp_fs_type
    static final int NDMP_FS_UNIX = 0;
    static final int NDMP_FS_NT   = 1;
    static final int NDMP_FS_OTHER = 2;
    static final int NDMP_FS_UNICODE = 3;
    
    // enum ndmp_file_type
    static final int NDMP_FILE_DIR     = 0;
    static final int NDMP_FILE_FIFO    = 1;
    static final int NDMP_FILE_CSPEC   = 2;
    static final int NDMP_FILE_BSPEC   = 3;
    static final int NDMP_FILE_REG     = 4;
    static final int NDMP_FILE_SLINK   = 5;
    static final int NDMP_FILE_SOCK    = 6;
    static final int NDMP_FILE_REGISTRY = 7;
    static final int NDMP_FILE_OTHER   = 8;
    
    // file stat invalid flags
    static final int NDMP_FILE_STAT_ATIME_INVALID    = 1;
    /**
     * The stat flag values are distinct bits that combine with OR; e.g. atime and group invalid
     * together give 1 | 4 = 5.
     */
    static final int NDMP_FILE_STAT_CTIME_INVALID    = 2;
    static final int NDMP_FILE_STAT_GROUP_INVALID    = 4;
    
}
