package netapp.util;

import java.io.IOException;

/**
 * This class implements the RSH stderr port connection for use with a
 * commandline RSH session to a Network Appliance filer.
 */

class RshErr extends Thread {
	protected static final boolean DEBUG = false;

	protected Rcmd rcmd;
	protected RshClient client;

	/**
	 * start() must stay last, since run reads rcmd and client.
	 */
	public RshErr( Rcmd rcmd, RshClient client ) {
		super();
		
		setName( "rsherr-" + this.getName() );
		this.client = client;	
		this.rcmd = rcmd;
		this.start();
	}

	/** Writes rsh control data. */
	public void sendControl( String data ) throws IOException { 
		if( rcmd != null ) rcmd.writeControl( data.getBytes() ); 
	}

	protected void debug( String msg ) {
	}

	/** Utility routine to clean up a session. */
	protected void cleanup() {
		try {
			rcmd.closeStderr();
			if( rcmd.canDisconnect() ) {
				rcmd.disconnect();
				client.closeRshClient();
			}
		} catch( Exception ex ) {}
	}

	/**
	 * Loops until readStderr throws IOException, then always cleans up.
	 */
	public void run() {
		try {
			String s;
			while( true ) {
				s = new String(rcmd.readStderr());
				client.writeRshStderr(s);
			}
		} catch( IOException e ) {
		} finally {
			cleanup();
		}
	}
}
