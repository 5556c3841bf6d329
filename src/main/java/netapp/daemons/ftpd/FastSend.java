package netapp.daemons.ftpd;

import java.net.Socket;

import netapp.io.waflException;
import netapp.io.waflFile;

/* this is a fast disk -> network send routine */
class FastSend extends Thread {
	private Socket data; /* socket to write to */
	private waflFile file; /* file to send */
	public boolean  done, ioerr; /* operation terminated, I/O error seen */

	/**
	 * The thread starts inside the constructor, so the send begins before the caller gets the
	 * object back.
	 */
	public FastSend(Socket d, waflFile f) {
		data = d;
		file = f;
		done = false;
		ioerr = false;
		start();
	}

	public void run() {
		setName("FTP FastSend");
		try {
			try {
				file.writeSocket(data);
				// done is set only on these two paths. Any other exception leaves it false.
				done = true;
				ioerr = false;
			} catch (waflException e) {
				/* if for any reason we can't read the entire file, signal it */
				done = true;
				ioerr = true;
			}
		} finally {
			/* make sure socket is freed at the end. */
			try{ 
				// The socket is always closed, and failures on close are ignored.
				if( data != null ) {
					data.close();
				}
			} catch ( Exception ioe) {
				 /* we don't care if the close freaks, we're done with it */
			}
		}
	}
}
