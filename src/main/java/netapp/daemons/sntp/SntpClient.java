package netapp.daemons.sntp;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import netapp.util.HiResTimer;
import netapp.util.ONTAP;

/**
 * This is the main class for the SNTP client.
 */

public class SntpClient implements SntpXportClient {
	public static final long DEFAULT_SKEW = -1;

	protected Object waiter_;

	protected String target_;
	protected boolean setTime_;

	protected PrintStream str_;
	protected boolean verbose_;
	protected int debugLevel_;

	/* Done receiving replies */
	protected boolean done_;

	/* Transmit timestamp if originate timestamp not received */
	protected long activeOriginateTimestamp_;

	/* The target's address: only its replies are taken */
	protected InetAddress remote_;

	/**
	 * Command line arguments on which feature the client has.
	 */
	public static final int HAVE_NOTHING = 0x0;
	public static final int HAVE_VERBOSE = 0x1; // verbose mode
	public static final int HAVE_SET = 0x2; // set the time
	public static final int HAVE_TARGET = 0x4; // unicast target was specified
	public static final int HAVE_DEBUG = 0x8; // debug mode
	public static final int HAVE_DEBUG_ALOT = 0x10; // debug mode even more

	public static void main(String[] argv) {
		SntpXport xport = null;
		SntpEncoder encoder = null;
		int state = HAVE_NOTHING;

		/* Name the main thread */
		Thread mainThread = Thread.currentThread();
		mainThread.setName("SntpClient");

		String target = "???";

		/* Scan the arguments */
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-target")) {
				/*
				 * Already got target; a second target specified is an error.
				 */
				if ((state & HAVE_TARGET) != 0) {
					usage(System.err, argv[i]);
					return;
				}
				/*
				 * Need another argument.
				 */
				if (i + 1 >= argv.length) {
					usage(System.err, argv[i]);
					return;
				}
				target = argv[++i];

				state |= HAVE_TARGET;

				continue;
			}
			if (argv[i].equals("-verbose")) {
				state |= HAVE_VERBOSE;
				continue;
			}
			if (argv[i].equals("-debug")) {
				state |= HAVE_DEBUG;
				continue;
			}
			if (argv[i].equals("-debug_alot")) {
				state |= HAVE_DEBUG_ALOT;
				continue;
			}
			if (argv[i].equals("-set")) {
				state |= HAVE_SET;
				continue;
			}

