package netapp.cmds.ndmpc.debuglog;

/**
 ** 
 **  Class NdmpDebugLogFactory is the factory class used to return the implementation
 ** of the NdmpDebugLog instance.
 ** 
 **/

public class NdmpDebugLogFactory {

	/**
	 * Both variants build an NdmpDebug. With ps, it is cast to NdmpPseudoStream, so another type
	 * fails.
	 */
	public static NdmpDebugLog createDebugLog(String dir, int sessionid, int verbose) {
		return new NdmpDebug(dir, sessionid, verbose);
	}

	public static NdmpDebugLog createDebugLog(String dir, int sessionid, int verbose, Object ps) {
		return new NdmpDebug(dir, sessionid, verbose, ps);
	}
}
