/*
 * Wraps a TCP socket and strips telnet protocol commands out of incoming bytes, answering option
 * negotiation as it goes. connect opens the socket and its buffered streams and resets the parser;
 * receive reads whatever is ready and passes it through protocol, which returns only the data
 * bytes; send writes and flushes. The parser position is kept in the state field between receive
 * calls, so a command split across two reads is still recognised. Negotiation replies are written
 * from inside protocol through send, so a call to receive can also write to the socket.
 */
package netapp.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Telnet encapsulation for communicating with NetApp filers
 */
public class Telnet {
    protected static final boolean DEBUG = false;
    /** current state */
    protected byte state;
	
    // Constants
    // state
    protected static final byte S_DATA	   = 0;
    protected static final byte S_IAC	   = 1;
    /**
     * The states from here to S_IACDONT mean an IAC and then WILL, DO, WONT or DONT were read, and
     * the next byte is the option being negotiated.
     */
    protected static final byte S_IACWILL = 2;
    protected static final byte S_IACDO	   = 3;
    protected static final byte S_IACWONT = 4;
    protected static final byte S_IACDONT = 5;
	
    // Telnet protocol
    protected static final byte IAC	   = -1;	// interpret as command
    /**
     * These are signed Java bytes, so IAC is 0xFF and DONT to WILL are 0xFE down to 0xFB; protocol
     * compares them with a signed byte c, so no masking is needed.
     */
    protected static final byte DONT	= -2;	// you are not to use option
    protected static final byte DO	    = -3;	// please use option
    protected static final byte WONT	= -4; 	// I won't use option
    protected static final byte WILL	= -5;   // I will use option

    // Telnet options
    protected static final byte ECHO	= 1;	// Echo
    /**
     * ECHO and SGA are the only options this class agrees to; every other option is refused during
     * negotiation.
     */
    protected static final byte SGA	    = 3;	// Suppress Go Ahead
	  
    /** underlying socket */
    protected Socket socket;
	
    /** input stream for reading data */
    protected BufferedInputStream is;

    /** output stream for writing data */
    protected BufferedOutputStream os;
	
    protected static BufferedWriter dbgout;
    protected static final String dbgfile = "/etc/java/Telnet.out";

    /** debugging hook; does nothing */
    public static void debug(String msg){
    }

    /** Connect via default port */
    public void connect(String host, int port) throws IOException {
        // A null local address makes the four-argument connect let the system pick the local
        // address and port.
        connect(host, port, null, 0);
    }
    
    /** connect to telnet server*/
    public void connect(String host, int port, 
                        InetAddress localHost, int localPort) throws IOException {
        if( localHost == null ){
            socket = new Socket(host, port);
        }
        else {
            socket = new Socket(host, port, localHost, localPort);
        }
        is = new BufferedInputStream(socket.getInputStream());
        os = new BufferedOutputStream(socket.getOutputStream());
        
        // Resetting the parser means a reconnect on the same object never resumes in the middle of
        // an old command.
        state = S_DATA;
    };

    /** close connection to telnet server */
    public void disconnect() throws IOException {
        // Each close has its own try, so a failure (including a null stream on an object that
        // never connected) does not stop the remaining closes; all exceptions are discarded.
        try {
            is.close();
        } catch (Exception e) {
        }
        try {
            os.close();
        } catch (Exception e) {
        }
        try {
            socket.close();
        } catch (Exception e) {
        }
    };
 
    /** receive data from server */
    public byte[] receive() throws IOException {
        // available() can be 0 while data is still on its way; a one-byte buffer makes read block
        // until at least one byte arrives instead of returning at once with nothing.
        int available = is.available();
        if (available == 0) available = 1;
        byte[] buf = new byte[available];

        int cnt = is.read(buf);
        // read returns -1 at end of stream; turning that into an IOException is what ends the read
        // loop in TelnetSession.
        if (cnt < 0) throw new IOException("Connection closed.");

        // The result can be shorter than cnt, and empty if the chunk held only commands.
        return protocol(buf, cnt);
    }
    
    /** send data to server */
    public void send(byte[] data) throws IOException
    {
        os.write(data);
        os.flush();
    }

    /** Process telnet commands of received data */
    protected byte[] protocol( byte[] data, int cnt ) throws IOException {

        // Interpret telnet protocol and filter out control codes
        byte[] cleandata = new byte[cnt];
        // cmd is a reused three-byte reply of IAC, verb and option; only the verb and option
        // change per reply.
        byte[] cmd = new byte[3];
        int write = 0;
        cmd[0] = IAC;
        
        // Example: the bytes IAC, WILL, ECHO, 'a' move the state to S_IAC and then to S_IACWILL,
        // send IAC DO ECHO and return to S_DATA, and finally copy 'a', so the result is {'a'}.
        for(int read = 0; read < cnt; ) {
            
            byte c = data[read++];
            
            switch(state) {
            case S_DATA:
                if( c == IAC ){
                    state = S_IAC;
                } else {
                    cleandata[write++] = c;
                }
                break;
            case S_IAC:
                switch(c){
                // A doubled IAC is an escaped data byte 255 and is written out once.
                case IAC:
                    state = S_DATA;
                    cleandata[write++] = (byte) IAC;  // data byte 255
                    break;
                case WILL:
                    state = S_IACWILL;
                    break;
                case WONT:
                    state = S_IACWONT;
                    break;
                case DO:
                    state = S_IACDO;
                    break;
                case DONT:
                    state = S_IACDONT;
                    break;
                // Any other command byte after IAC is dropped and gets no reply.
                default:
                    state = S_DATA;
                    break;
                }
                break;
            case S_IACWILL:
                switch(c){
                case ECHO:
                case SGA:
                    // When the server offers ECHO or SGA we answer DO; for any other option we
                    // answer DONT.
                    cmd[1] = (byte) DO;
                    break;
                default:
                    cmd[1] = (byte) DONT;
                    break;
                }
                cmd[2] = c;
                send(cmd);
                state = S_DATA;
                break;
            case S_IACDO:
                switch(c) {
                case ECHO:
                case SGA:
                    // When the server asks us to enable ECHO or SGA we answer WILL; any other
                    // option gets WONT.
                    cmd[1] = (byte) WILL;
                    break;
                default:
                    cmd[1] = (byte)WONT;
                    break;
                }
                cmd[2] = c;
                send(cmd);
                state = S_DATA;
                break;
            case S_IACWONT:
                switch(c) {
                case ECHO:
                case SGA:
                    // Both branches send DONT, so every WONT is acknowledged with DONT whatever
                    // the option.
                    cmd[1] = (byte)DONT;
                    break;
                default:
                    cmd[1] = (byte)DONT;
                    break;
                }
                cmd[2] = c;
                send(cmd);
                state = S_DATA;
                break;
            case S_IACDONT:
                switch(c) {
                case ECHO:
                case SGA:
                    // Both branches send WONT, so every DONT is acknowledged with WONT.
                    cmd[1] = (byte)WONT;
                    break;
                default:
                    cmd[1] = (byte)WONT;
                    break;
                }
                cmd[2] = c;
                send(cmd);
                state = S_DATA;
                break;
            default:
                state = S_DATA;
                break;
            }
        }

        // Copy only the first write bytes, dropping the space left unused by the filtered
        // commands.
        byte[] filtereddata = new byte[write];
        System.arraycopy(cleandata, 0, filtereddata, 0, write);
        
        return filtereddata;
    }
}
