package netapp.daemons.ndmpd;

/**
 * UtilExtCons is class the defines extensions for the NDMP utility interface
 *
 */
public class UtilExtCons {
 	/* Utility Interface Extensions */
	/** Extended messages for the utility interface */
	final static int NDMP_UTIL_GET_SESSION = 0x20510000;

	static final String ErrStrings(int errno) {
		// Only codes 0 through 0xFFFF index the standard table. Negatives and extension codes such
		// as 0x20510000 shift to a nonzero value and return an empty string.
		if((errno >> 16) == 0)		// NDMP standard error
			return NdmpCons.ErrStrings[errno];
		return "";
	}
}
