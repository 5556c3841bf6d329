package netapp.daemons.sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/** This class is an SNTP transport built on top of UDP/IP.
 * When a message is received by the listening thread (started
 * through startThread), the client is notified through
 * clientUpcall.
 */
public class InetSntpXport extends SntpXport implements Runnable {

    /**
     * NTP service port
     */
    public static final int NTP_PORT = 123;
    /**
     * Time protocol (RFC 868) port
     */
    public static final int RFC868_PORT = 37;
    /**
     * Default packet size
     */
    public static final int SNTP_PACKET_SZ = 1024;

    // states for state machine
    final protected static int S_NEW = 0;
    final protected static int S_RUNNING = 1;
    final protected static int S_DONE = 2;

    /**
     * the datagram socket used for all communication
     */
    protected DatagramSocket sock_;
    /**
     * Lock for accessing sock_
     */
    protected Integer sockLock_;
    /**
     * Thread used to listen for messages. When a message is received,
     * it is decoded and then passed to the client.
     */
    protected Thread xportThread_;
    /**
     * the SNTP encoder (used for all messages send the
     * encoder instance passed in the constructor).
     */
    protected SntpEncoder encoder_;
    /**
     * Port used for sending/receiving SNTP messages
     */
    protected int port_;

    /**
     * Discard flag
     */
    protected boolean discard_;

    // running flag for state machine
    protected int xportState_;

    /**
     * instance of SntpXportStats for gathering statistics
     */
    public InetSntpXportStats stats_;

    /** Constructor. This constructor takes an SNTP encoder as
     * input parameter and returns an SNTP transport. It assumes
     * that the client wants an SNTP client
     * i.e it uses ephemeral port numbers.
     *
     * @param encoder A encoder to be used for all packet encoding,
     * decoding.
     * @exception SntpXportException exception
     */
    public InetSntpXport(SntpEncoder encoder)
	throws SntpXportException {

	try {
	    this.xportState_ = S_NEW;
	    this.stats_ = new InetSntpXportStats();
	    this.encoder_ = encoder;
	    // The system picks an ephemeral port; port_ is read back from the bound socket.
	    sock_ = new DatagramSocket();

	    // A fresh Integer object built with new, so each transport locks its own monitor.
	    sockLock_ = new Integer(0);
	    port_ = sock_.getLocalPort();

	    discard_ = false;

	    // The thread is created but not started; startThread starts it.
	    xportThread_ = new Thread(this, "InetSntp_Local_" + port_);
	} catch (SocketException se) {
	    // stats_ is assigned first in the try block, so these counters exist when any later step
	    // throws.
	    ++stats_.nSocketException;
	    if (debugLevel_ >= 1) {
		System.out.println("Socket exception in InetSntpXport: " +
				   se.toString() + "\n" +
				   "Encoder: " + encoder);
	    }
	    throw new SntpXportException("Socket exception: " + se.toString());
	} catch (java.lang.IllegalThreadStateException itse) {
	    ++stats_.nIllegalThreadStateException;
	    throw new SntpXportException("Thread state exception" + itse.toString());
	} catch (Exception e) {
	    ++stats_.nUnknownException;
	    throw new SntpXportException(e.toString());
	}
    }

    /** Constructor. This constructor takes an SNTP encoder and
     * a port number as input parameters and
     * returns an SNTP transport. It is supposed to be used by
     * an SNTP server which wants to use a known port number.
     *
     * @param encoder A encoder to be used for all packet encoding,
     * decoding.
     * @param port Input port to the transport
     * @exception SntpXportException exception
     */
    public InetSntpXport(SntpEncoder encoder, int port)
	throws SntpXportException {

	try {
	    this.xportState_ = S_NEW;
	    this.stats_ = new InetSntpXportStats();
	    this.encoder_ = encoder;
	    // the transports of one filer share their ports, as its stack allowed
	    sock_ = new DatagramSocket(null);
	    sock_.setReuseAddress(true);
	    sock_.bind(new java.net.InetSocketAddress(port));
	    sockLock_ = new Integer(0);
	    port_ = sock_.getLocalPort();

	    discard_ = false;

	    xportThread_ = new Thread(this, "InetSntp_" + port_);
	} catch (SocketException se) {
	    ++stats_.nSocketException;
	    System.out.println("Socket exception in InetSntpXport: " +
				se.toString() + "\n" +
				"Encoder: " + encoder + " Port: " + port);
	    throw new SntpXportException("SocketException" + se.toString());
	} catch (java.lang.IllegalThreadStateException itse) {
	    ++stats_.nIllegalThreadStateException;
	    throw new SntpXportException("Thread state exception" + itse.toString());
	} catch (Exception e) {
	    ++stats_.nUnknownException;
	    throw new SntpXportException(e.toString());
	}
    }

