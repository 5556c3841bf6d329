/*
 * Runs one telnet connection on its own thread, logging in automatically and passing server output
 * to a TelnetClient. getInstance connects a Telnet and builds the session, and the constructor
 * starts the thread at once. run calls receiveAndForward in a loop until an IOException, then
 * disconnects and closes the client. Until authenticated is set, login and password prompts are
 * answered from the stored credentials and the echoed prompt lines are held back; sendStdin drops
 * input until then.
 */
package netapp.util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Telnet session.
 */
public class TelnetSession extends Thread {
    protected static final boolean DEBUG = false;
    // Prompts to search for
    public static final String LOGINPROMPT = "ogin:";
    public static final String PASSWDPROMPT = "word:";

    /** Telnet connection */
    protected Telnet telnet;

    /** client that receives the session output */
    protected TelnetClient client;

    // Credentials
    protected String username;
    protected String password;
    
    /** Has user been authenticated */
    protected boolean authenticated;

    /** output collected while prompt lines are being skipped */
    protected String accumulate = "";    
    /** number of prompt lines still to be skipped */
    protected int skipPromptLines = 0;

    /** Create telnet session */
    public static TelnetSession getInstance( String host, int port,
                                             String username, String password,
                                             TelnetClient stdout )
        throws IOException {
        // A null local address lets the socket choose its own local binding.
        return TelnetSession.getInstance( host, port, null, 0,
                                          username, password, stdout );
    }

    public static TelnetSession getInstance( String host, int port,
                                             InetAddress localHost, int localPort,
                                             String username, String password,
                                             TelnetClient stdout )
        throws IOException {
        Telnet telnet = new Telnet();
        telnet.connect(host, port, localHost, localPort);
        return new TelnetSession(telnet, username, password, stdout);
    }
    
    /** Create telnet session */
    protected TelnetSession( Telnet telnet, String username, String password,
                    TelnetClient stdout ){

        setName( "telnet-" + getName() );
        this.client   = stdout;
        authenticated = false;
        this.username = username;
        this.password = password;
        this.telnet   = telnet;
        // start() comes last so that run sees every field already set; the thread is running
        // before the constructor returns.
        this.start(); 
    }
    
    /** disconnect */
    public void disconnect(){
        if( telnet != null ){
            try {    
                telnet.disconnect();
            }
            catch(IOException e){
            }
        }
    }

    /** Send bytes to telnet's stdin stream */
    public void sendStdin( byte[] data ) throws IOException {
        // Input sent before login has completed is silently discarded, and no error is returned.
        if( telnet != null && authenticated )
            telnet.send( data );
    }

    /** debugging hook; does nothing */
    protected void debug(String msg){
    }

    /** clean up streams and objects */
    protected void cleanup() {
        try {
            telnet.disconnect();
        }
        catch(Exception e){}
    }
    
    /** Telnet reader method */
    protected void receiveAndForward()  throws IOException {
        // The bytes are decoded with the platform default charset.
        String telnetStr = new String(telnet.receive());
        if(!authenticated){
            String ns = telnetStr.trim();
            if( ns.indexOf(LOGINPROMPT) >= 0 ){
                // The username is sent with CRLF, and one prompt line is marked for skipping so
                // the echoed login line is not forwarded.
                String response = username+"\r\n";
                telnet.send(response.getBytes());
                skipPromptLines = 1;
            }
            else if( ns.indexOf(PASSWDPROMPT)>=0 ){
                // The password is sent with CR only, and the session counts as authenticated at
                // once, without checking how the server replies.
                String response = password+"\r";
                telnet.send(response.getBytes());
                skipPromptLines = 1;
                authenticated = true;
            }
            else if( telnetStr.length() > 0 && telnetStr.getBytes()[0] != '\r' ){
                authenticated = true;
            }
        }

        // Output is held in accumulate until, for each line to skip, a ':' and then a later '\n'
        // are found. For example, "Password:\r\nfiler> " forwards "\nfiler> ", because the
        // substring starts at the newline.
        if( skipPromptLines > 0 ){
            accumulate = accumulate + telnetStr;
            int index = 0;
            for(int i = 0; i < skipPromptLines; i++){
                if( index != -1 )
                    index = accumulate.indexOf(":", index);
                if( index != -1 )
                    index = accumulate.indexOf("\n",index);
            }
            if( index == -1 ){
                // There is no complete prompt line yet, so nothing is forwarded; the next chunk is
                // appended and the search runs again.
                return;
            }
            skipPromptLines = 0;
            telnetStr = accumulate.substring(index);
        }
        client.writeTelnetStdout(telnetStr);
    }

    /** thread runner */
    public void run(){
        try {
            // loop until disconnected
            try {
                for (;;) {
                    receiveAndForward();
                }
            } catch (IOException ie) {
                try {
                    debug(ie.toString());
                    // The client is closed only on this IOException path.
                    telnet.disconnect();
                    client.closeTelnetClient();
                } catch (IOException e) {
                }
            }
        } finally {
            // guarantee that cleanup occurs
            debug("TelnetSession:finally is called");
            // Runs even if a RuntimeException ended the loop, so the connection is always closed;
            // a second disconnect after the catch path is absorbed because exceptions are
            // swallowed.
            cleanup();
        }
    }
}
