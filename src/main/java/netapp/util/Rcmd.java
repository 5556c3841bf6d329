package netapp.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class allows you to run a command on a remote machine. 
 * You will need an account on the remote machine with an rlogin/rsh
 * service started. 
 */
public class Rcmd {
    
    /**
     * Constant false, so debug() never opens or writes the debug file.
     */
    protected static final boolean DEBUG = false;
    protected Socket socket1, socket2;
    protected BufferedInputStream stdout;
    protected BufferedInputStream stderr;
    protected BufferedOutputStream stdin;
    protected BufferedOutputStream control;
    protected BufferedWriter dbgout;

    protected static String dbgfile = "/etc/java/Rcmd.out";

    private boolean useStdErr = true;
    /**
     * Each field sent to the remote daemon is NUL-terminated.
     */
    private static final String C_NULL = "\000";
    public static final int RSH_PORT = 514;

    /**
     * Flag to determine if a connection to a remote server is established
     * This flag is initalized to "false" by default
     */
    private boolean isConnected = false;


    /**
     * Default constructor
     */
    public Rcmd() {
    }

    /**
     * Constuctor with useStderr boolean option
     */
    public Rcmd(boolean useStderr) {
	useStdErr = useStderr;
    }

    protected void debug( String str )
    {
	if ( DEBUG ){
	    if ( dbgout == null ){
		try {
		    FileWriter fw = new FileWriter( dbgfile );
		    dbgout = new BufferedWriter( fw );
		} catch ( IOException ioe ){
		    return;
		}
	    }
	    try {
		dbgout.write( str );
		dbgout.newLine();
		dbgout.flush();
	    } catch ( IOException ioe ){
		return;
	    }
	}
    }

    /**
     * Blocks until the remote side connects back on the error port, when that port is in use, and
     * then until the first response byte arrives. The flag is set only after a zero response.
     */
    public void connect(String hostname, int port, InetAddress localaddr, int localport,
			String username, String password, String command)
	throws IOException
    {
	ServerSocket serversock;
	String errmsg;
	// open socket
	String cmdStr;
        if (localaddr != null) {
	  socket1 = new Socket( hostname, port, localaddr, localport);
        } else {
	  socket1 = new Socket( hostname, port);
        }
	// set IO references
	stdout = new BufferedInputStream( socket1.getInputStream() );
	stdin = new BufferedOutputStream( socket1.getOutputStream() );
	if ( useStdErr ) {
	    // listen on a free local port for errors
	    serversock = new ServerSocket( 0 );
	    int localport2 = serversock.getLocalPort();
	    // Sent as decimal text followed by NUL, before the user fields. Sending NUL alone means no
	    // separate error channel is wanted.
	    writeStdin( (Integer.toString( localport2 ) + C_NULL).getBytes() );
	    socket2 = serversock.accept();
	    stderr = new BufferedInputStream( socket2.getInputStream() );
	    control = new BufferedOutputStream( socket2.getOutputStream() );
	    // Only one callback connection is accepted, so the listener is closed right away.
	    serversock.close();
	} else {
	    writeStdin( C_NULL.getBytes() );
	}
	// send execution string
	cmdStr = username + C_NULL;
	// The second field carries user and password joined by a colon.
	cmdStr += username + ":" + password + C_NULL;
	cmdStr += command + C_NULL;
	writeStdin( cmdStr.getBytes() );
	// check for response
	if ( stdout.read() != 0 ){
	    // read error message from rshd
	    errmsg = (new BufferedReader( new InputStreamReader(
								stdout ) )).readLine();
	    throw new IOException (errmsg);
	}
	/**
	 * Update isConnected flag
	 */
	isConnected = true;
    }

    public void connect(String hostname, int port,
			String username, String password, String command)
	throws IOException
    {
	connect(hostname, port, null, 0, username, password, command);
    }

    /**
    *  Disconnects from remote shell
    * @throws IOException if an I/O occurs
    */
    public void disconnect() throws IOException
    {	if (stdin != null){
	try {stdin.close();} catch (Exception e){}
	}
	if (stdout != null){
	try {stdout.close();} catch (Exception e){}
	}
	if (socket1 != null){
	try {socket1.close();} catch (Exception e){}
	}
	if (control != null){
	try {control.close();} catch (Exception e){}
	}
	// Closing stderr is guarded by useStdErr, like every other stderr access.
	if (useStdErr) {
	    if (stderr != null){
	try {stderr.close();} catch (Exception e){}
	}
	}
	if (socket2 != null){
	try {socket2.close();} catch (Exception e){}
	}
	/**
	 * Update isConnected flag
	 */
	isConnected = false;
    }
    
    /**
     * Closes the stdout stream.
     */
    public void closeStdout() {
	try {stdout.close();} catch (Exception e){}
	// Nulling the reference is what canDisconnect checks.
	stdout = null;
    }

    /**
     * Closes the stderr stream.
     */
    public void closeStderr() {
	if (useStdErr)
	    try {stderr.close();} catch (Exception e){}
	stderr = null;
    }

    /**
     * Tests if stdout stream and stderr streamm are closed
     * and true is returned if both streams are closed, otherwise
     * false is returned. In other words if one stream is still opened
     * the method will return false.
     * @return true if stderr and stdout are closed, false otherwise.
     */
    public boolean canDisconnect() {
	return (stderr ==null && stdout==null);
    }
    
    /**
     * Return the status of this connection. Returns true if there 
     * is a connection to a server else false
     * @return isConnected a boolean flag indicating a valid connection
     */
    public boolean isConnected() {
      return isConnected;
    }

   /**
    *  Read stdout.
    * @return  the STDOUT.
    * @throws IOException if an I/O occurs
    */
    public byte[] readStdout( ) throws IOException {
	return( readOutput( stdout ) );
    }


   /**
    *  Read stderr.
    * @return the STDERR.
    * @throws IOException if an I/O occurs
    */
    public byte[] readStderr( ) throws IOException {
	// Returns null rather than an empty array when no error channel was set up.
	if ( useStdErr )
	    return( readOutput( stderr ) );
	else
	    return( null );
    }

   /**
    *  Read output from the stream.
    * @param input The stream you wish to read.
    * @return The data contained in the stream.
    * @throws IOException if an I/O occurs
    */
    protected byte[] readOutput( InputStream input ) throws IOException {
	// available() may report 0. Requesting at least one byte makes the call block until data
	// arrives or the stream ends.
	int size = input.available();
	byte buffer[];

	// insure size is at least 1 on return
	if ( size <= 0 ) size = 1;
	buffer = new byte[size];

	int numread = input.read( buffer );
	// End of stream is reported as an exception rather than as an empty array. A short read is
	// trimmed to the bytes actually read.
	if ( numread < 0 )
	    throw new IOException ("Connection closed.");
	else if ( size == numread )
	    return( buffer );
	else if (numread > 0){
	    byte newbuffer[] = new byte[numread];
	    System.arraycopy( buffer, 0, newbuffer, 0, numread );
	    return( newbuffer );
	}else {
	  return( new byte[0] );
	}
    }
  
	  

   /**
    *  Write data to STDIN
    * @param data The data to be written.
    * @throws IOException if an I/O occurs
    */
    public void writeStdin( byte[] data ) throws IOException {
	stdin.write( data );
	stdin.flush();
    }

   /**
    *  Write data to the control stream.
    * @param data The data to be written.
    * @throws IOException if an I/O occurs
    */
    public void writeControl( byte[] data ) throws IOException {
	control.write( data );
	control.flush();
    }

}