    /** Constructor. This constructor takes an SNTP encoder, a
     * port number and a local address as input parameters and
     * returns an SNTP transport. It is supposed to be used by
     * an SNTP server which wants to use a known port number.
     *
     * @param encoder A encoder to be used for all packet encoding,
     * decoding.
     * @param port Input port to the transport
     * @param serverIP Server's IP address
     * @exception SntpXportException exception
     */
    public InetSntpXport(SntpEncoder encoder, int port,
			 String serverIP)
	throws SntpXportException {

	try {
	    this.xportState_ = S_NEW;
	    this.stats_ = new InetSntpXportStats();
	    // An unresolvable serverIP throws UnknownHostException, which the last catch counts as an
	    // unknown exception.
	    InetAddress address = InetAddress.getByName(serverIP);
	    this.encoder_ = encoder;
	    sock_ = new DatagramSocket(null);
	    sock_.setReuseAddress(true);
	    sock_.bind(new java.net.InetSocketAddress(address, port));
	    sockLock_ = new Integer(0);
	    port_ = sock_.getLocalPort();

	    discard_ = false;

	    xportThread_ = new Thread(this, "InetSntp_" + port_);
	} catch (SocketException se) {
	    ++stats_.nSocketException;
	    System.out.println("Socket exception in InetSntpXport: " +
				se.toString() + "\n" +
				"Encoder: " + encoder + " Port: " + port);
	    throw new SntpXportException("SocketException" + se.toString());
	} catch (java.lang.IllegalThreadStateException itse) {
	    ++stats_.nIllegalThreadStateException;
	    throw new SntpXportException("Thread state exception" + itse.toString());
	} catch (Exception e) {
	    ++stats_.nUnknownException;
	    throw new SntpXportException(e.toString());
	}
    }

    /**
     * send - method for sending SNTP messages
     * @param msg The SntpMessage to be sent.
     * @param addr Target address
     * @param port Target port
     * @exception SntpXportException exception
     * @exception SntpEncoderException exception
     * @exception IOException exception
     */
    public void send(SntpMessage msg, InetAddress addr, int port)
	throws SntpXportException, SntpEncoderException, IOException {

	// sock_ is null after discard or after the listening thread has exited.
	if (sock_ == null) {
	    ++stats_.nSntpXportException;
	    throw new SntpXportException("Socket uninitialized");
	}

	try {
	    byte [] encoded = encoder_.encode(this, msg);
	    if (debugLevel_ == 2) {
		DumpBytes.dump(encoded, 0, encoded.length, 0);
	    }
	    DatagramPacket pkt = new DatagramPacket(encoded, encoded.length, addr, port);
	    sock_.send(pkt);
	} catch (SntpEncoderException see) {
	    // Encoder errors are rethrown unchanged; every other failure, including IOException from
	    // sock_.send, reaches the caller as SntpXportException.
	    ++stats_.nSntpEncoderException;
	    throw see;
	} catch (Exception e) {
	    ++stats_.nUnknownException;
	    throw new SntpXportException(e.toString());
	}
    }

    /**
     * type - returns the transport type
     */
    public String type() {
	return "UDP/IP";
    }

    /**
     * discard - instructs transport to discard itself
     */
    public synchronized void discard() {

	if (debugLevel_ == 2) {
	    System.out.println("InetSntpXport.discard called on " + this + "xportThread_ " + xportThread_);
	}
	// Set before the socket is closed, so the listening loop exits when woken instead of making
	// another upcall.
	discard_ = true;

	try {
	    resetClient();
	} catch (Exception e1) {
	}

	if (xportThread_ != null)
	{
	    if (debugLevel_ == 2) 
		System.out.println("calling interrupt");

	    // An interrupt alone does not wake a blocked DatagramSocket.receive; closing the socket
	    // below makes receive throw, and the loop test then ends the thread.
	    xportThread_.interrupt();
	}

	// Under sockLock_, sock_ is swapped to null before close, so whichever of discard and run gets
	// here first closes the socket, and only once.
	synchronized(sockLock_) {
	    try {
		if (sock_ != null) {
		    DatagramSocket tmp = sock_;
		    sock_ = null;
		    if (debugLevel_ == 2) {
			System.out.println("calling close");
		    }
		    tmp.close();
		}
	    } catch (Exception e2) {
	    }
	}
    }

