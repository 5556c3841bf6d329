package netapp.daemons.sntp;

import java.io.IOException;
import java.net.InetAddress;

import netapp.util.HiResTimer;

/**
 * ServerXportClient.java - implements a simple time and sntp server.
 */
public class ServerXportClient implements SntpXportClient {

    protected boolean verbose_;

    public ServerXportClient() {
	super();
	verbose_ = false;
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

	// Replies only to client-mode (3) requests; every other mode is ignored without an answer.
	if (msg.mode != 3) {
	    return;
	}

	int localPort = xport.getLocalPort();
	// Answers only on the RFC 868 and NTP ports; a transport bound to any other port gets no
	// reply.
	if (localPort != 37 && localPort != 123) {
	    return;
	}

	// The reply keeps the request's version and carries the request's transmitTimestamp back to
	// the sender.
	SntpMessage outMsg = new SntpMessage((byte)3,
					     msg.version, (byte)4, (byte)15, (byte)0, (byte)-10, 0, 0, 0, 0L,
					     msg.transmitTimestamp, 0L, 0L, 0, null);

	// One clock reading is used for both the receive and transmit timestamps.
	long ntpTime = SntpDate.convertToTimestamp(HiResTimer.currentTimeMicros());
	outMsg.receiveTimestamp = ntpTime;
	outMsg.transmitTimestamp = ntpTime;

	// Send failures are swallowed: the requester gets no reply and nothing is logged here.
	try {
	    xport.send(outMsg, addr, port);
	} catch (SntpXportException se) {
	} catch (SntpEncoderException see) {
	} catch (IOException ie) {
	}
    }
}
