package netapp.daemons.sntp;

import java.io.PrintStream;

/**
 * InetSntpXportStats.java - statistics for an InetSntpXport
 */

public class InetSntpXportStats implements SntpStats {

    /**
     * Number of socket exceptions
     */
    public int nSocketException;
    /**
     * Number of illegal thread exceptions
     */
    public int nIllegalThreadStateException;
    /**
     * Number of IO exceptions
     */
    public int nIOException;
    /**
     * Number of SNTP encoder exceptions
     */
    public int nSntpEncoderException;
    /**
     * Number of SNTP transport exceptions
     */
    public int nSntpXportException;
    /**
     * Number of interrupt exceptions
     */
    public int nInterruptedException;
    /**
     * Number of unknown exceptions
     */
    public int nUnknownException;

    /**
     * the constructor
     */
    public InetSntpXportStats() {
    }

    /**
     * Prints statistics to a stream
     *
     * @param out The output stream to print statistics to
     */

    public void printStatistics(PrintStream out) {

	// Prints one line per counter, in field order. The counters are plain ints updated by the
	// constructors, send and the listening thread without synchronization, so the values printed
	// are a snapshot.
	out.println("Socket exceptions " + nSocketException);
	out.println("Illegal thread state exceptions " + nIllegalThreadStateException);
	out.println("IO Exceptions " + nIOException);
	out.println("SNTP encoder exceptions " + nSntpEncoderException);
	out.println("SNTP transport exceptions " + nSntpXportException);
	out.println("Interrupted exceptions " + nInterruptedException);
	out.println("Unknown exceptions " + nUnknownException);
    }
}