    /**
     * Starts the thread that listens for messages.
     */
    public void startThread() {
	// May be called only once: a second start throws IllegalThreadStateException, and after run
	// ends xportThread_ is null.
	xportThread_.start();
    }

    /**
     * Internal method that listens for messages and passes
     * incoming messages to the client.
     */

    public void run() {

	// One buffer is reused for every datagram; datagrams longer than 1024 bytes are truncated to
	// fit it.
	byte [] bytes = new byte[SNTP_PACKET_SZ];
	DatagramPacket pkt = new DatagramPacket(bytes, bytes.length);
	xportState_ = S_RUNNING;

	if (debugLevel_ == 2) {
	    System.out.println("xportThread_ " + xportThread_ + " started");
	}

	while (!discard_ && sock_ != null) {
	    try {
		if (debugLevel_ == 2) {
		    System.out.println("InetSntpXport.run: waiting on receive");
		}
		// receive shrinks the packet length to the last datagram's size, so it is reset to the
		// full buffer before each receive.
		pkt.setLength(SNTP_PACKET_SZ);
		sock_.receive(pkt);
		if (discard_) {
		    if (debugLevel_ == 2) {
			System.out.println("InetSntpXport.run: discard after rcv");
		    }
		    break;
		}
		// decode is given the whole buffer and not pkt.getLength(); bytes beyond the current
		// datagram remain from earlier ones.
		SntpMessage msg = encoder_.decode(this, pkt.getData());
		if (debugLevel_ == 2) {
		    System.out.print("Received time from " + pkt.getAddress() + "/" + pkt.getPort() + ": ");
		    msg.printTime(System.out, "receiveTimestamp", msg.receiveTimestamp);
		    System.out.println();
		}
		if (!discard_) {
		    clientUpcall(pkt.getAddress(), pkt.getPort(), msg);
		} else {
		    if (debugLevel_ == 2) {
			System.out.println("InetSntpXport.run: discard before upcall");
		    }
		    break;
		}
	    } catch (IOException ie) {
		if (debugLevel_ == 2) {
		    System.out.println("InetSntpXport.run: IOException received");
		}
		++stats_.nIOException;
	    } catch (SntpEncoderException see) {
		if (debugLevel_ == 2) {
		    System.out.println("InetSntpXport.run: SntpEncoderException rcved");
		}
		++stats_.nSntpEncoderException;
	    } catch (Exception e) {
		if (debugLevel_ == 2) {
		    System.out.println("InetSntpXport.run: Exception received");
		}
		++stats_.nUnknownException;
	    }
	}

	if (debugLevel_ == 2) {
	    System.out.println("xportThread_ " + xportThread_ + " exiting," +
			       " discard_ " + discard_);
	}

	// Closes the socket if discard has not already done so.
	synchronized(sockLock_) {
	    try {
		if (sock_ != null) {
		    DatagramSocket tmp = sock_;
		    sock_ = null;
		    tmp.close();
		}
	    } catch (Exception e) {
	    }
	}

	// S_DONE is set last, so done() turns true only after the socket is closed.
	xportThread_ = null;
	xportState_ = S_DONE;

	if (debugLevel_ == 2) {
	    System.out.println("xportThread_ done");
	}
    }

    /**
     * getLocalPort - returns the local port number
     */
    public int getLocalPort() {
	return port_;
    }

    /**
     * done - returns whether the listening thread has finished
     */
    public boolean done() {
	// Only logs; the result depends on xportState_ alone, so a transport that was never started
	// reports false.
	if (xportThread_ != null) {
	    if (debugLevel_ == 2) {
		System.out.println("done: xportThread_ " + xportThread_ + "state: " + xportState_);
	    }
	}
	if (xportState_ == S_DONE) {
	    return true;
	}
	else {
	    return false;
	}
    }
}
