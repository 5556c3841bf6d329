/*
 * Runs one ONTAP command on its own thread after waiting a given number of seconds, using the
 * supplied credentials.
 */
package netapp.servlets.admin.obj;

import netapp.util.Credentials;
import netapp.util.Log;
import netapp.util.ONTAP;

class AsynchronousCommandThread extends Thread {

	String cmd;
	int delay;
	Credentials cred;

	public AsynchronousCommandThread (String cmd, int delay, Credentials cred) {
		this.cmd = cmd;
		this.delay = delay;
		this.cred = cred;
	}

	public void run () {
		Log.debug("admin", "AsynchronousCommandThread starts");
		try {
			// The delay is in seconds. If the thread is interrupted, the wait ends early and the
			// command still runs.
			Thread.currentThread().sleep(delay * 1000);
		} catch (InterruptedException e) {}
		Log.debug("admin", "AsynchronousCommandThread executing cmd=" + cmd);
		ONTAP.systemGrab(cmd, 4, cred);
	}

}
