package netapp.daemons.sntp;

import java.io.IOException;
import java.net.InetAddress;

public abstract class SntpXport {

    /** The number of client slots */
    static public final int NUM_CLIENTS = 8;

    protected int debugLevel_;

    /**
     * A fixed table that may have null holes after removals. numClients_ counts only the non-null
     * slots.
     */
    private SntpXportClient clients_[];
    private int numClients_;

    protected SntpXport() {
	clients_ = new SntpXportClient[NUM_CLIENTS];
	numClients_ = 0;

	debugLevel_ = 0;
    }

    //
    // Releases the transport's resources if it was never discarded.
    //
    public void finalize() throws Throwable {
	// A transport that was already discarded explicitly gets discard called again here.
	discard();
	super.finalize();
    }

    /**
     * Spread the upcall out to all registered clients.
     * 
     * @param address
     *            address of the received message
     * @param port
     *            port of the received message
     * @param msg
     *            message received
     */
    public void clientUpcall(InetAddress address, int port, SntpMessage msg) {
	// n lets the loop stop once every registered client has been seen, without scanning the
	// trailing empty slots.
	for (int i = 0, n = numClients_; i < NUM_CLIENTS && n > 0; ++i) {
	    SntpXportClient client = clients_[i];

	    /* Skip "holes" in the array */
	    if (client == null) {
		continue;
	    }

	    /* Must decrement here (inside loop) */
	    --n;

	    /* This fires an upcall for a client */
	    client.upcall(this, address, port, msg);
	}
    }

    /**
     * Add an SNTP client.
     */
    public synchronized void addClient(SntpXportClient client)
	    throws SntpXportException {
	// Fills the first free slot, so slots freed by removals are reused before later ones.
	for (int i = 0; i < NUM_CLIENTS; i++) {
	    if (clients_[i] == null) {
		clients_[i] = client;
		numClients_++;

		return;
	    }
	}

	throw new SntpXportException("Client table full");
    }

    /**
     * Remove an SNTP client.
     */
    public synchronized void removeClient(SntpXportClient client)
	    throws SntpXportException {
	// Clears only the first matching slot. A client that is not registered is ignored without an
	// error.
	for (int i = 0; i < NUM_CLIENTS; i++) {
	    if (clients_[i] == client) {
		clients_[i] = null;
		numClients_--;
		return;
	    }
	}
    }

    /*
     * Remove all clients; the count must end up at zero.
     */
    public synchronized void resetClient() throws SntpXportException {

	if (debugLevel_ == 2) {
	    System.out.println("resetClient called");
	}

	for (int i = 0; i < NUM_CLIENTS; i++) {
	    if (clients_[i] != null) {
		if (debugLevel_ == 2) {
		    System.out.println("setting client[" + i + "] to null");
		}
		clients_[i] = null;
		numClients_--;
	    }
	}

	// A non-zero count means numClients_ disagreed with the table. It is forced to zero before
	// throwing, so the transport remains usable.
	if (numClients_ != 0) {
	    if (debugLevel_ == 2) {
		System.out.println("numClients: " + numClients_);
	    }
	    numClients_ = 0;
	    throw new SntpXportException("Client table error");
	}
    }

    /**
     * Send a message using this transport
     */
    public abstract void send(SntpMessage msg, InetAddress addr, int port)
	    throws SntpXportException, SntpEncoderException, IOException;

    /**
     * Return the type of the transport (string description is fine)
     */
    public abstract String type();

    /**
     * This method MUST be called to release any resources allocated by the Xport
     * and free up the port.
     */
    public abstract void discard();

    /**
     * Some clients like to start a thread ...
     */
    public abstract void startThread();

    public abstract boolean done();

    /**
     * Give derived classes opportunity to care about debugging...
     */
    public void setDebugLevel(int dl) {
	debugLevel_ = dl;
    }

    /**
     * Ask the transport what its local port is.
     * 
     * @return the udp port number that this transport uses
     */
    public abstract int getLocalPort();

}
