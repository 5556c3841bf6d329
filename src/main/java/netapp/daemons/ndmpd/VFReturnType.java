/*
 * Carries a call's outcome: an error code plus optional log text and log type, both defaulting to
 * zero or null.
 */
package netapp.daemons.ndmpd;

class VFReturnType {
	int errcode = 0;
	String logString = null;
	int logtype = 0;

	public VFReturnType(int ecode) {
		errcode = ecode;
	}

	public VFReturnType(int ecode, String err) {
		errcode = ecode;
		logString = err;
	}

	public VFReturnType(int ecode, int logT, String log) {
		errcode = ecode;
		logString = log;
		logtype = logT;
	}
}
