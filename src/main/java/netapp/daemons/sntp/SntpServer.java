package netapp.daemons.sntp;

/**
 * Based in part on SntpClient. Used for test output purposes only.
 */

public class SntpServer {
    public static void main(String[] argv) {
	Thread mainThread = Thread.currentThread();
	SntpXport xport = null;
	// In seconds, read from the second argument; the first argument is not read.
	int timeout = 20;

	if (argv.length > 1) {
	    // A non-numeric value throws before the try block, so no transport is ever created.
	    timeout = Integer.valueOf(argv[1]).intValue();
	}

	System.out.println("Entered main");

	/* Create a client */
	DebugXportClient dbg = new DebugXportClient(System.out);

	/* Create the server */
	ServerXportClient client = new ServerXportClient();

	/* Create an encoder */
	JavaSntpEncoder encoder = new JavaSntpEncoder();

	/* Create an inet transport */
	try {
	    // Binds the well-known NTP port, so this fails if another process already holds it.
	    xport = new InetSntpXport(encoder, 123);
	    System.out.println("Client added (debug)");

	    /* Start a client */
	    xport.addClient(client);
	    xport.startThread();
	    System.out.println("Client added (server)");

	    System.out.println("Transport created");

	    System.out.println("Waiting for timeout");
	    // The server answers only for this long, then discards the transport and exits.
	    Thread.sleep(timeout * 1000);

	} catch (SntpXportException e) {
	    System.out.println("Transport exception: " + e.toString());
	} catch (InterruptedException e) {
	    System.out.println("Interrupt");
	} catch (Exception x) {
	    System.out.println("Exception");
	}

	if (xport != null) {
	    System.out.println("Discard xport");
	    xport.discard();
	}

	System.out.println("Exit");
    }

}
