/*
 * Defines the vFiler extension codes: errors counted up from NDMP_VFILER_NOT_FOUND, operation IDs
 * from the same base, state values, and bit flags for vFiler and storage path status. ErrStrings
 * names an error by indexing VFilerErrorStrings with its offset from that base, or the standard
 * NDMP table for codes below it.
 */
package netapp.daemons.ndmpd;

/**
 * VFilerExtCons
 */
public class VFilerExtCons
{
	/*
	 * vfiler specific error codes
	 */
	final static int NDMP_VFILER_NOT_FOUND = 0x20500700;
	/**
	 * Each error is the base plus its index in VFilerErrorStrings, so the array order must match
	 * these offsets.
	 */
	final static int NDMP_VFILER_NOT_LICENSED = NDMP_VFILER_NOT_FOUND + 0x01;
	final static int NDMP_VFILER_EXISTS = NDMP_VFILER_NOT_FOUND + 0x02;
	final static int NDMP_VFILER_REMOTE_VFILER_NOT_FOUND = NDMP_VFILER_NOT_FOUND + 0x03;
	final static int NDMP_VFILER_REMOTE_FILER_NOT_FOUND = NDMP_VFILER_NOT_FOUND + 0x04;
	final static int NDMP_VFILER_NOT_REPLICA = NDMP_VFILER_NOT_FOUND + 0x05;
	final static int NDMP_VFILER_INTERNAL_ERR = NDMP_VFILER_NOT_FOUND + 0x06;

	/**
	 * Error strings mapping
	 */
	final static String[] VFilerErrorStrings = {
							"NDMP_VFILER_NOT_FOUND",
							"NDMP_VFILER_NOT_LICENSED",
							"NDMP_VFILER_EXISTS",
							"NDMP_VFILER_REMOTE_VFILER_NOT_FOUND",
							"NDMP_VFILER_REMOTE_FILER_NOT_FOUND",
							"NDMP_VFILER_NOT_REPLICA",
							"NDMP_VFILER_INTERNAL_ERR"
	};


	/*
	 * Operation ID
	 */
	final static int NDMP_VFILER_GET_VFILER_INFO = 0x20500700;
	/**
	 * The operation IDs reuse the error code values: this one equals NDMP_VFILER_NOT_LICENSED.
	 */
	final static int NDMP_VFILER_GET_RESOURCE_INFO = 0x20500701;
	final static int NDMP_VFILER_SET_REPLICA_CONFIG = 0x20500702;
	final static int NDMP_VFILER_DELETE_REPLICA_CONFIG = 0x20500703;
	final static int NDMP_VFILER_REPLICA_ACTIVATE = 0x20500704;
	final static int NDMP_VFILER_REPLICA_RESTORE = 0x20500705;

	// initial state
	final static int NDMP_VFILER_STATE_RUNNING = 0x00;
	/**
	 * States are plain sequential values, not bits.
	 */
	final static int NDMP_VFILER_STATE_STOPPED = 0x01;
	final static int NDMP_VFILER_STATE_DEFUNCT = 0x02;

	// status
	final static int NDMP_VFILER_STATUS_INCONSISTENT = 0x01;
	/**
	 * Status values are distinct bits, so one status word can carry several at once and each is
	 * tested with a bitwise AND.
	 */
	final static int NDMP_VFILER_STATUS_ETC_OFFLINE = 0x02;
	final static int NDMP_VFILER_STATUS_MIGRATION_SRC = 0x04;
	final static int NDMP_VFILER_STATUS_MIGRATION_DST = 0x08;
	final static int NDMP_VFILER_STATUS_REPLICA_DST = 0x10;

	/**
	 * Storage Path Status
	 */
	final static int NDMP_VFILER_STORE_PATH_STATUS_OFFLINE = 0x01;
	/**
	 * Storage path status values are likewise single bits that can be combined.
	 */
	final static int NDMP_VFILER_STORE_PATH_STATUS_IS_ETC = 0x02;
	final static int NDMP_VFILER_STORE_PATH_STATUS_INCONSISTENT = 0x04;

	/**
	 * Returns the error string for the error code specified
	 * @param vfErrNo
	 */
	static final String ErrStrings(int vfErrNo) {
		// For example 0x20500703 gives index 3, NDMP_VFILER_REMOTE_VFILER_NOT_FOUND.
		if(vfErrNo >= NDMP_VFILER_NOT_FOUND) // VFILER specific error
			return (VFilerErrorStrings[vfErrNo - NDMP_VFILER_NOT_FOUND]);
		// Codes below the base are read as standard NDMP error numbers.
		return NdmpCons.ErrStrings[vfErrNo];
	}

}
