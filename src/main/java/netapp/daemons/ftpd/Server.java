package netapp.daemons.ftpd;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts FTP control connections on port 21 and hands each one to a new Ftpd. Both Logger files
 * are shared by every session.
 */
class Server extends Thread {

    private final static int FTP = 21;
 
    private boolean keepRunning = false;

    /**
     * Volatile so stopRunning() on another thread sees the socket; closing it makes a blocked
     * accept() return.
     */
    private volatile ServerSocket listenSocket = null;

    private static int pid = 0;

    Server() {
	// The thread starts as soon as the object is built.
	start();	// do nothing but start the thread running
    }

    public void run() {
	ServerSocket welcomeSocket = null; // listen on this socket
	Socket dataSocket = null; // this is the socket the connection occurs on

	setName("FTP Server");

	// set up the command logging file
	Logger cmdFile = new Logger("/etc/log/ftp.cmd");
	// set up the transfer logging file
	Logger xferFile = new Logger("/etc/log/ftp.xfer");

	keepRunning = true;
	PrintWriter toClient = null;

	try {

	    welcomeSocket = new ServerSocket(FTP); // listen on FTP port
	    listenSocket = welcomeSocket;

	    while (keepRunning) { // as long as we need to run...
		try {
		    //dataSocket is the accepted client's socket
		    dataSocket = welcomeSocket.accept();
		    dataSocket.setSendBufferSize(32768);
		    
		    // welcome the connection with a thread
		    new Ftpd(cmdFile, xferFile, pid++, dataSocket);
		    // After the hand-off the socket belongs to Ftpd, so it is cleared and neither the
		    // catch nor finally closes it.
		    dataSocket = null;

		} catch (IOException e) {

		    try {
			// A non-null socket here means accept() succeeded but setup failed afterwards, so the
			// client gets a 421 reply and is closed.
			if (dataSocket != null) {
			    toClient = new PrintWriter(dataSocket.getOutputStream(),true);
			    
			    // 421 is the FTP ServiceNotAvailable code
			    toClient.print(421);
			    toClient.println("Server is busy, retry after 15 seconds. Closing control connection now.\r");
			    dataSocket.close();
			    dataSocket = null;
			}
		    } catch (IOException ee) {}
		}
		// sleep fifteen milliseconds before the next connection
		try {
		    sleep(15);
		} catch (Exception ee) {  }
	    } // end of while loop

	} catch (Exception e) {
	    FtpdEMS.EMS_service_stopped();
	} catch (OutOfMemoryError e ) {
	    FtpdEMS.EMS_service_stopped();	
	} finally {
	    //
	    // Whenever server leaves that while loop 
	    // explicitly close welcome and dataSockets
	    //
	    if(welcomeSocket != null) {
		try {
		    welcomeSocket.close();
		    welcomeSocket = null;
		} catch (Exception e) {
		}
	    }
	    
	    if (dataSocket != null) {
		try {
		    dataSocket.close();
		    dataSocket = null;
		} catch (Exception e) {}
	    }
	}
    }

    /**
     * Clears the loop flag, closes the listener to unblock accept(), and interrupts the 15 ms
     * sleep.
     */
    void stopRunning() {
	keepRunning = false;
	
	ServerSocket s = listenSocket;
	if (s != null) {
	    try {
		s.close();
	    } catch (IOException e) {}
	}
	interrupt();
    }
}
