package netapp.daemons.sntp;

import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;

/**
 * DebugXportClient.java - implements the SntpXportClient interface
 * for debugging.
 */
public class DebugXportClient implements SntpXportClient {

    protected PrintStream str_;

    /**
     * Constructor
     * @param str PrintStream to which messages should be sent.
     */
    public DebugXportClient(PrintStream str) {
	super();
	str_ = str;
    }

    /**
     * upcall - when an SNTP messages is received, it is passed through
     * this method to the client.
     * @param xport SntpXport object which received the packet
     * @param addr InetAddress from which packet was received
     * @param port Port from which packet was received
     * @param msg Decoded SNTP message
     */
    public void upcall(SntpXport xport, InetAddress addr, int port, SntpMessage msg) {
	// addr and msg must not be null; the header line is printed before the message body.
	str_.println("Received: " + xport.type() + ", " + addr.getHostAddress() + ", " + port);
	msg.print(str_);

	// A zero result is printed as a raw 0 instead of being formatted as a date.
	long val = SntpDate.convertToUsecs(msg.receiveTimestamp);
	if (val != 0) {
	    Date d = new Date(val);
	    str_.println("Date (long) " + val );
	    str_.println("Date is : " + d.toString() );
	} else {
	    str_.println("Date (long) 0");
	}
    }
}