			usage(System.err);
			return;
		}

		/* Make sure a target has been specified */
		if ((state & HAVE_TARGET) == 0) {
			usage(System.err, "-target not specified");
			return;
		}

		/* Setting the time is not allowed on the simulator. */
		if ((state & HAVE_SET) != 0) {
			if (ONTAP.isSimulator()) {
				usage(System.err, "-set specified on simulator");
				return;
			}
		}

		/* Convert the target string to a host */
		InetAddress remote = null;
		boolean setting = false;
		boolean verbose = false;
		try {
			remote = InetAddress.getByName(target);
			setting = ((state & HAVE_SET) != 0) ? true : false;
			verbose = ((state & HAVE_VERBOSE) != 0) ? true : false;
		} catch (UnknownHostException uhe) {
			System.out.println("Unknown host: " + target);
			return;
		}

		/* Create a client */
		int debugLevel = 0;
		if ((state & HAVE_DEBUG) != 0) {
			debugLevel = 1;
		}
		if ((state & HAVE_DEBUG_ALOT) != 0) {
			debugLevel = 2;
		}

		SntpClient client = new SntpClient(mainThread, target, setting,
				System.out, verbose, debugLevel);

		/* Create an encoder */
		encoder = new JavaSntpEncoder();
		encoder.setDebugLevel(debugLevel);

		/* Create an inet transport */
		try {
			xport = new InetSntpXport(encoder);
			xport.setDebugLevel(debugLevel);

			/* Start a client */
			xport.addClient(client);
			xport.startThread();

			/* Create a message to send */
			SntpMessage msg = new SntpMessage();

			/* Record the time of the transmit; the reply must carry it back */
			client.activeOriginateTimestamp_ = HiResTimer.currentTimeMicros();
			msg.transmitTimestamp = SntpDate.convertToTimestamp(client.activeOriginateTimestamp_);
			client.remote_ = remote;

			xport.send(msg, remote, 123);

			/*
			 * Wait up to ten seconds for the reply
			 */
			client.sleep(10000);

			if (!client.done_) {
				System.out.println("No response from " + target);
			}

		} catch (SntpXportException e) {
			System.out.println("Transport exception: " + e);
		} catch (SntpEncoderException e) {
			System.out.println("Encoder exception: " + e);
		} catch (IOException e) {
			System.out.println("IOException");
		} catch (InterruptedException e) {
			System.out.println("Interrupt");
		}

		if (xport != null) {
			xport.discard();
		}
	}

	SntpClient(Object waiter, String target, boolean setTime, PrintStream str,
			boolean verbose, int debugLevel) {
		waiter_ = waiter;
		target_ = target;
		setTime_ = setTime;
		str_ = str;
		verbose_ = verbose;
		debugLevel_ = debugLevel;

		done_ = false;
	}

	public synchronized void sleep(long timeout) throws InterruptedException {
		if (!done_) {
			wait(timeout);
		}
	}

	/**
	 * Callback from an SNTP transport; invoked upon a received message.
	 */
	public synchronized void upcall(SntpXport xport, InetAddress source,
			int port, SntpMessage msg) {
		// Record the time the upcall was received.
		long now = HiResTimer.currentTimeMicros();

		// A reply that is not the target's answer to our request is ignored.
		if (!source.equals(remote_) || msg.originateTimestamp != SntpDate.convertToTimestamp(activeOriginateTimestamp_)) {
			return;
		}

		if (debugLevel_ == 2) {
			str_.print("Received upcall containing new time: ");
			str_.println("referenceTimestamp " + msg.referenceTimestamp);
		}

		if (debugLevel_ == 2) {
			msg.print(str_);
		}

		// Either we are setting the appliances clock or simply
		// displaying the current date.
		if (setTime_) {
			SntpClientInfo clients[] = new SntpClientInfo[1];
			clients[0] = new SntpClientInfo(msg, activeOriginateTimestamp_,
					now);
			adjTime(clients, target_, source, port, str_, verbose_, debugLevel_);
		} else {
			long tsMicros = SntpDate.convertToUsecs(msg.transmitTimestamp);
			Date d = new Date(tsMicros / 1000);
			str_.println("Date: " + d.toString());
		}

		done_ = true;
		notify();
	}

	/**
	 * Adjusts the clock from one or more received responses.
	 */
	static public void adjTime(SntpClientInfo clients[], String target,
			InetAddress source, int port, PrintStream str, boolean verbose,
			int debugLevel) {
		if (debugLevel == 2) {
			str.println("adjTime called with " + clients.length + " entries ");
		}

		// What's the name of the appliance?
		String ts = "appliance ";
		if (ONTAP.getAppliance() == 2) {
			ts = "netcache ";
		} else if (ONTAP.getAppliance() == 1) {
			ts = "filer ";
		}

		// Find the responses with minimum displacement (delay).
		long minDisplacement = Long.MAX_VALUE;
		for (int ix = 0; ix < clients.length; ix++) {
			if (clients[ix] == null) {
				continue;
			}

			SntpClientInfo info = clients[ix];

			// If the displacement (delay) is negative then
			// we have a datakeeping problem (clock running
			// backward).
			if (info.displacement < 0) {
				SntpEMS.backwardClock(target);
				return;
			}

			if (info.displacement < minDisplacement) {
				minDisplacement = info.displacement;
			}

			if (debugLevel >= 1) {
				str.println("Skew according to reply is " + info.skew);
			}
		}

		if (minDisplacement == Long.MAX_VALUE) {
			SntpEMS.noUsefulUpdates(target);
			return;
		}

		// Weed out the bad values by implementing quality control tests.
		long skewSum = 0;
		long skewCount = 0;
		String tmp = null;
		long maxDisplacement = minDisplacement + 600;
		for (int ix = 0; ix < clients.length; ix++) {
			if (clients[ix] == null) {
				continue;
			}

			SntpClientInfo info = clients[ix];

			if (info.displacement <= maxDisplacement) {
				skewSum += info.skew;
				skewCount++;
			}

			// tmp = displacement/skew stuff.
			if (tmp == null) {
				tmp = Long.toString(info.displacement) + "/"
						+ Long.toString(info.skew);
			} else {
				tmp += ", " + Long.toString(info.displacement) + "/"
						+ Long.toString(info.skew);
			}
		}

		// Build a string for appliance EMS msg:
		// displacement/skew, displacement/skew, ...
		// skew(total)/actual(count)=average
		tmp += " skew(" + skewSum + ")/" + "actual(" + skewCount + ")=";

		long average = -(skewSum / skewCount);
		tmp += average;

		// Write the information (EMS msg).
		SntpEMS.logDisplacements(target, tmp);

		if (debugLevel >= 1) {
			String s = printableSecs(true, average / 1000);
			str.println("Average skew is " + s);
		}

		// Perform time adjustment.
		ONTAP.adjustTimeMicros(average, target);
	}

	/** Print one number as a scaled decimal. */
	public static String printableSecs(boolean sign, long n) {
		String sg = "+";
		if (n <= 0) {
			sg = "-";
		}

		long up = (n > 0) ? n : -n;

		long w = up / 1000;
		long f = (up - w * 1000);

		long x = f / 100;
		f -= x * 100;

		long y = f / 10;
		f -= y * 10;

		long z = f;

		String tmp = w + "." + x + y + z + " secs";
		if (sign) {
			return sg + tmp;
		}
		return tmp;
	}

	public static void usage(PrintStream str, String arg) {
		str.println("Usage is incorrect ... " + arg);
	}

	public static void usage(PrintStream str) {
		str.println("Usage: SntpClient -target <host> [-verbose] [-set]");
	}

	/**
	 * Support the (small set) of UDP based time protocols.
	 */
	protected static String portToName(int port) {
		switch (port) {
		case 123:
			return "NTP";
		case 37:
			return "Rdate (rfc868)";
		default:
			return "Time (unknown protocol)";
		}
	}

}
