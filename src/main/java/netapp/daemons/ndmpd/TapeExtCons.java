package netapp.daemons.ndmpd;

/**
 * TapeExtCons is a class that defines NDMP constant values for tape extensions
 */
public class TapeExtCons extends NdmpCons {
	/**
	 * NDMP_BREAK_RESERVE is an alias for this value, so both names compare equal.
	 */
	final static int NDMP_BREAK_RESERVE_ERR = 0x20510001;

	/**
	 * Error code for break reserve feature
	 */
	final static int NDMP_BREAK_RESERVE = NDMP_BREAK_RESERVE_ERR;
}
