package netapp.daemons.sntp;

/*
 * SntpEMS
 * 
 * This class is used to log SNTP daemon related occurances (faults, etc.) to
 * the EMS.
 */

public class SntpEMS {

	/**
	 * Implemented natively; each public method below only forwards to its native counterpart.
	 */
	private static native void backwardClock0(String target);

	/**
	 * The string is the "d/s, d/s ... skew(sum)/actual(count)=average" text built in adjTime.
	 */
	private static native void logDisplacements0(String target,
			String displacementString);

	private static native void noUsefulUpdates0(String target);

	/**
	 * Send an EMS message saying the clock is running backward.
	 * 
	 * @param target
	 *            node name or IP address
	 */
	public static void backwardClock(String target) {
		backwardClock0(target);
	}

	/**
	 * Send the given string to the EMS system.
	 * 
	 * @param target
	 *            node name or IP address
	 * @param string
	 *            the string to log
	 */
	public static void logDisplacements(String target, String string) {
		logDisplacements0(target, string);
	}

	/**
	 * Send an EMS message saying we didn't have any useful responses from the
	 * network in order to synchronise the clock with the network.
	 * 
	 * @param target
	 *            node name or IP address
	 */
	public static void noUsefulUpdates(String target) {
		noUsefulUpdates0(target);
	}

}
