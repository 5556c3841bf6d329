/*
 * Runs as a thread that accepts a single connection on a local server socket with a system-chosen
 * port, and copies what is sent into a buffer until end of stream or terminate(). getPort() gives
 * the port a sender connects to, and getGrabbed() decodes the collected bytes.
 */
package netapp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

// Collects the data sent to a local server socket.

class ONTAPOutputGrabber extends Thread
{
	ServerSocket server;
	ByteArrayOutputStream grabbed;
	boolean keepgoing = true;
	static private int pid =0;
	
	public ONTAPOutputGrabber() throws IOException{
		super("outputgrabber-"+(pid++));
		server = new ServerSocket(0);	//auto select port
		grabbed = new ByteArrayOutputStream();
	}
	
	public int getPort(){ return server.getLocalPort(); }
	
	public void run() {
		try {
			Socket s = server.accept();
			InputStream is = s.getInputStream();
			byte[] b = new byte[ 1024 ];
			int n;
			// A read of -1 at end of stream ends the loop, and keepgoing is checked only between
			// reads.
			while(keepgoing && (n = is.read(b))>0 ){
				grabbed.write(b, 0, n);
			}
			is.close();
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}  
	
	void terminate() {
		keepgoing = false;
		try{ server.close(); } catch (Exception e) {}
		stop();
	}
	  
	String getGrabbed() {
		byte[] b = grabbed.toByteArray();
		return new String(b);
	}

} //ONTAPOutputGrabber class
