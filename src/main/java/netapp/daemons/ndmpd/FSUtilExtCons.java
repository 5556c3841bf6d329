/*
 * Gathers the integer codes of the file-system utility extension: request message codes, error
 * codes with a name lookup, license identifiers, and WORM type, log and retention unit values. It
 * extends NdmpCons, whose ErrStrings table serves every error code below the utility range.
 */
package netapp.daemons.ndmpd;

public class FSUtilExtCons extends NdmpCons {

   /**
    * NDMP FSUtil messages
    */ 
   final static int NDMP_FSUTIL_GET_NFS_MOUNT_POINT_PATH               =(0x20500800);
   final static int NDMP_FSUTIL_GET_CIFS_SHARE_PATH                    =(0x20500801);
   final static int NDMP_FSUTIL_GET_LICENSE_INFO                        =(0x20500802);
   final static int NDMP_FSUTIL_GET_WORM_INFO                           =(0x20500803);
   final static int NDMP_SNAP_DIR_LIST                                  =(0x20500804);
   
   
   

   
   /**
    * FSUtil Error Constants 
    */
   final static int NDMP_FSUTIL_INTERNAL_ERR              = (0x20500800);
   /**
    * These error codes reuse the exact values of the message codes above, so a number alone does
    * not say which set it came from. Each is the base 0x20500800 plus its index in
    * FSUtilErrorStrings.
    */
   final static int NDMP_FSUTIL_NULL_PATH_SPECIFIED_ERR = (0x20500801);
   final static int NDMP_FSUTIL_LENGTH_TOO_LONG_ERR        = (0x20500802);
   final static int NDMP_FSUTIL_NOT_FOUND_ERR                      = (0x20500803);
   final static int NDMP_FSUTIL_INVALID_PATHNAME_ERR        = (0x20500804);
   final static int NDMP_FSUTIL_VOL_STATE_ERR                      = (0x20500805);
   
 
/**
 * NDMP License Info in Server 
 */

    final static int NDMP_LICENSE_NFS                                     = (0x00000000);
    final static int NDMP_LICENSE_CIFS                                     = (0x00000001);
    final static int NDMP_LICENSE_SNAPRESTORE                     = (0x00000002);
    final static int NDMP_LICENSE_SNAPMIRROR                      = (0x00000003);
    final static int NDMP_LICENSE_SV_SEC                                = (0x00000004);
    final static int NDMP_LICENSE_SV_PRI                                 = (0x00000005);
    final static int NDMP_LICENSE_ISCSI                                    = (0x00000006);
    final static int NDMP_LICENSE_FCP                                       = (0x00000007);
    
    
 /**
 * FSUtil Error constant Strings
 */ 
   static final String [] FSUtilErrorStrings =
	{
		"NDMP_FSUTIL_INTERNAL_ERR",
		"NDMP_FSUTIL_NULL_PATH_SPECIFIED_ERR",
		"NDMP_FSUTIL_LENGTH_TOO_LONG_ERR",
		"NDMP_FSUTIL_NOT_FOUND_ERR",
		"NDMP_FSUTIL_INVALID_PATHNAME_ERR",
		"NDMP_FSUTIL_VOL_STATE_ERR"
	};

	/**
	 * Return NDMP errorcode's corresponding String
	 * 
	 * FSUtil error codes are looked up in FSUtilErrorStrings, all others
	 * 	in NdmpCons.ErrStrings.
	 */
	final static String ErrStrings(int input) {
		// Codes at or above 0x20500800 are shifted to an index, so 0x20500803 becomes 3 and
		// returns NDMP_FSUTIL_NOT_FOUND_ERR. Codes past 0x20500805 fall outside the six-entry
		// array and throw ArrayIndexOutOfBoundsException, as do negative codes sent to
		// NdmpCons.ErrStrings.
		if(input >= NDMP_FSUTIL_INTERNAL_ERR) {
			input = input - NDMP_FSUTIL_INTERNAL_ERR;
			return(FSUtilErrorStrings[input]);
		}
		else {
		return (NdmpCons.ErrStrings[input]);
		}
	}
    
    final static int CALLED_BY_SNAP    = 1;
	final static int CALLED_BY_FSUTIL  = 2;


	/**
	 * WORM Constants
	 */
	final static int FSUTIL_WORM_TYPE_NONE = 0;
	final static int FSUTIL_WORM_TYPE_NON_ERASABLE = 1;
	final static int FSUTIL_WORM_TYPE_ERASABLE = 2;

	final static int FSUTIL_WORM_LOG_NO = 0;
	final static int FSUTIL_WORM_LOG_YES = 1;

	final static int FSUTIL_WORM_RET_UNIT_NOT_APPLICABLE = 0;
	final static int FSUTIL_WORM_RET_UNIT_SECONDS = 1;
	final static int FSUTIL_WORM_RET_UNIT_DAYS = 2;
	final static int FSUTIL_WORM_RET_UNIT_MONTHS = 3;
	final static int FSUTIL_WORM_RET_UNIT_YEARS = 4;
	final static int FSUTIL_WORM_RET_UNIT_MIN = 5;
	final static int FSUTIL_WORM_RET_UNIT_MAX = 6;
}
