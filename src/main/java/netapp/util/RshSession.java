package netapp.util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class implements the RSH client for use with an RSH session to
 * a Network Appliance filer.
 */
public class RshSession extends Thread {
	protected static final boolean DEBUG = false;

	/**
	 * Opens a new RSH session.
	 *
	 * @param rhost  The destination host.
	 * @param rport  The destination port.
	 * @param lhost  The local address.
	 * @param lport  The local port.
	 * @param ruser  The username on the remote system.
	 * @param luser  The username on the local system.
	 * @param user_cmd  The command to execute on the remote host.
	 * @param client  Receives the session output.
	 *
	 * @exception IOException  if an I/O error occurs.
	 */
	public static RshSession getInstance( String rhost, int rport, 
		InetAddress lhost, int lport, String ruser, String luser,
		String user_cmd, RshClient client )
	    throws IOException {

		Rcmd rcmd = new Rcmd();
		rcmd.connect( rhost, rport, lhost, lport, ruser, luser, user_cmd );

		return new RshSession(rcmd, client);
	}

	public static RshSession getInstance( String rhost, int rport, String ruser, 
			String luser, String user_cmd, RshClient client )
	    throws IOException {
		return RshSession.getInstance( rhost, rport, null, 0, ruser, luser,
			user_cmd, client );
	}
	protected Rcmd rcmd;
	protected RshErr rsherr;
	protected RshClient client;

	protected RshSession( Rcmd rcmd, RshClient client ) {
		super();
		
		setName( "rsh-" + this.getName() );
		this.client = client;	

		this.rcmd = rcmd;
		rsherr = new RshErr( rcmd, client );
		this.start();
	}

	public void close() { 
		if( rsherr != null ) {
			try { rsherr.sendControl( "\u0000" ); } 
			catch( IOException e ) {}
		}
	}

	/** Writes rsh stdin data. */
	public void sendStdin( String data ) throws IOException { 
		if( rcmd != null ) rcmd.writeStdin( data.getBytes() ); 
	}

	/** Writes rsh control data. */
	public void sendControl( String data ) throws IOException { 
		if( rsherr != null ) rsherr.sendControl( data );
	}

	protected void debug( String msg ) {
	}

	/** Utility routine to clean up a session. */
	protected void cleanup() {
		try {
			rcmd.closeStdout();
			if( rcmd.canDisconnect() ) {
				rcmd.disconnect();
				client.closeRshClient();
			}
		} catch( Exception ex ) {}
	}

	public void run() {
		try {
			String s;
			while( true ) {
				s = new String(rcmd.readStdout());
				client.writeRshStdout(s);
			}
		} catch( IOException e ) {
		} finally {
			cleanup();
		}
	}
}
